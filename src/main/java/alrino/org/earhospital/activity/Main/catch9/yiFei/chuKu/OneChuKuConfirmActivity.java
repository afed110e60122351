/*
 * Confirms a one-step stock-out for the recovery number passed in the launching intent. It loads
 * recovery companies from the server, lets the user pick one, take photos and draw up to two
 * signatures, then posts everything as one multipart request. Network callbacks run off the main
 * thread and only post Message objects to the handler, which updates lists, views and the activity
 * result on the main thread. Photos are held in three index-aligned lists (display strings, files,
 * URIs) that the handler, the preview result and the upload all read together. Signatures go to
 * two fixed files, and whether they are saved, together with the stored sign_type setting, decides
 * whether submitting is allowed.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.chuKu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.zanCun.ResultAdapter;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.adapter.BaseDataAdapter;
import alrino.org.earhospital.itemDecoration.MyItemDecoration3;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.parentView.SignView;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.JiePingUtil;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.ReadImgToBinary2;
import alrino.org.earhospital.util.SendUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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

public class OneChuKuConfirmActivity extends AppCompatActivity {
    /**
     * Dimming overlay: shown at 0.3 alpha while the company popup is open, then hidden and set
     * back to 0 alpha when the popup closes or a row is picked.
     */
    private FrameLayout aframe;

    /**
     * Content or file URIs of captured photos, newest first. post_file reads the image bytes from
     * these, so entry i must match entry i of files and entry i of list.
     */
    private ArrayList<Uri> listUris = new ArrayList<>();

    private TextView tv_huishou_dan;
    private TextView tv_gognsi;
    private RecyclerView menuRecyclerView;
    private BaseDataAdapter baseDataAdapter;
    /**
     * Adapter data for the photo grid: captured photo URI strings, newest first, followed by one
     * trailing entry holding the add-image drawable resource id as text. Inserts go to index 0, so
     * that placeholder stays last, list.size() is one more than the photo count, and the last
     * position means add.
     */
    private ArrayList<String> list;
    private TextView tv_keshi_qianzi;
    private TextView tv_huishou_qianzi;
    private TextView tv_keshi_qianzi_ok;
    private TextView tv_huishou_qianzi_ok;
    private String cameraPath;
    /**
     * Set once the department signature (keShiSign.jpg) or the company signature (huishousign.jpg)
     * has been written. Submit checks isKeshi only when sign_type contains 7 and isBuMen only when
     * it contains 8.
     */
    private boolean isKeshi, isBuMen;
    private AlertDialog alertDialog;
    /**
     * True only after the SignView in the open dialog reports a stroke. It is reset each time a
     * dialog opens and on clear, and the OK button checks it.
     */
    private boolean isSing;
    /**
     * Last saved signature bitmap, kept so onDestroy can recycle it.
     */
    private Bitmap mSignBitmap;
    /**
     * Fixed output files for the company signature (_path) and the department signature
     * (_pathKeShi). createFile tells them apart by file name, and post_file uploads whatever these
     * files contain.
     */
    private String _path, _pathKeShi;
    /**
     * Comma-separated sign_type setting; the code only checks whether it contains 7 or 8.
     */
    private String type;
    /**
     * Target file for the current camera capture. The handler stores it in files, where post_file
     * uses only its name.
     */
    private File xiangJiFile;
    /**
     * URI handed to the camera as EXTRA_OUTPUT for the current capture. The handler copies it into
     * list and listUris when the capture returns.
     */
    private Uri photoUri;
    private ResultAdapter typeAdapter;
    private Button btn_qian_zi;
    /**
     * Recovery number from the launching intent, shown on screen and sent as outStockNo.
     */
    private String recoveryNo = "";
    private CustomProgressDialog progress;
    /**
     * Capture files, index-aligned with listUris and with list minus its trailing placeholder.
     */
    private List<File> files = new ArrayList<>();
    /**
     * Request code for the camera capture, checked in onActivityResult.
     */
    private static final int GO_XIANG_CE = 2;
    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 163;
    /**
     * Created on the main thread while the activity is constructed, so the no-argument constructor
     * binds it to the main looper and handleMessage may touch views. The message codes it compares
     * are fields declared below; they are read only when a message arrives, so they are set by
     * then.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // A finished capture is inserted at index 0 in all three lists at once, which keeps
            // them aligned and leaves the add-image placeholder at the end.
            if (msg.what == YSA_SUO_SUCCESS) {
                files.add(0, (File) msg.obj);
                list.add(0, "" + photoUri);
                listUris.add(0, photoUri);
                baseDataAdapter.setList(list);
                baseDataAdapter.notifyDataSetChanged();
            }
            // A network failure from either request only closes the spinner and shows the text
            // carried in msg.obj.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT)
                        .show();
            }
            if (msg.what == GET_DATA_SUCCESS) {
                progress.stopProgressDialog();
                // The body is decoded by SendUtil.receive before JSON parsing. A parse failure is
                // only logged and leaves the company fields unchanged.
                String jsonData = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int statusInt = jsonObject.getInt("status");
                    // Only status 0 replaces the company list. Any other status keeps the previous
                    // list, which is empty on the first load.
                    if (statusInt == 0) {
                        String datas = jsonObject.getString("data");
                        JSONArray array = new JSONArray(datas);
                        competerList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, String> mapInfos = new HashMap<>();
                            JSONObject object = array.getJSONObject(i);
                            mapInfos.put("name", object.getString("name"));
                            mapInfos.put("update_date", object.getString("update_date"));
                            mapInfos.put("address", object.getString("address"));
                            mapInfos.put("id", object.getString("id"));
                            mapInfos.put("main", object.getString("main"));
                            mapInfos.put("manager", object.getString("manager"));
                            competerList.add(mapInfos);
                        }
                    }
                    // The first company is preselected, so submit works without opening the popup.
                    // With no companies compterID is blank and submit is refused.
                    if (competerList.size() != 0) {
                        tv_gognsi.setText("" + competerList.get(0).get("name"));
                        compterID = "" + competerList.get(0).get("id");
                        manager = "" + competerList.get(0).get("manager");
                    } else {
                        tv_gognsi.setText("没有查出相关的回收公司");
                        compterID = "";
                        manager = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (msg.what == SAVE_SUCCESS) {
                progress.stopProgressDialog();
                String jsonData = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int statusInt = jsonObject.getInt("status");
                    // On success the activity returns result code 112, also put in the extras, and
                    // closes.
                    if (statusInt == 0) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT)
                                .show();
                        Intent intent = new Intent();
                        intent.putExtra("resultCode", 112);
                        setResult(112, intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT)
                                .show();
                        // Any other status shows the server message. Only the
                        // user-verification-failure text opens the login screen, and this screen
                        // stays open underneath it.
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Message codes; the only requirement is that they differ from each other.
     */
    private int SEND_HTTP_ERROR = 10;
    private int SAVE_SUCCESS = 11;
    private int GET_DATA_SUCCESS = 1552;
    private final int YSA_SUO_SUCCESS = 8612;

    /**
     * Companies from the last successful load, each a map with name, update_date, address, id,
     * main and manager. The handler and the popup adapter share this list.
     */
    private List<Map<String, String>> competerList = new ArrayList<>();
    /**
     * id and manager of the chosen company, sent as recoveryCo and recoveryCompPeo. They are null
     * until the list loads and blank when it is empty.
     */
    private String compterID;
    private String manager;
    /**
     * Stamped when each signature is confirmed in its dialog; null until then.
     */
    private String keshiSignTime;
    private String huishouSignTime;

    private String _tag = "ConfirmActivity";
    /**
     * Formats outStockTime and both signature times as year-month-day hours:minutes:seconds on a
     * 24-hour clock, in the device's default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_chu_ku_confirm);
        // The spinner must exist before initComData starts it.
        progress = CustomProgressDialog.createDialog(this);
        // Both signature files are resolved once here. createFile matches on their names, so they
        // must keep containing huishousign.jpg and keShiSign.jpg.
        _path = ObjectUtil.getNewFile(this, "huishousign.jpg").getAbsolutePath();
        _pathKeShi = ObjectUtil.getNewFile(this, "keShiSign.jpg").getAbsolutePath();
        aframe = findViewById(R.id.aframe);
        // initUI runs before the company load, so the company label and the type setting exist
        // when the result or a click arrives.
        initUI();
        initComData();
    }

    /**
     * Starts the spinner and asks the server for recovery companies with the encoded token. The
     * callback runs on an OkHttp thread, so it only hands the raw body or an error text to the
     * handler.
     */
    private void initComData() {
        progress.startProgressDialog();
        Map<String, String> map = new HashMap<>();
        // Without a stored token, the default text is still encoded and sent.
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        map.put("token", SendUtil.send(token));
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "communal/RecoveryCompList", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = "请求网络错误，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // A response body can be read only once, so it is read here and passed on as a
                    // string.
                    String result = response.body().string();
                    Message msg = new Message();
                    msg.what = GET_DATA_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    // The failed response is closed here because its body is never read.
                    response.close();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @SuppressLint({"SetTextI18n", "WrongConstant"})
    private void initUI() {
        recoveryNo = getIntent().getStringExtra("recoveryNo");
        tv_huishou_dan = (TextView) findViewById(R.id.tv_huishou_dan);
        tv_huishou_dan.setText(recoveryNo);
        tv_gognsi = (TextView) findViewById(R.id.tv_huishou_gongsi);
        menuRecyclerView = (RecyclerView) this.findViewById(R.id.menuRecyclerView);

        // Four-column vertical grid for the photo thumbnails and the trailing add button.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        menuRecyclerView.setLayoutManager(layoutManager);
        MyItemDecoration3 itemDecoration = new MyItemDecoration3();
        menuRecyclerView.addItemDecoration(itemDecoration);

        // The list starts with only the placeholder entry, so position 0 is the add button until a
        // photo is taken.
        list = new ArrayList<>();
        list.add(R.mipmap.zengjiatupian + "");
        baseDataAdapter = new BaseDataAdapter(list);
        menuRecyclerView.setAdapter(baseDataAdapter);
        baseDataAdapter.setOnItemClickListener(new BaseDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The last position is the placeholder. Example: after photos A then B the list is
                // [B, A, placeholder]; position 2 opens the camera, and position 0 or 1 opens the
                // preview.
                if (position == list.size() - 1) {
                    addImage();
                } else {
                    String img_url = list.get(position);
                    Uri uri = Uri.fromFile(new File(img_url));
                    Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                    intent.putExtra("img_url", "" + uri);
                    // The preview gets the tapped index and may return it to onActivityResult as
                    // the entry to delete.
                    intent.putExtra("index", position);
                    intent.putExtra("isCanDelete", true);
                    try {
                        // Every entry except the trailing placeholder, in grid order, so indexes
                        // in the preview match list, files and listUris.
                        ArrayList<String> list_uris = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            if (list.size() - 1 != i) {
                                list_uris.add(list.get(i));
                            } else {
                                break;
                            }
                        }
                        intent.putStringArrayListExtra("uris", list_uris);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // onActivityResult treats request code 200 as a deletion of the returned
                    // index.
                    startActivityForResult(intent, 200);
                }
            }

            @Override
            public void onLongClick(int position) {
            }
        });
        tv_keshi_qianzi = (TextView) findViewById(R.id.tv_keshi_qianzi);
        tv_huishou_qianzi = (TextView) findViewById(R.id.tv_huishou_qianzi);
        tv_keshi_qianzi_ok = (TextView) findViewById(R.id.tv_keshi_qianzi_ok);
        tv_huishou_qianzi_ok = (TextView) findViewById(R.id.tv_huishou_qianzi_ok);
        btn_qian_zi = (Button) findViewById(R.id.btn_qian_zi);

        // With a debugger attached, a missing sign_type defaults to codes 1 to 8, so both
        // signatures are required. Otherwise it defaults to empty and neither is.
        if (Debug.isDebuggerConnected()) {
            type = MyApplication.mSettings.getString("sign_type", "1,2,3,4,5,6,7,8");
        } else {
            type = MyApplication.mSettings.getString("sign_type", "");
        }
        // With neither 7 nor 8 no signature is needed, so the button reads as a plain submit from
        // the start.
        if (!type.contains("7") && !type.contains("8")) {
            btn_qian_zi.setText("提交");
        }
    }


    /**
     * Dispatches clicks by view id. Cancel and back close the screen, the two signature rows open
     * a dialog bound to their file, the company label opens the picker, and the main button
     * submits after checks.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cacl:
            case R.id.imgBack:
                finish();
                break;
            case R.id.tv_huishou_qianzi:
            case R.id.re_6:
                // The company signature is written to _path.
                showCustomAlertDialog(_path);
                break;
            case R.id.btn_qian_zi:
                // Checks run in order: the company signature if 8 is required, the department
                // signature if 7 is required, then a chosen company. The first failure shows a
                // toast and nothing is sent.
                if (!isBuMen && type.contains("8")) {
                    Toast.makeText(this, "请先签字后重试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isKeshi && type.contains("7")) {
                    Toast.makeText(this, "请先签字后重试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ObjectUtil.isBlank(compterID)) {
                    Toast.makeText(this, "请选择回收公司后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                beginSaveData();
                break;
            case R.id.tv_huishou_gongsi:
                showPopDialog(view);
                break;
            case R.id.re_5:
                // The department signature is written to _pathKeShi.
                showCustomAlertDialog(_pathKeShi);
                break;
        }
    }

    /**
     * Builds a new dropdown under the company label on each call, listing competerList. Picking a
     * row copies its name, id and manager into the fields that submit uses.
     */
    private void showPopDialog(View view) {
        final PopupWindow pop = new PopupWindow(getLayoutInflater().inflate(R.layout.list_view_adapter, null),
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, false);
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ListView listView = (ListView) pop.getContentView().findViewById(R.id.listView);
        // The adapter reads competerList directly, so it shows whatever the last load left there,
        // possibly nothing.
        typeAdapter = new ResultAdapter(getApplicationContext(), competerList);
        listView.setAdapter(typeAdapter);
        typeAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_gognsi.setText(competerList.get(position).get("name"));
                compterID = competerList.get(position).get("id");
                manager = competerList.get(position).get("manager");
                pop.dismiss();
                aframe.setAlpha(0f);
                aframe.setVisibility(View.GONE);
            }
        });
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            pop.showAsDropDown(view, 0, 0);
        }
        // Dims the screen behind the popup. The dismiss listener below undoes this when the popup
        // closes by an outside touch or back.
        aframe.setVisibility(View.VISIBLE);
        aframe.setAlpha(0.3f);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                aframe.setAlpha(0f);
                aframe.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends the stock-out. The encoded token goes both in the URL query and as a form field, and
     * the encoded JSON from getParams_2 goes as the data field. post_file adds photos and
     * signatures, and the handler stops this spinner on SAVE_SUCCESS or SEND_HTTP_ERROR.
     */
    private void beginSaveData() {
        progress.startProgressDialog();
        Common common = new Common();
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        String encodedToken = SendUtil.send(token);
        Map<String, Object> map = new HashMap<>();
        map.put("token", encodedToken);
        String params = getParams_2();
        map.put("data", params);
        post_file(common.getRequstUrl() + "outbound/OneKeyOutbound?token=" + encodedToken, map, files);
    }

    // 获取接口需要传递的参数
    private String getParams_2() {
        // Builds the JSON and encodes it with SendUtil.send. On any exception it returns null,
        // which post_file turns into the text null through String.valueOf.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("outStockNo", recoveryNo);
            // The stock-out time is the moment of submitting, not of signing.
            jsonObject.put("outStockTime", sdf.format(new Date()));
            jsonObject.put("outStockPeo", MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU, ""));
            jsonObject.put("recoveryCompPeo", manager);
            // A signature time that was never stamped is null, and Android's JSONObject.put
            // removes the key for a null value, so that field is left out of the JSON.
            jsonObject.put("signTimeComp", huishouSignTime);
            jsonObject.put("signTimeStock", keshiSignTime);
            jsonObject.put("batchNum", ""); // 固定为空
            jsonObject.put("recoveryCo", compterID);
            // num and weight are sent as zero strings on every submit.
            jsonObject.put("num", "0"); // 数量
            jsonObject.put("weight", "0");// 重量
            return SendUtil.send(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void post_file(String url, Map<String, Object> map, List<File> files) {
        // Builds one multipart form and posts it asynchronously with 60-second timeouts. It adds
        // one outStockUrl part per captured photo, then the signUrlStock and signUrlComp images,
        // then each map entry as a text field. Each image is loaded from its URI, reduced by
        // ObjectUtil.getYaSuo and turned into bytes before it is added.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // Photo bytes come from listUris[i] while the part name comes from files[i] with the
        // current millisecond time in front, so the two lists must have the same order and length.
        if (listUris != null) {
            for (int i = 0; i < listUris.size(); i++) {
                Bitmap bitmap = ObjectUtil.getYaSuo(ObjectUtil.getBitmapFromUri(this, listUris.get(i)));
                byte[] bytes = ReadImgToBinary2.getButyArray(bitmap);
                RequestBody body1 = RequestBody.create(MediaType.parse("image/*"), bytes);
                builder.addFormDataPart("outStockUrl", System.currentTimeMillis() + files.get(i).getName(), body1);
            }
        }
        // If the department signature cannot be read or encoded, the exception is caught, the part
        // is left out and the submit button is restyled as enabled. The request still goes out
        // without that part.
        try {
            File file = new File(_pathKeShi);
            Bitmap bitmap1 = ObjectUtil.getYaSuo(ObjectUtil.getBitmapFromUri(this, Uri.fromFile(file)));
            byte[] bytes = ReadImgToBinary2.getButyArray(bitmap1);
            RequestBody body_3 = RequestBody.create(MediaType.parse("image/*"), bytes);
            builder.addFormDataPart("signUrlStock", file.getName(), body_3);
        } catch (Exception e) {
            btn_qian_zi.setEnabled(true);
            btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
            btn_qian_zi.setTextColor(Color.WHITE);
            e.printStackTrace();
        }
        // The company signature is handled the same way and sent as signUrlComp.
        try {
            File file = new File(_path);
            Bitmap bitmap2 = ObjectUtil.getYaSuo(ObjectUtil.getBitmapFromUri(this, Uri.fromFile(file)));
            byte[] bytes = ReadImgToBinary2.getButyArray(bitmap2);
            RequestBody body_4 = RequestBody.create(MediaType.parse("image/*"), bytes);
            builder.addFormDataPart("signUrlComp", file.getName(), body_4);
        } catch (Exception e) {
            btn_qian_zi.setEnabled(true);
            btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
            btn_qian_zi.setTextColor(Color.WHITE);
            e.printStackTrace();
        }
        // token and data become plain text form fields.
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        // enqueue runs the call on OkHttp threads. Results reach the handler as SAVE_SUCCESS with
        // the raw body, or as SEND_HTTP_ERROR with Common.REQUST_ERROR.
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
                    String result = response.body().string();
                    Message msg = new Message();
                    msg.obj = result;
                    msg.what = SAVE_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    handler.sendMessage(msg);
                }
                // This logs the body object's toString, not its content; on success the content
                // was already read above.
                Log.d("dongjing", "onResponse" + response.body().toString());
                response.close();
            }
        });
    }

    /**
     * Shows a drawing dialog for one signature. signPath chooses both the target file and which
     * sign time is stamped. OK saves only after at least one stroke, and close dismisses the
     * dialog without saving.
     */
    public void showCustomAlertDialog(final String signPath) {
        // 装载定制的对话框
        View view = LayoutInflater.from(this).inflate(R.layout.qian_zi_dialog, null);
        alertDialog = new AlertDialog.Builder(this).setView(view).create();
        alertDialog.show();
        Button btn_clear = view.findViewById(R.id.btn_clear);
        Button btn_close = view.findViewById(R.id.btn_close);
        final SignView mView = view.findViewById(R.id.signView);
        // Reset for each dialog so a stroke made in an earlier dialog does not count.
        isSing = false;
        mView.setIsListener(new SignView.isSignListener() {
            @Override
            public void sign() {
                isSing = true;
            }
        });
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mView.clear();
                isSing = false;
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isSing) {
                    Toast.makeText(OneChuKuConfirmActivity.this, "请先签字后再保存！", Toast.LENGTH_SHORT).show();
                    return;
                }
                alertDialog.dismiss();
                // Matched by value: _pathKeShi means the department signature, and any other path
                // means the company one.
                if (signPath.equals(_pathKeShi)) {
                    keshiSignTime = sdf.format(new Date());
                } else {
                    huishouSignTime = sdf.format(new Date());
                }
                // JiePingUtil renders the SignView into a bitmap, which saveSign writes to
                // signPath.
                Bitmap mSignBitmap = JiePingUtil.getViewBitmap(mView);
                saveSign(mSignBitmap, signPath);
            }
        });
    }

    /**
     * 保存签字
     *
     * @param mSignBitmap
     */
    public void saveSign(Bitmap mSignBitmap, String _path) {
        // Kept in the field so onDestroy can recycle the last bitmap; createFile reads it from
        // there.
        this.mSignBitmap = mSignBitmap;
        createFile(_path);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the last saved signature bitmap is recycled.
        if (mSignBitmap != null) {
            mSignBitmap.recycle();
        }
    }

    /**
     * 将签字图片保存到文件
     *
     * @param _path
     */
    private void createFile(String _path) {
        // Writes mSignBitmap as a quality-100 JPEG to _path, then in finally shows the outcome and
        // updates the signature flags and the button label. Example: with sign_type 7,8 and only
        // the department signature saved, isKeshi is true and isBuMen false, so the label reads
        // unsigned until the company signature is saved.
        ByteArrayOutputStream baos = null;
        boolean saved = false;
        try {
            // 第一步:将Bitmap压缩至字节数组输出流ByteArrayOutputStream
            baos = new ByteArrayOutputStream();
            mSignBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            if (byteArray != null) {
                // 第二步:将字节数组写入文件
                FileOutputStream fileOutputStream = new FileOutputStream(new File(_path));
                try {
                    fileOutputStream.write(byteArray);
                } finally {
                    fileOutputStream.close();
                }
                // saved becomes true only after a complete write, so a failed write leaves the
                // flags and labels unchanged.
                saved = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // baos is non-null once constructed, so the status toast and the label update run
            // whether or not the write worked.
            if (baos != null) {//关闭输出流
                try {
                    baos.close();
                    Toast.makeText(OneChuKuConfirmActivity.this, saved ? "保存成功！" : "保存失败！", Toast.LENGTH_SHORT).show();
                    // The flag to set is chosen by a substring of the file name. Flags are only
                    // ever set to true, so a later failed save keeps an earlier success.
                    if (saved && _path.contains("keShiSign.jpg")) {
                        isKeshi = true;
                        tv_keshi_qianzi.setVisibility(View.GONE);
                        tv_keshi_qianzi_ok.setVisibility(View.VISIBLE);
                    }
                    if (saved && _path.contains("huishousign.jpg")) {
                        isBuMen = true;
                        tv_huishou_qianzi.setVisibility(View.GONE);
                        tv_huishou_qianzi_ok.setVisibility(View.VISIBLE);
                    }
                    // The label follows the same conditions submit checks: any required signature
                    // still missing shows the unsigned text.
                    if ((!isBuMen && type.contains("8")) || (!isKeshi && type.contains("7"))) {
                        btn_qian_zi.setText("未签字");
                    } else {
                        btn_qian_zi.setText("提交");
                    }
                } catch (IOException e) {
                    Toast.makeText(OneChuKuConfirmActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    private void addImage() {
        // On Android 6 through 9, WRITE_EXTERNAL_STORAGE is checked at runtime. Without it the
        // permission is requested, and onRequestPermissionsResult opens the camera if it is
        // granted. Other versions go straight to the camera.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            //判断是否有存储权限
            int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                Log.e("TAG", "没有权限");
                boolean shouldShowRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // After an earlier refusal a toast explains it before the request.
                if (shouldShowRequestPermission) {
                    Log.e("TAG", "没有权限,用户上次已经拒绝该权限，解释为什么需要这个权限");
                    Toast.makeText(this, "需要权限才能上传图片哦", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_STORAGE);
                } else {
                    Log.e("TAG", "没有权限，申请权限");
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_STORAGE);
                }
            } else {
                Log.e("ydp", "有权限，执行相关操作");
                toPic();
            }
        } else {
            toPic();
        }
    }

    private void toPic() {
        // Opens the camera with a chosen output URI. Android 10 and later use
        // ObjectUtil.createImageUri. Android 7 to 9 use a FileProvider URI under the package name
        // plus .fileImageProvider, because apps targeting Android 7 or later may not pass file
        // URIs to other apps. Older versions use a plain file URI. photoUri and xiangJiFile are
        // read again when the result comes back.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        xiangJiFile = ObjectUtil.getNewFile(OneChuKuConfirmActivity.this, "yizhongxin.jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            photoUri = ObjectUtil.createImageUri(OneChuKuConfirmActivity.this);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri = FileProvider.getUriForFile(OneChuKuConfirmActivity.this, getPackageName() + ".fileImageProvider", xiangJiFile);
                // Lets the camera app read and write through the FileProvider URI.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                photoUri = Uri.fromFile(xiangJiFile);
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, GO_XIANG_CE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //权限申请回调
        if (requestCode == REQUEST_WRITE_STORAGE) {
            //grantResults集合是否大于0（防止数组越界），是否包含PackageManager.PERMISSION_GRANTED(权限同意)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //同意权限
                Log.e(_tag, "权限同意");
                // Once the permission is granted, the flow continues to the camera as addImage
                // would have.
                toPic();
            } else {
                Log.e(_tag, "权限拒绝");
                Toast.makeText(this, "权限拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or preview adds or removes nothing.
        if (resultCode == RESULT_CANCELED) return;
        // Preview result: the returned index, 0 if absent, is removed from all three lists
        // together, which keeps them aligned.
        if (requestCode == 200) {
            int index = data.getIntExtra("index", 0);
            list.remove(index);
            files.remove(index);
            baseDataAdapter.setList(list);
            listUris.remove(index);
            baseDataAdapter.notifyDataSetChanged();
            return;
        }
        // Camera result: the handler inserts the stored file and photoUri at the front, so each
        // capture that returns OK adds one entry to each list.
        if (requestCode == GO_XIANG_CE) {
            Message message = new Message();
            message.what = YSA_SUO_SUCCESS;
            message.obj = xiangJiFile;
            handler.sendMessage(message);
        }
    }
}
