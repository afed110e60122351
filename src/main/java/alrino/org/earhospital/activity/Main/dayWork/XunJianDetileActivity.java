/*
 * Shows one equipment's inspection items for a task, lets the user attach up to four photos, and
 * submits the results, either by uploading them or by queuing them locally when offline mode is
 * on. onCreate loads the item rows either from the server through initData or from the JSON passed
 * in the intent through setData. Both fill mList, which XJDetileAdapter shows and edits in place.
 * Picked photos arrive through the ProcessImageUtil callback, which prepends them to the parallel
 * lists file, bms, photoUris and list. Network callbacks only post Message codes to handler, which
 * updates the UI, chains a successful save into an optional repair-order request through a dialog,
 * and finishes with result code 233 carrying isException.
 */
package alrino.org.earhospital.activity.Main.dayWork;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivity;
import alrino.org.earhospital.activity.Main.dayWork.adapter.XJDetileAdapter;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.adapter.BaseDataAdapter;
import alrino.org.earhospital.itemDecoration.MyItemDecoration3;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.parentView.MyListView;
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
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XunJianDetileActivity extends AppCompatActivity {

    private TextView tv_shebei_type;
    private MyListView ls_content;
    private EditText et_name;
    /**
     * Photo counter label, written as count + "/4". The image callbacks and the removal path set
     * it from bms.size(), while the YSA_SUO_SUCCESS branch of handler sets it from file.size().
     */
    private TextView num_image;
    private EditText et_yijian;
    /**
     * Hidden when the state extra is 1. Otherwise it is disabled and grayed while a submit is in
     * flight, and the failure branches restore its clickable background and white text.
     */
    private Button btn_smt;

    private String equipment_type_name;
    private XJDetileAdapter mAdapter;
    /**
     * Rows of the inspection list. Each row map holds the server fields as strings plus isError,
     * isSelector and edit_default_value. The same instance is handed to mAdapter, and both loaders
     * clear and refill it rather than replacing it, so that shared reference stays valid.
     */
    private List<Map<String, Object>> mList;
    private String taskId;
    private String route_id;
    private String equipment_id;
    private ProcessImageUtil mImageUtil;
    private AlertDialog alertDialog;
    private CustomProgressDialog progress;

    /**
     * From the "state" extra, defaulting to 1. The value 1 hides the submit button so the screen
     * is view-only; any other value shows it.
     */
    private int type;

    /**
     * Base server address. initData, startSubmit and CreateOrder append endpoint paths such as
     * tblTask/saveEquipmentThreshol to it.
     */
    private String url;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_READ_AND_CAMERA = 0x00000740;
    /**
     * String items for the photo grid. Photo URIs come first, newest at index 0, and the last
     * element is the add-image drawable id in text form, so list.size() equals the photo count
     * plus one.
     */
    private ArrayList<String> list;
    private RecyclerView menuRecyclerView;
    private BaseDataAdapter baseDataAdapter;
    /**
     * file, bms and photoUris hold the picked photos in the same order as the photo part of list.
     * Each new photo is inserted at index 0, so one index removes the same photo from all of them,
     * and post_file pairs bms.get(i) with file.get(i).
     */
    private List<File> file;
    private ArrayList<Bitmap> bms;
    private String error;
    private ArrayList<Uri> photoUris;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xun_jian_detile);
        // The base URL is read once here; every request built later reuses it.
        url=new Common().getRequstUrl();
        taskId = getIntent().getStringExtra("taskId");
        route_id = getIntent().getStringExtra("routeId");
        equipment_id = getIntent().getStringExtra("equipmentId");
        // Offline JSON for this equipment, with equipmentbase and threshold entries as setData
        // expects. It is also the fallback when the online fetch times out.
        equipmentThresho = getIntent().getStringExtra("equipmentThresho");
        type = getIntent().getIntExtra("state", 1);
        progress = CustomProgressDialog.createDialog(this);
        // These lists must exist before initImageUtil and initUI wire up callbacks that insert
        // into them.
        file = new ArrayList<>();
        bms = new ArrayList<>();
        photoUris=new ArrayList<>();

        // initUI creates mList, mAdapter, list and baseDataAdapter, which setData and the image
        // callback both write to, so the data loading below must come after it.
        initImageUtil();
        initUI();


        // With offline mode off, items come from the server, and without a connection nothing
        // loads. With offline mode on, the intent JSON is parsed and the network is never asked.
        // An empty string or "[]" counts as no downloaded data.
        if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
            if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                initData();
            } else {
                Toast.makeText(this, "暂无网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
            }
        } else {
            if ("".equals(equipmentThresho) || "[]".equals(equipmentThresho)) {
                Toast.makeText(this, "下载数据为空", Toast.LENGTH_SHORT).show();
            } else {
                setData();
            }
        }

    }


    /**
     * Registers the callback that receives each captured or picked photo. Both success variants
     * insert at index 0 of bms, file, photoUris and list, so the add button stays last in list and
     * the lists keep matching indices. For example, with two photos attached, a third lands at
     * index 0 and the counter reads 3/4.
     */
    private void initImageUtil(){
        mImageUtil = new ProcessImageUtil(this);
        mImageUtil.setImageResultCallback(new ImageResultCallback() {
            @Override
            public void onSuccess(File imgFile) {
                // The one-argument variant decodes the bitmap from the file path and builds a
                // content Uri through the FileProvider authority formed from the package name plus
                // ".fileImageProvider".
                bms.add(0, BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
                Uri uri = FileProvider.getUriForFile(XunJianDetileActivity.this, getPackageName() + ".fileImageProvider", imgFile);
                file.add(0, imgFile);
                photoUris.add(0, uri);
                num_image.setText(bms.size() + "/4");
                list.add(0, uri + "");
                baseDataAdapter.setList(list);
                baseDataAdapter.notifyDataSetChanged();

            }

            @Override
            public void onSuccess(File imgFile, Uri uri) {

                file.add(0, imgFile);
                photoUris.add(0, uri);
                // This variant already has a Uri, so the bitmap is decoded from that Uri instead
                // of from the file path.
                Bitmap bitmap = ObjectUtil.getBitmapFromUri(XunJianDetileActivity.this, uri);
                bms.add(0, bitmap);
                num_image.setText(bms.size() + "/4");
                list.add(0, uri + "");
                baseDataAdapter.setList(list);
                baseDataAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure() {

                // A failed pick is only logged; the lists, counter and grid stay as they were.
                Log.e("ddd", "onFailure");
            }

            @Override
            public void beforeCamera() {

            }
        });
    }




    /**
     * Parses equipmentThresho into mList. The outer object's equipmentbase and threshold values
     * are themselves JSON text and are parsed a second time. Any exception is printed and
     * swallowed; if it happens after mList.clear(), the rows parsed so far stay in mList but the
     * adapter is not notified. The SEND_HTTP_SUCCESS branch of handler repeats the same parsing
     * for the server response.
     */
    private void setData() {
        try {
            JSONObject jsonObject = new JSONObject(equipmentThresho);
            String equipmentbase = jsonObject.getString("equipmentbase");
            JSONObject object = new JSONObject(equipmentbase);
            String equipment_type_name1 = object.getString("equipment_type_name");
            // A blank type name is stored as empty text, which later goes into the offline record
            // title, while the label shows "无" (none) instead.
            equipment_type_name = ObjectUtil.isBlank(equipment_type_name1) ? "" : equipment_type_name1;
            tv_shebei_type.setText(ObjectUtil.isBlank(equipment_type_name) ? "无" : equipment_type_name);
            String threshold = jsonObject.getString("threshold");
            JSONArray array = new JSONArray(threshold);
            mList.clear();
            // JSONObject.getString throws when a key is absent, so one row missing any of these
            // eight keys aborts the whole load.
            for (int j = 0; j < array.length(); j++) {
                Map<String, Object> map = new HashMap();
                JSONObject object1 = array.getJSONObject(j);
                map.put("content", object1.getString("content"));
                map.put("id", object1.getString("id"));
                map.put("alarm_describe", object1.getString("alarm_describe"));
                map.put("name_cn", object1.getString("name_cn"));
                map.put("threshold_id", object1.getString("threshold_id"));
                map.put("default_value", object1.getString("default_value"));
                map.put("sub_type_id", object1.getString("sub_type_id"));
                map.put("type", object1.getString("type"));
                // These three entries do not come from the server. Rows start as isError true,
                // isSelector false and an empty edit_default_value, and the submit code reads
                // edit_default_value for rows whose type is "chart".
                map.put("isError", true);
                map.put("isSelector", false);
                map.put("edit_default_value", "");

                mList.add(map);

            }
            if(mList.size()>0){
                ls_content.setVisibility(View.VISIBLE);
            }else{
                ls_content.setVisibility(View.GONE);
            }
            mAdapter.setList(mList);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set in onCreate from the intent. A missing extra leaves it null, which passes the "" and
     * "[]" checks and reaches setData, whose catch absorbs the parse failure.
     */
    private String equipmentThresho;

    /**
     * Fetches the inspection items for equipment_id. The JSON body and the stored token each pass
     * through SendUtil.send before being posted as the form fields data and token. The callback
     * runs off the UI thread, so it only posts to handler: SEND_HTTP_SUCCESS with the raw body,
     * SEND_HTTP_ERROR_LIXIAN on a timeout, or SEND_HTTP_ERROR otherwise. The progress dialog
     * started here is stopped by whichever of those branches runs.
     */
    private void initData() {
        progress.startProgressDialog();
        Map<String, String> map = new HashMap<>();
        map.put("id", equipment_id);

        JSONObject object = new JSONObject(map);

        String s = SendUtil.send(object.toString());
        Map<String, String> map2 = new HashMap<>();
        map2.put("data", s);
        // When no token is stored, the placeholder "无" is encoded and sent in its place.
        map2.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        OkHttp3Utils.doSynPost(url + "tblTask/getEquipmentThresholdById", map2, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                e.printStackTrace();
                // A timeout is kept apart from other failures so handler can fall back to the
                // downloaded intent JSON instead of only showing an error.
                if (e instanceof SocketTimeoutException) {
                    Message msg = new Message();
                    e.printStackTrace();
                    msg.what = SEND_HTTP_ERROR_LIXIAN;
                    msg.obj = "";
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read here on the callback thread, and only the raw text crosses
                    // to handler, which decodes it with SendUtil.receive.
                    String s = response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = s;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Binds views and creates mList, mAdapter, list and baseDataAdapter. It must run before any
     * data load or photo callback. The name field is prefilled from the stored user id setting, or
     * "无" when that setting is absent.
     */
    @SuppressLint("WrongConstant")
    private void initUI() {
        tv_shebei_type = (TextView) findViewById(R.id.tv_shebei_type);
        ls_content = (MyListView) findViewById(R.id.ls_content);
        et_name = (EditText) findViewById(R.id.et_name);
        btn_smt = (Button) findViewById(R.id.btn_smt);
        et_name.setText(MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU, "无"));
        num_image = (TextView) findViewById(R.id.num_image);
        et_yijian = (EditText) findViewById(R.id.et_yijian);
        mList = new ArrayList<>();
        mAdapter = new XJDetileAdapter(XunJianDetileActivity.this, mList);


        ls_content.setAdapter(mAdapter);

        // Only the state value 1 hides the submit button; any other value shows it.
        if (type == 1) {
            btn_smt.setVisibility(View.GONE);
        } else {
            btn_smt.setVisibility(View.VISIBLE);
        }

        menuRecyclerView= (RecyclerView) this.findViewById(R.id.menuRecyclerView);
        // Four columns, so four photos plus the add button wrap onto a second row.
        GridLayoutManager manager4 = new GridLayoutManager(getApplicationContext(), 4);
        manager4.setOrientation(OrientationHelper.VERTICAL);
        menuRecyclerView.setLayoutManager(manager4);
        MyItemDecoration3 decoration= new MyItemDecoration3();
        menuRecyclerView.addItemDecoration(decoration);
        list = new ArrayList<>();
        // Seed item, the add-image drawable id as text. It is the only item until photos arrive,
        // and it stays last because photos are inserted at index 0.
        list.add(R.drawable.x_add_image + "");
        baseDataAdapter = new BaseDataAdapter(list);
        menuRecyclerView.setAdapter(baseDataAdapter);


        baseDataAdapter.setOnItemClickListener(new BaseDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The last position is the add button. A list.size() above 4 means four photos are
                // already attached. With 4 photos, list has 5 items and the tap is refused; with 3
                // photos, it has 4 items and the picker opens.
                int size = list.size() - 1;
                if (size == position) {
                    if(list.size()>4){
                        Toast.makeText(XunJianDetileActivity.this,"最多上传4张图片",Toast.LENGTH_SHORT).show();
                    }else{
                        checkStoragePermission();
                    }
                } else {//查看大图
                    // Any other position is a photo. Its URI string is wrapped as a File and
                    // turned into a file Uri for the viewer, which also receives the full photo
                    // list under "uris" and the tapped index.
                    String uri = list.get(position);
                    File file = new File(uri);
                    Uri uri1 = Uri.fromFile(file);
                    Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                    intent.putExtra("img_url", uri1 + "");
                    intent.putExtra("index", position);
                    intent.putExtra("isCanDelete",true);
                    try {
                        ArrayList<String> uris = new ArrayList<>();
                        // Copies every item except the last (the add button), so indices in uris
                        // match those in list. The extra is put again on each pass with the same
                        // list object and ends up holding all the photos.
                        for (int j = 0; j < list.size() ; j++) {
                            if (list.size()-1 != j) {//最后一项是添加按钮，不传入
                                uris.add(list.get(j));
                            }
                            intent.putStringArrayListExtra("uris", uris);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //打开大图查看图片，返回时删除对应图片
                    mImageUtil.startActivityForResult(intent, new ActivityResultCallback() {
                        @Override
                        public void onSuccess(Intent data) {
                            if (data != null) {
                                // The viewer returns the deleted photo's position in "index",
                                // defaulting to 0. That position removes the same photo from list,
                                // file, bms and photoUris because they share one ordering.
                                int position = data.getIntExtra("index", 0);
                                list.remove(position);
                                XunJianDetileActivity.this.file.remove(position);
                                bms.remove(position);
                                num_image.setText(bms.size() + "/4");
                                baseDataAdapter.setList(list);
                                baseDataAdapter.notifyDataSetChanged();
                                photoUris.remove(position);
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
     * Dispatches clicks by view id. Submitting is allowed only when mAdapter.hasNull() is false.
     * The button is then disabled and grayed so a second tap cannot start a parallel submit, and
     * the failure paths in startSubmit and handler restore it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_image_4:
                checkStoragePermission();
                break;

            case R.id.btn_smt:
                if (!mAdapter.hasNull()) {
                    btn_smt.setEnabled(false);
                    btn_smt.setBackgroundResource(R.drawable.e3_content);
                    btn_smt.setTextColor(getResources().getColor(R.color.gray_color));
                    startSubmit(SEND_HTTP_ERROR);


                } else {
                    Toast.makeText(this, "请输入完整信息后提交", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgBack:
                finish();
                break;
        }
    }

    //提交巡检结果，离线模式下保存至本地
    private void startSubmit(int state) {
        // Builds the submission from taskId, routeId, equipmentId, remarks and logTime (formatted
        // yyyy-MM-dd HH:mm:ss in local time), plus one target_name and target_result pair per row
        // under threshols. threshols holds the array as a string, so the server receives JSON text
        // nested inside the JSON object.
        Map<String,String> map= new HashMap<>();
        map.put("taskId", taskId);
        map.put("routeId", route_id);
        map.put("equipmentId", equipment_id);
        map.put("remarks", et_yijian.getText().toString());
        map.put("logTime",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JSONObject object = new JSONObject(map);
        JSONArray array = new JSONArray();
        try {
            List<Map<String, Object>> mList = mAdapter.getmList();
            for (int i = 0; i < mList.size(); i++) {
                JSONObject object1 = new JSONObject();
                Map<String, Object> m = mList.get(i);
                object1.put("target_name", m.get("name_cn") + "");
                // A row with a blank default_value stops the submit before anything is sent and
                // restores the button. Chart rows are checked here too, even though the value they
                // send comes from edit_default_value.
                if(ObjectUtil.isBlank(m.get("default_value")+"")) {
                    Toast.makeText(this, "请输入完整的巡检结果后提交！", Toast.LENGTH_SHORT).show();
                    btn_smt.setEnabled(true);
                    btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                    btn_smt.setTextColor(getResources().getColor(R.color.white_color));
                    return;
                }
                // Chart rows report the user-entered edit_default_value; every other row type
                // reports default_value.
                if("chart".equals(m.get("type")+"")){
                    object1.put("target_result", m.get("edit_default_value")+"");
                }else{
                    object1.put("target_result", m.get("default_value")+"");
                }
                array.put(object1);
            }
            object.put("threshols", array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String param = object.toString();
        // Both the payload and the token go through SendUtil.send. Online, the token is sent
        // twice: in the URL query and as a form field.
        String s = SendUtil.send(param);
        Map<String, String> map2 = new HashMap<>();
        map2.put("data", s);
        String token_send=SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        map2.put("token",token_send);

        // Same mode switch as in onCreate. Online with a connection, the data is uploaded through
        // post_file and the outcome arrives in handler. Offline mode stores an UpData record and
        // finishes at once. The save-timeout branch of handler calls back in here only when
        // offline mode is on, so that call takes this local path.
        if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
            if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                progress.startProgressDialog();
                post_file(url + "tblTask/saveEquipmentThreshol?token="+token_send, map2, file,bms);
            } else {
                Toast.makeText(this, "暂无网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
                btn_smt.setEnabled(true);
                btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                btn_smt.setTextColor(getResources().getColor(R.color.white_color));
            }
        } else {
            // The record keeps image paths rather than bytes, plus the encoded payload, state "0"
            // and the endpoint URL without the token query. The adapter's hasError becomes both
            // the record's error flag and the isException extra (1 or 0) returned with result code
            // 233. No repair-order dialog is offered on this path.
            UpData upData = new UpData();
            boolean error = mAdapter.hasError();
            upData.setError(error);
            List<String> imgPaths = new ArrayList<>();
            for (File f : file) {
                imgPaths.add(f.getAbsolutePath());
            }
            upData.setFiles(imgPaths);
            upData.setParames(s);
            upData.setState("0");
            upData.setTitle("巡检任务:" + equipment_type_name);
            upData.setUpdataTime(System.currentTimeMillis() + "");
            upData.setUrl(url + "tblTask/saveEquipmentThreshol");
            UpDataUtil.setJSON(upData);
            Toast.makeText(this, "暂无网络，已保存至本地，请及时上传数据", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent();
            intent.putExtra("isException",error==true?1:0);
            XunJianDetileActivity.this.setResult(233, intent);
            finish();
        }
    }

    /**
     * Tests only WRITE_EXTERNAL_STORAGE. If it is denied, all three permissions are requested and
     * the picker opens later from onRequestPermissionsResult; otherwise the camera or album choice
     * opens directly. A granted write permission with a denied camera permission still reaches the
     * picker.
     */
    private void checkStoragePermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_READ_AND_CAMERA
            );
        } else {
            DialogUitl.showStringArrayDialog(this, new Integer[]{R.string.camera, R.string.alumb}, new DialogUitl.StringArrayDialogCallback() {
                @Override
                public void onItemClick(String result, int n) {
                    // n is the string resource id of the chosen entry. Any entry other than camera
                    // goes to the album.
                    if (n == R.string.camera) {
                        mImageUtil.getImageByCamera();
                    } else {
                        mImageUtil.getImageByAlumb();
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single denied permission shows a toast and stops. An empty grantResults, as when the
        // request is interrupted, passes the loop and still opens the picker.
        if (requestCode == PERMISSION_READ_AND_CAMERA) {
            int i = 0;
            while (i < grantResults.length) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, "why ??????", Toast.LENGTH_SHORT).show();
                    return;
                }
                i++;
            }
            DialogUitl.showStringArrayDialog(this, new Integer[]{R.string.camera, R.string.alumb}, new DialogUitl.StringArrayDialogCallback() {
                @Override
                public void onItemClick(String result, int n) {
                    if (n == R.string.camera) {
                        mImageUtil.getImageByCamera();
                    } else {
                        mImageUtil.getImageByAlumb();
                    }
                }
            });
        }
    }

    /**
     * Sends one multipart form request: one "imgs" part per photo, followed by each params entry
     * as a text field. Photo bytes come from the bitmaps, compressed through ObjectUtil.getYaSuo,
     * and the file supplies only the part's file name. A new OkHttpClient is built for each call,
     * and the enqueued callback posts SAVE_SUCCESS, SEND_HTTP_ERROR_LIXIAN_2 on a timeout, or
     * SEND_HTTP_ERROR.
     */
    protected void post_file(String url, Map<String, String> params, List<File> file, List<Bitmap> bitmaps) {
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);

        if (file != null) {
            // MediaType.parse（） 里面是上传的文件类型。
            for (int i = 0; i < file.size(); i++) {
                // bitmaps.get(i) pairs with file.get(i), so bitmaps must hold at least as many
                // entries as file. The image callbacks prepend to both together, which keeps them
                // aligned.
                Bitmap bitmap = bitmaps.get(i);
                byte[] butyArray = ReadImgToBinary2.getButyArray(ObjectUtil.getYaSuo(bitmap));
                RequestBody body = RequestBody.create(MediaType.parse("image/*"), butyArray);
                String filename = file.get(i).getName();
                // 参数分别为， 请求key ，文件名称 ， RequestBody
                requestBody.addFormDataPart("imgs", filename, body);
            }

        }
        // The form fields here are data and token, the same encoded values that startSubmit also
        // put in the URL.
        if (params != null) {

            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestBody.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }

        Request request = new Request.Builder().url(url).post(requestBody.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A timeout is kept apart so handler can switch to saving locally when offline
                // mode is on.
                if (e instanceof SocketTimeoutException) {
                    Message msg = new Message();
                    e.printStackTrace();
                    msg.what = SEND_HTTP_ERROR_LIXIAN_2;
                    msg.obj = "";
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.obj = Common.REQUST_ERROR;
                    msg.what = SEND_HTTP_ERROR;
                    handler.sendMessage(msg);
                    Log.i("ydp", "onFailure");
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The raw body goes to handler, which decodes it with SendUtil.receive and
                    // reads status.
                    String s = response.body().string();
                    Message msg = new Message();
                    msg.obj = s;
                    msg.what = SAVE_SUCCESS;
                    handler.sendMessage(msg);

                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(msg);

                }
                Log.d("dongjing", "onResponse" + response.body().toString());
            }
        });
    }


    /**
     * Shown after a successful save when the adapter reports an error row. Cancel skips the repair
     * order and returns isException 1. OK starts CreateOrder, whose outcome arrives in handler's
     * CREATE_SUCCESS or error branch.
     */
    public void showCustomAlertDialog() {
        // 创建自定义布局
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dailog_item, null);

        // 创建 AlertDialog.Builder
        alertDialog = new AlertDialog.Builder(this)
                .setView(dialogView) // 设置自定义视图
                .create();

        // 显示对话框
        alertDialog.show();

        //cancel
        Button cancelButton = dialogView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss(); // 关闭对话框
                Intent intent = new Intent();
                intent.putExtra("isException",1);
                XunJianDetileActivity.this.setResult(233, intent);
                finish();
            }
        });

        // 获取自定义布局中的按钮并设置事件处理
        Button okButton = dialogView.findViewById(R.id.ok);
        okButton.setBackgroundResource(R.drawable.x_log_click_smt);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss(); // 关闭对话框

                // 如果有异常的情况
                CreateOrder();
            }
        });
    }


    /**
     * Builds the repair-order payload for the saveWarrantyBill endpoint from the same rows as
     * startSubmit, but without routeId, without logTime and without the blank-value check. It
     * reuses file and bms for the images. Its map2 is typed Map<String, Object> to match
     * post_file1.
     */
    private void CreateOrder() {
        progress.startProgressDialog();
        Map<String,String> map= new HashMap<>();
        map.put("taskId", taskId);
        map.put("equipmentId", equipment_id);
        map.put("remarks", et_yijian.getText().toString());
        JSONObject object = new JSONObject(map);
        JSONArray array = new JSONArray();
        try {
            List<Map<String, Object>> mList = mAdapter.getmList();
            for (int i = 0; i < mList.size(); i++) {
                JSONObject object1 = new JSONObject();
                Map<String, Object> m = mList.get(i);
                object1.put("target_name", m.get("name_cn") + "");
                if("chart".equals(m.get("type")+"")){
                    object1.put("target_result", m.get("edit_default_value")+"");
                }else{
                    object1.put("target_result", m.get("default_value")+"");
                }
                array.put(object1);
            }

            object.put("threshols", array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String param = object.toString();
        String s = SendUtil.send(param);
        Map<String, Object> map2 = new HashMap<>();
        map2.put("data", s);
        String token_send=SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        map2.put("token",token_send);

        // Without a connection, the progress dialog is stopped here because no handler message
        // will arrive. The offline branch stores an UpData record with error false and returns
        // isException 0.
        if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
            if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                post_file1(url + "tblTask/saveWarrantyBill?token="+token_send, map2, file,bms);
            } else {
                progress.stopProgressDialog();
                Toast.makeText(this, "暂无网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();

            }
        } else {
            UpData upData = new UpData();
            upData.setError(false);
            List<String> imgPaths = new ArrayList<>();
            for (File f : file) {
                imgPaths.add(f.getAbsolutePath());
            }
            upData.setFiles(imgPaths);
            upData.setParames(s);
            upData.setState("0");
            upData.setTitle("巡检任务:" + equipment_type_name);
            upData.setUpdataTime(System.currentTimeMillis() + "");
            upData.setUrl(url + "tblTask/saveWarrantyBill");
            UpDataUtil.setJSON(upData);
            Toast.makeText(this, "暂无网络，已保存至本地，请及时上传数据", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent();
            intent.putExtra("isException",0);
            XunJianDetileActivity.this.setResult(233, intent);
            finish();
        }
    }

    /**
     * Builds the multipart body the same way as post_file; only the callback differs. Every
     * failure, timeouts included, becomes SEND_HTTP_ERROR, and a successful response posts
     * CREATE_SUCCESS.
     */
    protected void post_file1(String url, Map<String, Object> params, List<File> file, List<Bitmap> bitmaps) {
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);

        if (file != null) {
            // MediaType.parse（） 里面是上传的文件类型。
            for (int i = 0; i < file.size(); i++) {
                Bitmap bitmap = bitmaps.get(i);
                byte[] butyArray = ReadImgToBinary2.getButyArray(ObjectUtil.getYaSuo(bitmap));
                RequestBody body = RequestBody.create(MediaType.parse("image/*"), butyArray);
                String filename = file.get(i).getName();
                // 参数分别为， 请求key ，文件名称 ， RequestBody
                requestBody.addFormDataPart("imgs", filename, body);
            }

        }
        if (params != null) {

            for (Map.Entry<String, Object> entry : params.entrySet()) {
                requestBody.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }

        Request request = new Request.Builder().url(url).post(requestBody.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.obj = Common.REQUST_ERROR;
                msg.what = SEND_HTTP_ERROR;
                handler.sendMessage(msg);
                Log.i("ydp", "onFailure");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    Message msg = new Message();
                    msg.obj = s;
                    msg.what = CREATE_SUCCESS;
                    handler.sendMessage(msg);

                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(msg);

                }
                Log.d("dongjing", "onResponse" + response.body().toString());
            }
        });
    }

    /**
     * Message codes for handler. Each value is distinct, so one message matches exactly one
     * branch. YSA_SUO_SUCCESS expects a File in obj; the others carry a String.
     */
    private final int YSA_SUO_SUCCESS=0x0000E81F;
    private final int CREATE_SUCCESS=25;
    private final int SAVE_SUCCESS=12;
    private final int SEND_HTTP_ERROR=1;
    private final int SEND_HTTP_SUCCESS=2;
    private final int SEND_HTTP_ERROR_LIXIAN=15;
    private final int SEND_HTTP_ERROR_LIXIAN_2=16;
    /**
     * Created on the main thread with the no-argument constructor, so it binds to the main looper
     * and handleMessage runs on the UI thread, where views may be touched. The branches are
     * separate if statements checked in sequence.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Prepends the file to file and list and sets the counter from file.size(); bms and
            // photoUris are not touched in this branch.
            if (msg.what == YSA_SUO_SUCCESS) {
                File imgFile = (File) msg.obj;
                file.add(0,imgFile);
                num_image.setText(file.size() + "/4");
                Uri uri = Uri.fromFile(imgFile);
                list.add(0,uri + ""); //添加路径
                baseDataAdapter.setList(list);
                baseDataAdapter.notifyDataSetChanged();

            }

            // Shared by fetch, save and order failures. It stops the progress dialog, restores the
            // submit button and shows msg.obj, which is either Common.REQUST_ERROR or a retry
            // message.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Log.d("Dog", msg.obj.toString());
                btn_smt.setEnabled(true);
                btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                btn_smt.setTextColor(getResources().getColor(R.color.white_color));
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }


            // The fetch timed out. With offline mode on and downloaded JSON present, the rows come
            // from equipmentThresho instead; with offline mode off, only toasts are shown.
            if (msg.what == SEND_HTTP_ERROR_LIXIAN) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "请求超时，已转为离线操作", Toast.LENGTH_SHORT).show();
                if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                    Toast.makeText(getApplicationContext(), "没有开启离线模式，无法保存数据", Toast.LENGTH_SHORT).show();
                } else {
                    //使用已下载的数据
                    if ("".equals(XunJianDetileActivity.this.equipmentThresho) || "[]".equals(XunJianDetileActivity.this.equipmentThresho)) {
                        Toast.makeText(getApplicationContext(), "无下载数据，请先连接网络下载数据", Toast.LENGTH_SHORT).show();
                    } else {
                        setData();
                    }
                }
            }
            // The save timed out. With offline mode off, the button is restored. With offline mode
            // on, startSubmit runs again, takes its offline branch, stores the record locally and
            // finishes.
            if (msg.what == SEND_HTTP_ERROR_LIXIAN_2) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "请求超时，已转为离线操作", Toast.LENGTH_SHORT).show();
                if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                    Toast.makeText(getApplicationContext(), "没有开启离线模式，无法保存数据", Toast.LENGTH_SHORT).show();
                    btn_smt.setEnabled(true);
                    btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                    btn_smt.setTextColor(getResources().getColor(R.color.white_color));
                } else {
                    //保存至本地
                    startSubmit(2);
                }
            }

            if (msg.what == SAVE_SUCCESS) {
                Log.d("Dog", msg.obj.toString());
                progress.stopProgressDialog();
                // The body passes through SendUtil.receive before JSON parsing; a status of 0
                // means success.
                String jsonString = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int status = jsonObject.getInt("status");
                    // After a successful save, an error row leads to the repair-order dialog.
                    // Otherwise the screen finishes with isException 0 under result code 233.
                    if (status == 0) {
                        Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                        mAdapter.notifyDataSetChanged();
                        //有异常的情况
                        if (XunJianDetileActivity.this.mAdapter.hasError()) {
                            showCustomAlertDialog();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("isException",0);
                            XunJianDetileActivity.this.setResult(233, intent);
                            finish();
                        }
                    } else {
                        // A non-zero status shows the server's msg. When that msg reads as a
                        // user-verification failure, the login screen is started on top of this
                        // one without finishing it.
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            XunJianDetileActivity.this.startActivity(intent);
                        }
                    }


                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                }
            }
            // A status of 0 here means the repair order was created after the save, so the screen
            // returns isException 1 and finishes.
            if (msg.what == CREATE_SUCCESS) {
                Log.d("Dog", msg.obj.toString());
                progress.stopProgressDialog();
                String jsonString = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        Toast.makeText(getApplicationContext(), "已生成报修单，请及时处理！", Toast.LENGTH_SHORT).show();

                        //先保存巡检数据，再生成工单有异常的情况
                        Intent intent = new Intent();
                        intent.putExtra("isException",1);
                        XunJianDetileActivity.this.setResult(233, intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            XunJianDetileActivity.this.startActivity(intent);
                        }
                    }


                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "生成失败！", Toast.LENGTH_SHORT).show();
                }
            }


            //获取设备巡检项
            if (msg.what == SEND_HTTP_SUCCESS) {
                // Handles the initData response. The item JSON sits in a data string inside the
                // envelope and is parsed like setData's input, except that a parse error is shown
                // as Common.REQUST_ERROR instead of only being printed.
                progress.stopProgressDialog();
                String jsonString = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject2 = new JSONObject(data);
                        String equipmentbase = jsonObject2.getString("equipmentbase");
                        JSONObject object = new JSONObject(equipmentbase);
                        String equipment_type_name1 = object.getString("equipment_type_name");
                        equipment_type_name = ObjectUtil.isBlank(equipment_type_name1) ? "" : equipment_type_name1;
                        tv_shebei_type.setText(ObjectUtil.isBlank(equipment_type_name) ? "无" : equipment_type_name);

                        String threshold = jsonObject2.getString("threshold");
                        JSONArray array = new JSONArray(threshold);
                        mList.clear();


                        for (int j = 0; j < array.length(); j++) {
                            Map<String, Object> map = new HashMap<>();
                            JSONObject object1 = array.getJSONObject(j);
                            map.put("content", object1.getString("content"));
                            map.put("id", object1.getString("id"));
                            map.put("alarm_describe", object1.getString("alarm_describe"));
                            map.put("name_cn", object1.getString("name_cn"));
                            map.put("threshold_id", object1.getString("threshold_id"));
                            map.put("default_value", object1.getString("default_value"));
                            map.put("sub_type_id", object1.getString("sub_type_id"));
                            map.put("type", object1.getString("type"));
                            map.put("isError", true);
                            map.put("isSelector", false);
                            map.put("edit_default_value", "");
                            mList.add(map);
                        }
                        if(mList.size()>0){
                            ls_content.setVisibility(View.VISIBLE);
                        }else{
                            ls_content.setVisibility(View.GONE);
                        }
                        mAdapter.setList(mList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            XunJianDetileActivity.this.startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), Common.REQUST_ERROR + "", Toast.LENGTH_SHORT).show();
                }
            }

        }
    };


}
