/*
 * Lets a user file a fault repair report, with up to four photos, for the equipment whose id
 * arrives in the launching intent. On creation it asks the server for that equipment's record and
 * fills the type and number fields from the reply. The submit button is enabled only once the
 * number is filled and a phone number is typed. Photos from camera or album are kept in four
 * parallel lists that share indexes, with the add-photo entry always last in the adapter list.
 * Network callbacks run off the main thread and pass their results as Message codes to the
 * handler, which updates views, shows errors or finishes with a result code. Without a network,
 * the report can be saved locally for later upload when offline mode is on.
 */
package alrino.org.earhospital.activity.Main.GuZhangBaoXiu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivity;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.adapter.BaseDataAdapter;
import alrino.org.earhospital.itemDecoration.MyItemDecoration3;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.parentView.ScrollEditText;
import alrino.org.earhospital.util.ActivityResultCallback;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.DialogUitl;
import alrino.org.earhospital.util.ImageResultCallback;
import alrino.org.earhospital.util.NetWorkUtils;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.ProcessImageUtil;
import alrino.org.earhospital.util.ReadImgToBinary2;
import alrino.org.earhospital.util.SendUtil;
import alrino.org.earhospital.util.UpData;
import alrino.org.earhospital.util.UpDataUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GuZhangActivity extends AppCompatActivity {
    private String url;
    private CustomProgressDialog progress;
    /**
     * Equipment id taken from the intent extra "equipment_id"; it is sent both in the lookup
     * request and as equipmentId in the submitted report.
     */
    private String equipment_id;
    private TextView tv_type;
    private ProcessImageUtil mImageUtil;
    private Button btn_smt;
    private EditText et_bianhao;
    private ScrollEditText et_content;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_yijian;
    private TextView num_image;
    private RecyclerView menuRecyclerView;
    /**
     * Adapter data: photo URI strings at the front and the add-image drawable id as a string in
     * the last slot, so its size is always the photo count plus one.
     */
    private ArrayList<String> list;
    private BaseDataAdapter baseDataAdapter;
    /**
     * Picked photo files; index i here matches index i in bms, photoUris and list, because every
     * add inserts at 0 and every remove uses the same index in all four lists.
     */
    private ArrayList<File> files;
    private ArrayList<Bitmap> bms;
    private Uri photoUri;
    private File xiangJiFile;
    private String cameraPath;
    private List<Uri> photoUris;
    /**
     * True only after the equipment lookup fills a non-blank number; together with isPhone it
     * decides whether setBtn enables submit.
     */
    private boolean isBianHao;
    /**
     * Tracks whether the phone field holds non-blank text, kept current by the text watcher set up
     * in initUI.
     */
    private boolean isPhone;
    private int RESULT_SAVED = 15;
    private String TAG = "FONG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gu_zhang);
        // The helper is created before the lists below, but its callbacks only fire after a later
        // camera or album pick, by which point files, bms and photoUris have been assigned.
        mImageUtil = new ProcessImageUtil(this);
        mImageUtil.setImageResultCallback(new ImageResultCallback() {
            @Override
            public void onSuccess(File file) {
                // Inserting at 0 keeps the add-image entry last in list, which the click handler
                // relies on to tell the plus icon apart from photos.
                files.add(0, file);
                num_image.setText(files.size() + "/4");
                // The authority is the package name plus ".fileImageProvider"; it has to match a
                // FileProvider declared for the app, or getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(GuZhangActivity.this, GuZhangActivity.this.getPackageName() + ".fileImageProvider", file);
                photoUris.add(0, uri);
                list.add(0, uri + "");
                bms.add(0, BitmapFactory.decodeFile(file.getAbsolutePath()));
                baseDataAdapter.setList(list);
                baseDataAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(File file, Uri uri) {
                files.add(0, file);
                num_image.setText(files.size() + "/4");
                photoUris.add(0, uri);
                list.add(0, uri + "");
                bms.add(0, BitmapFactory.decodeFile(file.getAbsolutePath()));
                baseDataAdapter.setList(list);
                baseDataAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure() {
                Log.e("ddd", "onFailure");
            }

            @Override
            public void beforeCamera() {

            }
        });
        // Base address of the server; endpoint paths such as tblTask/getEquipmentbasById and
        // repair/saveEmergencyRepair are appended to it.
        url = new Common().getRequstUrl();
        progress = CustomProgressDialog.createDialog(this);
        equipment_id = getIntent().getStringExtra("equipment_id");
        files = new ArrayList<>();
        bms = new ArrayList<>();
        photoUris = new ArrayList<>();
        // initUI has to run before initData, because the handler that receives the lookup reply
        // writes to tv_type and et_bianhao and calls setBtn.
        initUI();
        initData();

    }

    /**
     * Looks up the equipment by id. The JSON {"id": ...} is passed through SendUtil.send into the
     * "data" field, and the stored token, or the default "无" when none is saved, goes through the
     * same call into "token". The reply reaches the handler as SEND_HTTP_SUCCESS, or as
     * SEND_HTTP_ERROR on failure or a non-2xx status.
     */
    private void initData() {
        // The dialog opened here is closed by the handler in both the success and the error
        // branch.
        progress.startProgressDialog();
        Map<String, String> param = new HashMap<>();
        param.put("id", equipment_id);
        JSONObject object = new JSONObject(param);
        String req = SendUtil.send(object.toString());
        Map<String, String> param2 = new HashMap<>();
        param2.put("data", req);
        String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        param2.put("token", token);
        OkHttp3Utils.doSynPost(url + "tblTask/getEquipmentbasById", param2, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = Common.REQUST_ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the raw body is forwarded here; decoding it with SendUtil.receive and
                // parsing the JSON happen in the handler on the main thread.
                if (response.isSuccessful()) {//回调的方法执行在子线程。
                    String res = response.body().string();
                    Message message = new Message();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = res;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(message);
                }
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void initUI() {
        tv_type = findViewById(R.id.tv_shebei_type);
        btn_smt = findViewById(R.id.btn_smt);
        // Shows the placeholder text in equipment_type_name until the lookup reply replaces it
        // with the real name.
        tv_type.setText(equipment_type_name);
        et_bianhao = findViewById(R.id.et_bianhao);
        // Called right after btn_smt is found and before either flag can be true, so the button
        // starts out disabled and greyed.
        setBtn();
        et_content = findViewById(R.id.et_content);
        et_name = findViewById(R.id.et_name);
        String userId = MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU, "无");
        et_name.setText(userId);
        et_phone = findViewById(R.id.et_phone);
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Null or blank text clears isPhone; setBtn then re-evaluates the button on every
                // edit.
                if (editable != null && !ObjectUtil.isBlank(editable.toString())) {
                    isPhone = true;
                } else {
                    isPhone = false;
                }
                setBtn();
            }
        });

        et_yijian = findViewById(R.id.et_yijian);

        num_image = findViewById(R.id.num_image);
        menuRecyclerView = findViewById(R.id.menuRecyclerView);
        // Four columns, which matches the four-photo limit plus the add icon wrapping to a second
        // row.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        menuRecyclerView.setLayoutManager(linearLayoutManager);
        MyItemDecoration3 decoration = new MyItemDecoration3();
        menuRecyclerView.addItemDecoration(decoration);
        list = new ArrayList<>();
        // The resource id is stored as a string so one String list can hold both the add icon and
        // photo URIs.
        list.add(R.drawable.x_add_image + "");// 设置一个加号的图片
        baseDataAdapter = new BaseDataAdapter(list);
        menuRecyclerView.setAdapter(baseDataAdapter);
        baseDataAdapter.setOnItemClickListener(new BaseDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The last position is always the add icon. With four photos list holds five
                // entries, so size > 4 blocks a fifth pick; with three photos (size 4) another
                // pick is still allowed.
                if (position == list.size() - 1) {// 最后一个加图标
                    if (list.size() > 4) {
                        Toast.makeText(GuZhangActivity.this, "最多上传4张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    checkStoragePermission();
                } else {
                    // Any other position is a photo, and its list entry is the URI string stored
                    // when it was picked.
                    String path = list.get(position);
                    Uri uri = Uri.parse(path);
                    Intent i = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                    i.putExtra("img_url", uri + "");
                    i.putExtra("index", position);
                    i.putExtra("isCanDelete", true);
                    try {
                        ArrayList<String> strings = new ArrayList<>();
                        // Copies every entry except the last, so the viewer gets only photo URIs
                        // and never the add-icon id.
                        for (int iiii = 0; iiii < list.size(); iiii++) {
                            if (list.size() - 1 == iiii) {
                                break;
                            }
                            strings.add(list.get(iiii));
                        }
                        i.putStringArrayListExtra("uris", strings);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The helper runs the viewer and hands back its result intent; since
                    // isCanDelete is true, the result is treated as a delete request.
                    mImageUtil.startActivityForResult(i, new ActivityResultCallback() {
                        @Override
                        public void onSuccess(Intent result) {
                            if (result != null) {
                                // The returned index points into the same ordering that was sent,
                                // so the same position is removed from all four parallel lists. If
                                // "index" is missing, the default 0 removes the newest photo.
                                int index = result.getIntExtra("index", 0);
                                list.remove(index);
                                files.remove(index);
                                num_image.setText(files.size() + "/4");
                                bms.remove(index);
                                photoUris.remove(index);
                                baseDataAdapter.setList(list);
                                baseDataAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }

            @Override
            public void onLongClick(int position) {

            }
        });
    }

    /**
     * Enables and colours the submit button only when both the equipment number and the phone are
     * present; otherwise it disables the button and greys it out.
     */
    private void setBtn() {
        if (isBianHao && isPhone) {
            btn_smt.setClickable(true);
            btn_smt.setEnabled(true);
            btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
            btn_smt.setTextColor(getResources().getColor(R.color.white_color));
        } else {
            btn_smt.setClickable(false);
            btn_smt.setEnabled(false);
            btn_smt.setBackgroundResource(R.drawable.e3_content);
            btn_smt.setTextColor(getResources().getColor(R.color.gray_color));
        }
    }


    /**
     * Dispatches clicks by view id: back closes the screen, the image tile starts the photo pick
     * flow, and the submit button runs startSubmit.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.iv_image_4://加号
                checkStoragePermission();
                break;
            case R.id.btn_smt://提交
                startSubmit();
                break;
        }
    }

    /**
     * Checks the form, builds the payload, then either stores it offline or uploads it. Content,
     * reporter name and phone must be non-blank; the equipment number is not checked here because
     * setBtn already keeps the button disabled without it.
     */
    private void startSubmit() {

        if (et_content.getText() == null || ObjectUtil.isBlank(et_content.getText().toString())) {
            Toast.makeText(GuZhangActivity.this, "请填写完整后提交", Toast.LENGTH_SHORT).show();
            return;
        }
        if (et_name.getText() == null || ObjectUtil.isBlank(et_name.getText().toString())) {
            Toast.makeText(GuZhangActivity.this, "请填写完整后提交", Toast.LENGTH_SHORT).show();
            return;
        }
        if (et_phone.getText() == null || ObjectUtil.isBlank(et_phone.getText().toString())) {
            Toast.makeText(GuZhangActivity.this, "请填写完整后提交", Toast.LENGTH_SHORT).show();
            return;
        }
        // The payload is built before the connectivity check so the same encoded req can be stored
        // in the offline record.
        Map<String, String> param = new HashMap<>();
        param.put("content", et_content.getText().toString());
        param.put("reportMan", et_name.getText().toString());
        param.put("reportTel", et_phone.getText().toString());
        param.put("equipmentId", equipment_id);
        JSONObject jsonObject = new JSONObject(param);
        String req = SendUtil.send(jsonObject.toString());
        Map<String, String> param2 = new HashMap<>();
        param2.put("data", req);
        String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        param2.put("token", token);

        // Offline handling depends on the IS_OPEN_LIXIAN setting: when it is off the submit is
        // refused, and when it is on the report is queued and the screen closes.
        if (!NetWorkUtils.isNetworkConnected(getApplicationContext())) {
            if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                Toast.makeText(this, "暂无网络，没有开启离线模式，无法报错数据", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The offline record stores absolute file paths, the encoded req without the
                // token, state "0", a title built from the equipment type name, the current time
                // in milliseconds and the save endpoint.
                UpData data = new UpData();
                List<String> fileS = new ArrayList<>();
                for (File file : files) {
                    fileS.add(file.getAbsolutePath());
                }
                data.setFiles(fileS);
                data.setParames(req);
                data.setState("0");
                data.setTitle("报修任务:" + equipment_type_name);
                data.setUpdataTime(System.currentTimeMillis() + "");
                data.setUrl(url + "repair/saveEmergencyRepair");
                UpDataUtil.setJSON(data);
                Toast.makeText(this, "暂无网络，已保存至本地，请及时上传数据", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } else {
            // The dialog is closed by the handler once post_file's callback reports SAVE_SUCCESS
            // or SEND_HTTP_ERROR.
            progress.startProgressDialog();
        }

        // The token is sent both as a query parameter on the URL and as a form field inside
        // param2.
        post_file(url + "repair/saveEmergencyRepair?token=" + token, param2, files);

    }

    /**
     * Only the write-storage permission decides the branch. If it is denied, camera and both
     * storage permissions are requested together and the flow continues in
     * onRequestPermissionsResult; otherwise the camera/album chooser opens right away.
     */
    private void checkStoragePermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    , PERMISSION_READ_AND_CAMERA);
        } else {
            DialogUitl.showStringArrayDialog(this, new Integer[]{
                    R.string.camera, R.string.alumb}, new DialogUitl.StringArrayDialogCallback() {
                @Override
                public void onItemClick(String str, int position) {
                    // The callback's position is compared with the camera string resource id; any
                    // other value opens the album.
                    if (position == R.string.camera) {
                        mImageUtil.getImageByCamera();
                    } else {
                        mImageUtil.getImageByAlumb();
                    }
                }
            });
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single denied permission in the batch stops the flow with a toast; only when every
        // permission is granted does the same chooser as in checkStoragePermission appear.
        if (requestCode == PERMISSION_READ_AND_CAMERA) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, "why ??????", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            DialogUitl.showStringArrayDialog(this, new Integer[]{
                    R.string.camera, R.string.alumb}, new DialogUitl.StringArrayDialogCallback() {
                @Override
                public void onItemClick(String str, int position) {
                    if (position == R.string.camera) {
                        mImageUtil.getImageByCamera();
                    } else {
                        mImageUtil.getImageByAlumb();
                    }
                }
            });
        }
    }

    /**
     * Request code that ties the permission request in checkStoragePermission to its result here.
     */
    private static final int PERMISSION_READ_AND_CAMERA = 852;
    /**
     * Message codes: 1 is any network error, 2 is the reply to a report submission, and 3 is the
     * reply to the equipment lookup.
     */
    private final int SEND_HTTP_ERROR = 1;
    private final int SAVE_SUCCESS = 2;
    private final int SEND_HTTP_SUCCESS = 3;
    /**
     * Placeholder shown until the lookup succeeds; it is also used in the offline record title, so
     * a report saved before a successful lookup carries this text.
     */
    private String equipment_type_name = "设备的类型-需查询服务器获取";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The what checks are separate ifs instead of else-ifs, but each message carries a
            // single code, so only one branch runs.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Log.d("Dog", msg.obj.toString());
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                // SendUtil.receive decodes the body before parsing. A status of 0 means success,
                // and any other status carries a msg to show.
                String s = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        // Reads data.columns.name for the type label and
                        // data.columns.subsystem_equipment_no for the number. Missing keys throw
                        // JSONException, which leads to the scan-error branch below.
                        JSONObject object = jsonObject.getJSONObject("data").getJSONObject("columns");
                        String name = object.getString("name");
                        String simple_name = object.getString("subsystem_equipment_no");
                        tv_type.setText(name);
                        equipment_type_name = name;
                        et_bianhao.setText(simple_name);
                        isBianHao = !(et_bianhao.getText() == null || ObjectUtil.isBlank(et_bianhao.getText().toString()));
                        setBtn();
                        // The number comes from the server record, so the field is locked after it
                        // is filled.
                        et_bianhao.setEnabled(false);
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // When the server's msg matches this fixed text, the login screen is
                        // opened on top of this activity.
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed or incomplete reply clears isBianHao, which keeps submit
                    // disabled.
                    isBianHao = false;
                    setBtn();
                    Toast.makeText(getApplicationContext(), "您的扫码有误，请扫码正确的二维码", Toast.LENGTH_SHORT).show();
                }
            }
            if (msg.what == SAVE_SUCCESS) {
                Log.d("Dog", msg.obj.toString());
                progress.stopProgressDialog();
                // Same decoding and status rule as the lookup reply, but success ends the screen
                // with a result.
                String s = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                        Intent intent1 = new Intent();
                        // Returns RESULT_SAVED (15) as the result code to the caller.
                        setResult(RESULT_SAVED, intent1);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * 异步的Post请求
     *
     * @param url      请求的url
     * @param map      请求的参数集合
     * @param fileList 文件的集合
     */
    protected void post_file(String url, Map<String, String> map, List<File> fileList) {
        // With photos, each one is re-read from photoUris at the same index, compressed with
        // ObjectUtil.getYaSuo, turned into bytes and added as an "imgs" part named after the
        // matching file. Without photos, the map is sent through OkHttp3Utils.doSynPost instead.
        if (fileList != null && fileList.size() > 0) {
            // A new client is built for each submission instead of being shared.
            OkHttpClient okHttpClient = new OkHttpClient();
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int iii = 0; iii < fileList.size(); iii++) {
                Bitmap bm = ObjectUtil.getBitmapFromUri(this, photoUris.get(iii));
                Bitmap yasuo = ObjectUtil.getYaSuo(bm);
                byte[] bytes = ReadImgToBinary2.getButyArray(yasuo);
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), bytes);
                builder.addFormDataPart(
                        "imgs", //请求的名字
                        fileList.get(iii).getName(), //文件的文字，服务器端用来解析的
                        requestBody //创建RequestBody，把上传的文件放入
                );
            }
            //遍历paramsMap中
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
            Request request = new Request.Builder()
                    .url(url)
                    .post(builder.build())
                    .build();
            Call call = okHttpClient.newCall(request);
            // enqueue runs the callback on an OkHttp background thread, which is why results are
            // passed to the handler rather than applied to views here.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message message = new Message();
                    message.obj = Common.REQUST_ERROR;
                    message.what = SEND_HTTP_ERROR;
                    handler.sendMessage(message);
                    Log.i("ydp", "onFailure");
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {//回调的方法执行在子线程。
                        String res = response.body().string();
                        Message message = new Message();
                        message.obj = res;
                        message.what = SAVE_SUCCESS;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = SEND_HTTP_ERROR;
                        message.obj = Common.REQUST_ERROR;
                        Log.d("response", response.body().toString());
                        response.close();
                        handler.sendMessage(message);
                    }
                    Log.d("dongjing", "onResponse" + response.body().toString());
                }
            });
        } else {
            // startSubmit has already opened the dialog on this path, so it is opened a second
            // time here before the plain form post.
            progress.startProgressDialog();
            OkHttp3Utils.doSynPost(url, map, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("Dong", "IOException:" + call.request().body().toString());
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = Common.REQUST_ERROR;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A 2xx reply is sent as SAVE_SUCCESS so the handler decodes it and checks the
                    // status field; any other status becomes a generic SEND_HTTP_ERROR.
                    if (response.isSuccessful()) {//回调的方法执行在子线程。
                        String res = response.body().string();
                        Message message = new Message();
                        message.what = SAVE_SUCCESS;
                        message.obj = res;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = SEND_HTTP_ERROR;
                        message.obj = Common.REQUST_ERROR;
                        Log.d("response", response.body().toString());
                        response.close();
                        handler.sendMessage(message);
                    }
                }
            });
        }
    }

}
