/*
 * Shows one device's type and collects remarks and up to four photos, then submits them as one
 * record. onCreate reads the intent extras, registers the photo callback and binds the views. It
 * then fills the device type either from the server through initData or from the equipmentThresho
 * extra through setData, depending on the IS_OPEN_LIXIAN setting. Network callbacks never touch
 * views; they post Message codes to handler, which updates the screen. Photos live in three
 * parallel lists, file, bms and photoUris, that share indexes; startSubmit either uploads them
 * with post_file or stores an UpData record and closes.
 */
package alrino.org.earhospital.activity.Main.catch9.xungeng;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivity;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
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
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XunGengDetileActivity extends AppCompatActivity {

    private String route_id;
    private String equipment_id;
    private String taskId;
    /**
     * Starts as the equipmentName extra, is replaced by the name parsed in handler or setData, and
     * is reused in the title of a locally stored record.
     */
    private String equipment_type_name;
    private TextView tv_shebei_type;
    /**
     * Passed to setResult as the result code, with isException set to 0, after a successful upload
     * and after a local save alike.
     */
    private final int REQUEST_CODE_SAVE = 255;
    private String url;
    private EditText et_name;

    private TextView num_image;

    private Uri photoUri;
    private LinearLayout ll_image_1;
    private ImageView iv_image_1;
    private LinearLayout ll_image_2;
    private ImageView iv_image_2;
    private LinearLayout ll_image_3;
    private ImageView iv_image_3;
    private LinearLayout ll_image_4;
    private ImageView iv_image_4;

    private LinearLayout ll_image_5;
    private LinearLayout ll_image_6;
    private LinearLayout ll_image_7;

    /**
     * Kept index-aligned with file and bms: entry i of each list is the same photo, so every add
     * or remove must touch all three at the same index.
     */
    private List<Uri> photoUris;

    /**
     * Decoded bitmaps of the chosen photos; post_file uploads a compressed copy of bms.get(i) for
     * file i, and bms.size() drives the "n/4" counter.
     */
    private ArrayList<Bitmap> bms;
    /**
     * Message codes for the upload path; both handler branches restore the submit button, while 17
     * is sent only for a socket timeout.
     */
    private final int SEND_HTTP_ERROR_2 = 251;
    private final int SEND_HTTP_ERROR_LIXIAN_2 = 17;
    /**
     * Image files in pick order; their names become the multipart file names and their absolute
     * paths go into a locally stored record.
     */
    private List<File> file;
    /**
     * Delivers picked or captured photos through ImageResultCallback and also launches the viewer
     * activity and returns its result.
     */
    private ProcessImageUtil mImageUtil;
    /**
     * Message code for a completed upload response, handled in the SAVE_SUCCESS branch of handler.
     */
    private int SAVE_SUCCESS = 12;
    private File xiangJiFile;
    private String cameraPath;
    private String imgFileName;
    private EditText et_yijian;
    /**
     * JSON text from the intent; "" and "[]" are treated as no data, otherwise setData parses it
     * as an object holding an equipmentbase entry.
     */
    private String equipmentThresho;


    /**
     * Created with the no-argument Handler constructor while the activity is built, so
     * handleMessage runs on the main thread; the OkHttp callbacks post here instead of updating
     * views themselves.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Upload timed out: with the setting off the button is made usable again; with it on,
            // startSubmit runs again and, because the setting is on, takes the branch that stores
            // the record via UpDataUtil and finishes.
            if (msg.what == SEND_HTTP_ERROR_LIXIAN_2) {
                progress.stopProgressDialog();

                Toast.makeText(getApplicationContext(), "请求超时，已转为离线操作", Toast.LENGTH_SHORT).show();
                if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                    Toast.makeText(getApplicationContext(), "没有开启离线模式，无法保存数据", Toast.LENGTH_SHORT).show();
                    btn_smt.setEnabled(true);
                    btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                    btn_smt.setTextColor(Color.WHITE);
                } else {
                    startSubmit(2);
                }

            }

            // initData timed out: when the setting is on and the extra holds data, the device type
            // is filled from the extra instead; the submit button is never touched here because
            // initData does not disable it.
            if (msg.what == SEND_HTTP_ERROR_LIXIAN) {
                progress.stopProgressDialog();

                Toast.makeText(getApplicationContext(), "请求超时，已转为离线操作", Toast.LENGTH_SHORT).show();
                if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                    Toast.makeText(getApplicationContext(), "没有开启离线模式，无法保存数据", Toast.LENGTH_SHORT).show();
                } else {
                    if ("".equals(equipmentThresho) || "[]".equals(equipmentThresho)) {
                        Toast.makeText(getApplicationContext(), "无下载数据，请先连接网络下载数据", Toast.LENGTH_SHORT).show();
                    } else {
                        setData();
                    }
                }

            }
            // Non-timeout failure of initData; only the dialog and a toast are handled since the
            // submit button was not disabled.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Log.d("Dog", msg.obj.toString());
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            // Upload failed without a timeout; the same three calls as after a user tap restore
            // the button's enabled state, colour and text colour.
            if (msg.what == SEND_HTTP_ERROR_2) {
                progress.stopProgressDialog();
                Log.d("Dog", msg.obj.toString());
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
                btn_smt.setEnabled(true);
                btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                btn_smt.setTextColor(Color.WHITE);

            }

            // Unwraps the reply with SendUtil.receive, then reads status; on 0 the data field is
            // itself JSON text whose equipmentbase holds equipment_type_name, e.g.
            // {"equipmentbase":{"equipment_type_name":"Pump"}} shows Pump, and a blank name shows
            // the placeholder text.
            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                String receive = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(receive);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        String equipmentbase = jsonObject1.getString("equipmentbase");
                        JSONObject jsonObject2 = new JSONObject(equipmentbase);
                        String equipment_type_name2 = jsonObject2.getString("equipment_type_name");
                        equipment_type_name = ObjectUtil.isBlank(equipment_type_name2) ? "" : equipment_type_name2;
                        tv_shebei_type.setText(ObjectUtil.isBlank(equipment_type_name) ? "无" : equipment_type_name);
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Only this exact msg text opens the login screen; any other non-zero
                        // status just shows the message.
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed; the dialog has already been stopped and
                    // the label keeps its earlier text.
                    e.printStackTrace();
                }

            }

            // Status 0 returns the result and closes; any other status or any parse exception
            // restores the button so the user can submit again.
            if (msg.what == SAVE_SUCCESS) {
                Log.d("Dog", msg.obj.toString());
                progress.stopProgressDialog();
                String receive = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(receive);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("isException", 0);
                        setResult(REQUEST_CODE_SAVE, intent);
                        finish();
                    } else {
                        btn_smt.setEnabled(true);
                        btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                        btn_smt.setTextColor(Color.WHITE);
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    btn_smt.setEnabled(true);
                    btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                    btn_smt.setTextColor(Color.WHITE);
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private CustomProgressDialog progress;
    private final int SEND_HTTP_ERROR = 1;
    private int REQUEST_CALL_PHONE = 12;
    private String TAG = "Dong";
    private final int SEND_HTTP_ERROR_LIXIAN = 15;
    private final int SEND_HTTP_SUCCESS = 16;
    private Button btn_smt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run before initData or setData, because both write tv_shebei_type; until
        // then the label shows the intent's equipmentName.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xun_geng_detile);
        url = new Common().getRequstUrl();
        photoUris = new ArrayList<>();

        Intent intent = getIntent();
        taskId = intent.getStringExtra("taskId");
        route_id = intent.getStringExtra("routeId");
        equipment_id = intent.getStringExtra("equipmentId");
        equipment_type_name = intent.getStringExtra("equipmentName");
        equipmentThresho = intent.getStringExtra("equipmentThresho");
        progress = CustomProgressDialog.createDialog(this);
        file = new ArrayList<>();
        bms = new ArrayList<>();
        mImageUtil = new ProcessImageUtil(this);
        // Two success paths: the file-only one decodes the bitmap from disk and builds a content
        // Uri through FileProvider with the package name plus ".fileImageProvider", while the
        // file-and-Uri one loads the bitmap from the given Uri. Both append to all three lists and
        // redraw with the new count.
        mImageUtil.setImageResultCallback(new ImageResultCallback() {
            @Override
            public void onSuccess(File file) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                bms.add(bitmap);
                Uri uri = FileProvider.getUriForFile(XunGengDetileActivity.this,
                        getPackageName() + ".fileImageProvider", file);
                // Counter text is bms.size() over a fixed 4, e.g. "2/4" after the second photo.
                num_image.setText(bms.size() + "/" + 4);
                XunGengDetileActivity.this.file.add(file);
                photoUris.add(uri);
                // The count passed is 1-based; setImage ignores counts above 4, and with four
                // photos the add slot has already been replaced, so a fifth is not normally
                // offered.
                setImage(uri, photoUris.size());
            }

            @Override
            public void onSuccess(File file, Uri uri) {

                XunGengDetileActivity.this.file.add(file);
                photoUris.add(uri);
                Bitmap tempBitmap = ObjectUtil.getBitmapFromUri(XunGengDetileActivity.this, uri);
                bms.add(tempBitmap);
                num_image.setText(bms.size() + "/" + 4);
                setImage(uri, photoUris.size());
            }

            @Override
            public void beforeCamera() {

            }

            @Override
            public void onFailure() {
                Log.e("ddd", "onFailure");
            }
        });

        initUI();

        // With the setting off the server is asked when connected; with it on, the extra is used
        // and the server is not contacted.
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
     * Sends the device id and the stored token, each wrapped by SendUtil.send, to
     * getEquipmentThresholdById; "无" is sent when no token is stored. Results go to handler as
     * SEND_HTTP_SUCCESS, SEND_HTTP_ERROR_LIXIAN on a socket timeout, or SEND_HTTP_ERROR otherwise.
     */
    private void initData() {
        progress.startProgressDialog();
        Map<String, Object> mapData = new HashMap<>();

        mapData.put("id", equipment_id);
        JSONObject jsonObject = new JSONObject(mapData);
        String send = SendUtil.send(jsonObject.toString());

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("data", send);
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        String token2 = SendUtil.send(token);
        paramsMap.put("token", token2);  //最后添加


        OkHttp3Utils.doSynPost(url + "tblTask/getEquipmentThresholdById", paramsMap,
                new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "IOException:" + call.request().body().toString());
                        e.printStackTrace();
                        if (e instanceof SocketTimeoutException) {
                            e.printStackTrace();      //打印异常堆栈信息
                            Message msg = new Message();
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
                        // Only a 2xx reply's body is read and forwarded; other replies close the
                        // body and send the generic request-error text.
                        if (response.isSuccessful()) {
                            final String s = response.body().string();
                            Message message = new Message();
                            message.what = SEND_HTTP_SUCCESS;
                            message.obj = s;
                            handler.sendMessage(message);
                        } else {

                            Message msg = new Message();
                            msg.what = SEND_HTTP_ERROR;
                            msg.obj = Common.REQUST_ERROR;
                            Log.d("response", response.body().toString());
                            response.body().close();
                            handler.sendMessage(msg);


                        }

                    }


                });
    }

    /**
     * Same parsing as the success branch of handler, but the extra is the data object itself
     * rather than a server envelope; any failure, including a null extra that passed the caller's
     * checks, is printed and the label is left unchanged.
     */
    private void setData() {

        try {

            JSONObject jsonObject1 = new JSONObject(equipmentThresho);
            String equipmentbase = jsonObject1.getString("equipmentbase");
            JSONObject jsonObject2 = new JSONObject(equipmentbase);
            String equipment_type_name2 = jsonObject2.getString("equipment_type_name");
            equipment_type_name = ObjectUtil.isBlank(equipment_type_name2) ? "" : equipment_type_name2;
            tv_shebei_type.setText(ObjectUtil.isBlank(equipment_type_name) ? "无" : equipment_type_name);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUI() {
        btn_smt = findViewById(R.id.btn_smt);
        tv_shebei_type = findViewById(R.id.tv_shebei_type);
        // Shows the intent's device name at once so the label is not empty while the server
        // request or setData is pending.
        tv_shebei_type.setText(equipment_type_name);
        et_name = findViewById(R.id.et_name);
        String userName = MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU, "无");
        et_name.setText(userName);

        num_image = findViewById(R.id.num_image);

        ll_image_1 = findViewById(R.id.ll_image_1);
        iv_image_1 = findViewById(R.id.iv_image_1);
        ll_image_2 = findViewById(R.id.ll_image_2);
        iv_image_2 = findViewById(R.id.iv_image_2);
        ll_image_3 = findViewById(R.id.ll_image_3);
        iv_image_3 = findViewById(R.id.iv_image_3);
        ll_image_4 = findViewById(R.id.ll_image_4);
        iv_image_4 = findViewById(R.id.iv_image_4);


        // These three slots have no ImageView field; setImage and the delete handler only toggle
        // their visibility alongside the photo slots.
        ll_image_5 = findViewById(R.id.ll_image_5);
        ll_image_6 = findViewById(R.id.ll_image_6);
        ll_image_7 = findViewById(R.id.ll_image_7);
        et_yijian = findViewById(R.id.et_yijian);

    }

    /**
     * Disables and greys the submit button before startSubmit so repeated taps cannot send twice;
     * each failure path in handler or startSubmit turns it back on.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;

            case R.id.iv_image_4:
                checkStoragePermission();
                break;

            case R.id.btn_smt:
                btn_smt.setBackgroundResource(R.drawable.e3_content);
                btn_smt.setEnabled(false);
                btn_smt.setTextColor(Color.parseColor("#909090"));
                startSubmit(1);
                break;


        }
    }

    /**
     * Builds the record from the task, route and device ids, the remarks and the current local
     * time in yyyy-MM-dd HH:mm:ss. The threshols field is a string holding a one-element JSON
     * array, e.g. "[{\"target_name\":\"备注\",\"target_result\":\"ok\"}]", so the remarks are sent
     * twice.
     */
    private void startSubmit(int type) {


        Map<String, Object> mapData = new HashMap<>();
        mapData.put("taskId", taskId);
        mapData.put("routeId", route_id);
        mapData.put("equipmentId", equipment_id);
        mapData.put("remarks", et_yijian.getText().toString());
        mapData.put("logTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JSONObject jsonObject = new JSONObject(mapData);
        JSONArray jsonArray = new JSONArray();

        try {
            // Puts an empty string first so the key exists even if building the array throws; on
            // success it is overwritten.
            jsonObject.put("threshols", "");
            JSONObject jsonObject1 = new JSONObject();

            jsonObject1.put("target_name", "备注");
            jsonObject1.put("target_result", et_yijian.getText().toString());
            jsonArray.put(jsonObject1);
            jsonObject.put("threshols", jsonArray.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String send = SendUtil.send(jsonObject.toString());
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("data", send);
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        String token2 = SendUtil.send(token);
        // The wrapped token is added here and also appended to the upload URL as a query
        // parameter.
        paramsMap.put("token", token2);  //最后添加

        // Three outcomes: setting off and connected uploads; setting off and offline restores the
        // button and warns; setting on stores the record and finishes without any network check.
        if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {

            if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                progress.startProgressDialog();
                post_file(url + "tblTask/saveEquipmentThreshol?token=" + token2, paramsMap, file, bms);
            } else {
                btn_smt.setEnabled(true);
                btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                btn_smt.setTextColor(Color.WHITE);
                Toast.makeText(XunGengDetileActivity.this, "暂无网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
            }

        } else {
            // The record keeps only the wrapped data string, not paramsMap, so no token is stored;
            // state "0", the current millisecond time as text and the URL without a query string
            // are saved with the image paths.
            UpData upData = new UpData();
            List<String> imagePaths = new ArrayList<>();
            for (File file1 : file) {
                imagePaths.add(file1.getAbsolutePath());
            }
            upData.setFiles(imagePaths);
            upData.setParames(send);
            upData.setState("0");
            upData.setTitle("巡更任务:" + equipment_type_name);
            upData.setUpdataTime(System.currentTimeMillis() + "");
            upData.setUrl(url + "tblTask/saveEquipmentThreshol");

            UpDataUtil.setJSON(upData);

            Toast.makeText(XunGengDetileActivity.this, "暂无网络，已保存至本地，请及时上传数据", Toast.LENGTH_SHORT).show();

            // Returns the same result as a successful upload, so the caller cannot tell a stored
            // record from an uploaded one.
            Intent intent = new Intent();
            intent.putExtra("isException", 0);
            setResult(REQUEST_CODE_SAVE, intent);
            finish();

        }


    }


    /**
     * Request code that onRequestPermissionsResult matches to know the camera and storage request
     * has answered.
     */
    private final static int PERMISSION_READ_AND_CAMERA = 11123;

    /**
     * Only WRITE_EXTERNAL_STORAGE decides the branch; when it is denied all three permissions are
     * requested and the picker waits for the result callback, otherwise the camera-or-album dialog
     * opens at once.
     */
    private void checkStoragePermission() {
        int permission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_DENIED) {// 没有授权
            String[] PERMISSIONS_CAMERA = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, PERMISSIONS_CAMERA, PERMISSION_READ_AND_CAMERA);
        } else {
            DialogUitl.showStringArrayDialog(this, new Integer[]{R.string.camera,
                            R.string.alumb},
                    new DialogUitl.StringArrayDialogCallback() {
                        @Override
                        public void onItemClick(String text, int position) {
                            // position is compared with the resource id R.string.camera; any other
                            // value opens the album.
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
     * 申请权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry stops with a toast; if grantResults is empty the loop does nothing and
        // the picker is still shown.
        if (requestCode == PERMISSION_READ_AND_CAMERA) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(XunGengDetileActivity.this, "why ??????", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            DialogUitl.showStringArrayDialog(this, new Integer[]{R.string.camera,
                            R.string.alumb},
                    new DialogUitl.StringArrayDialogCallback() {
                        @Override
                        public void onItemClick(String text, int position) {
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
     * 对显示的图片信息进行处理。区分是第几张图片
     *
     * @param photoUri
     */
    private void setImage(final Uri photoUri, int size) {

        // size is the 1-based photo count and only 1 to 4 are handled. Each branch shows the
        // newest photo in its slot and re-binds a viewer listener with its index on every filled
        // slot. For size 2, slots 1 and 2 and the add slot 4 are shown, slot 3 is hidden, slot 5
        // is shown and slots 6 and 7 are hidden.
        if (size == 1) {
            iv_image_1.setBackgroundColor(Color.WHITE);
            iv_image_1.setImageURI(photoUri);
            startDaTu(iv_image_1, photoUris.get(0) + "", 0);
            ll_image_1.setVisibility(View.VISIBLE);
            ll_image_2.setVisibility(View.GONE);
            ll_image_3.setVisibility(View.GONE);
            ll_image_4.setVisibility(View.VISIBLE);
            ll_image_5.setVisibility(View.VISIBLE);
            ll_image_6.setVisibility(View.VISIBLE);
            ll_image_7.setVisibility(View.GONE);

        } else if (size == 2) {
            iv_image_2.setBackgroundColor(Color.WHITE);
            iv_image_2.setImageURI(photoUri);
            startDaTu(iv_image_1, photoUris.get(0) + "", 0);
            startDaTu(iv_image_2, photoUris.get(1) + "", 1);
            ll_image_1.setVisibility(View.VISIBLE);
            ll_image_2.setVisibility(View.VISIBLE);
            ll_image_3.setVisibility(View.GONE);
            ll_image_4.setVisibility(View.VISIBLE);
            ll_image_5.setVisibility(View.VISIBLE);
            ll_image_6.setVisibility(View.GONE);
            ll_image_7.setVisibility(View.GONE);

        } else if (size == 3) {
            iv_image_3.setBackgroundColor(Color.WHITE);
            iv_image_3.setImageURI(photoUri);
            startDaTu(iv_image_1, photoUris.get(0) + "", 0);
            startDaTu(iv_image_2, photoUris.get(1) + "", 1);
            startDaTu(iv_image_3, photoUris.get(2) + "", 2);
            ll_image_1.setVisibility(View.VISIBLE);
            ll_image_2.setVisibility(View.VISIBLE);
            ll_image_3.setVisibility(View.VISIBLE);
            ll_image_4.setVisibility(View.VISIBLE);
            ll_image_5.setVisibility(View.GONE);
            ll_image_6.setVisibility(View.GONE);
            ll_image_7.setVisibility(View.GONE);

        } else if (size == 4) {
            iv_image_4.setBackgroundColor(Color.WHITE);
            iv_image_4.setImageURI(photoUri);
            startDaTu(iv_image_1, photoUris.get(0) + "", 0);
            startDaTu(iv_image_2, photoUris.get(1) + "", 1);
            startDaTu(iv_image_3, photoUris.get(2) + "", 2);
            startDaTu(iv_image_4, photoUris.get(3) + "", 3);
            ll_image_1.setVisibility(View.VISIBLE);
            ll_image_2.setVisibility(View.VISIBLE);
            ll_image_3.setVisibility(View.VISIBLE);
            ll_image_4.setVisibility(View.VISIBLE);
            ll_image_5.setVisibility(View.GONE);
            ll_image_6.setVisibility(View.GONE);
            ll_image_7.setVisibility(View.GONE);
        }
        // With fewer than four files slot 4 is reset to the add icon and opens the picker; with
        // exactly four it keeps the fourth photo and the viewer listener set above.
        if (file.size() < 4) {
            iv_image_4.setImageURI(Uri.parse("res:///" + R.drawable.x_add_image));
            iv_image_4.setBackgroundResource(R.drawable.x_add_image);
            iv_image_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkStoragePermission();
                }
            });

        }

    }

    /**
     * Binds a listener that opens PictureDisplayActivity at the tapped index with the full Uri
     * list and deletion allowed. A non-null result removes its index (0 if absent) from all three
     * lists; e.g. deleting index 1 of [p0,p1,p2] leaves [p0,p2], which redraws p2 into slot 2 and
     * hides slot 3.
     */
    private void startDaTu(final ImageView iv_image, final String uri, final int i) {
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("img_url", uri);
                intent.putExtra("index", i);
                intent.putExtra("isCanDelete", true);
                try {
                    ArrayList<String> urlList = new ArrayList<>();
                    for (Uri x : photoUris) {
                        urlList.add(x + "");
                    }

                    intent.putStringArrayListExtra("uris", urlList);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mImageUtil.startActivityForResult(intent, new ActivityResultCallback() {
                    @Override
                    public void onSuccess(Intent data) {
                        if (data != null) {
                            int index = data.getIntExtra("index", 0);
                            bms.remove(index);
                            num_image.setText(bms.size() + "/" + 4);
                            photoUris.remove(index);
                            file.remove(index);
                            // After the last photo is removed no setImage call follows, so this
                            // block alone restores the empty layout with the add icon.
                            if (photoUris.size() == 0) {
                                ll_image_1.setVisibility(View.GONE);
                                ll_image_2.setVisibility(View.GONE);
                                ll_image_3.setVisibility(View.GONE);
                                ll_image_4.setVisibility(View.VISIBLE);
                                iv_image_4.setImageURI(Uri.parse("res:///" + R.drawable.x_add_image));
                                iv_image_4.setBackgroundResource(R.drawable.x_add_image);
                                ll_image_5.setVisibility(View.VISIBLE);
                                ll_image_6.setVisibility(View.VISIBLE);
                                ll_image_7.setVisibility(View.VISIBLE);

                            }

                            // redraw each remaining picture into its own slot
                            for (int j = 0; j < photoUris.size(); j++) {
                                setImage(photoUris.get(j), j + 1);

                            }
                        }

                    }
                });
            }

        });
    }


    /**
     * Uses a new OkHttpClient per upload and sends a multipart form. The uploaded bytes for file i
     * come from compressing bms.get(i), not from reading the file, so file and bms must stay
     * aligned and equally long. Every map entry becomes a text part via String.valueOf. enqueue
     * runs the call asynchronously, so results return through handler.
     */
    protected void post_file(String post_url, Map<String, Object> paramsMap, List<File> file, List<Bitmap> bms) {

        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);

        if (file != null) {

            for (int i = 0; i < file.size(); i++) {
                byte[] bytes = ReadImgToBinary2.getButyArray(
                        ObjectUtil.getYaSuo(bms.get(i)));
                RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), bytes);
                // All images share the part name imgs; the server tells them apart only by file
                // name and order.
                requestBody.addFormDataPart("imgs", file.get(i).getName(), fileBody);
            }

        }
        if (paramsMap != null) {
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                requestBody.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }


        Request request = new Request.Builder()
                .url(post_url)
                .post(requestBody.build())
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A socket timeout is sent as SEND_HTTP_ERROR_LIXIAN_2 so handler can fall back to
                // storing the record; any other IOException is reported as a plain upload error.
                if (e instanceof SocketTimeoutException) {
                    e.printStackTrace();      //打印异常堆栈信息
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR_LIXIAN_2;
                    msg.obj = "";
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.obj = Common.REQUST_ERROR;
                    msg.what = SEND_HTTP_ERROR_2;
                    handler.sendMessage(msg);
                    Log.i("ydp", "onFailure");


                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 2xx reply is forwarded as SAVE_SUCCESS, but the save only counts as done when
                // handler finds status 0 in it.
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    Message message = new Message();
                    message.obj = s;
                    message.what = SAVE_SUCCESS;
                    handler.sendMessage(message);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR_2;
                    msg.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    response.body().close();
                    handler.sendMessage(msg);
                }
                Log.d("dongjing", "onResponse" + response.body().toString());
            }
        });


    }


}
