/*
 * Shows and submits the maintenance check items for one piece of equipment. The items come from
 * one of two places: from the server through initData, whose reply the handler parses on
 * SEND_HTTP_SUCCESS, or, when offline mode is on, from the JSON passed in the "equipmentThresho"
 * extra through setData. Both sources fill mList, which XJDetileAdapter displays and edits. Up to
 * four photos are gathered by ProcessImageUtil into the parallel lists file, bms and photoUris and
 * shown by setImage. startSubmit then either stores an UpData record locally or sends a multipart
 * request through post_file, whose outcome reaches the handler as a Message; a finished submission
 * returns result code 233 with an "isException" extra.
 */
package alrino.org.earhospital.activity.Main.GuZhangBaoXiu;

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
import alrino.org.earhospital.activity.Main.dayWork.adapter.XJDetileAdapter;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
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

public class BaoYangDetileActivity extends AppCompatActivity {

    /**
     * Shows the equipment type name from the loaded data, or "无" when that name is blank.
     */
    private TextView tv_shebei_type;

    /**
     * et_yijian's text is sent as "remarks". et_time and et_name are only displayed: et_time shows
     * today's date, but startSubmit stamps its own "logTime". et_bianhao shows
     * subsystem_equipment_no, or "无" when it is blank.
     */
    private EditText et_name, et_time, et_yijian, et_bianhao;
    private Button btn_smt;
    /**
     * taskId, routeId and equipmentId come from intent extras and go unchanged into the submit
     * payload; equipment_id is also the id that initData asks the server about.
     */
    private String taskId;
    private String equipment_id, route_id;
    /**
     * Set by whichever loader runs, or "" when the name is blank; it is used in the title of
     * offline records.
     */
    private String equipment_type_name;
    /**
     * Raw JSON string from the "equipmentThresho" extra, with top-level "equipmentbase" and
     * "threshold" keys; "" or "[]" is treated as no downloaded data.
     */
    private String equipmentThresho;
    /**
     * Base address from Common; the endpoint paths are appended to it.
     */
    private String url;
    private final int REQUEST_CALL_PHONE = 12;
    /**
     * Message codes for post_file results. SEND_HTTP_ERROR_2 differs from SEND_HTTP_ERROR in that
     * its handler branch re-enables the submit button that startSubmit disabled.
     */
    private final int SAVE_SUCCESS = 164;
    private final int SEND_HTTP_ERROR_2 = 1123;
    /**
     * file, bms and photoUris are kept in step, so index i of each list describes the same photo.
     * Photos are appended to all three in initImageUtil and removed from all three at one index in
     * startDaTu, and post_file pairs file.get(i) with bms.get(i).
     */
    private List<File> file;
    private ArrayList<Bitmap> bms;
    private ArrayList<Uri> photoUris;
    /**
     * Started before each request and stopped by the handler branch that receives the result.
     */
    private CustomProgressDialog progress;
    private String TAG = "Dong";
    /**
     * Built on the thread that constructs the activity, which is the main thread, so OkHttp
     * callbacks running on background threads post Messages here to update views. The branches are
     * separate ifs rather than else-ifs, so a code that matches two of them runs both, in order.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Failure from initData: the message text is logged and shown.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Log.d("Dog", msg.obj.toString());
                Toast.makeText(BaoYangDetileActivity.this.getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();

            }
            // Failure or non-2xx reply from post_file: besides showing the message, this branch
            // restores the enabled look of the submit button.
            if (msg.what == SEND_HTTP_ERROR_2) {
                progress.stopProgressDialog();
                Log.d("Dog", msg.obj.toString());
                Toast.makeText(BaoYangDetileActivity.this.getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();

                btn_smt.setEnabled(true);
                btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                btn_smt.setTextColor(Color.parseColor("#ffffff"));
            }
            // Timeout from initData. It falls back to the intent data through setData only when
            // offline mode is on and that data is present; otherwise it returns after a toast.
            if (msg.what == SEND_HTTP_ERROR_LIXIAN) {
                progress.stopProgressDialog();
                Toast.makeText(BaoYangDetileActivity.this.getApplicationContext(), "请求超时，已转为离线操作", Toast.LENGTH_SHORT).show();
                if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                    Toast.makeText(BaoYangDetileActivity.this.getApplicationContext(), "没有开启离线模式，无法保存数据", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if ("".equals(equipmentThresho) || "[]".equals(equipmentThresho)) {
                        Toast.makeText(BaoYangDetileActivity.this.getApplicationContext(), "无下载数据，请先连接网络下载数据", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        setData();
                    }
                }
            }
            // SEND_HTTP_ERROR_LIXIAN_2 is what post_file posts on a socket timeout. With
            // offline mode on, startSubmit runs again and, since it reads the same setting, takes
            // the local-save branch instead of retrying the upload. Without offline mode the
            // submit button is turned back on.
            if (msg.what == SEND_HTTP_ERROR_LIXIAN_2) {
                progress.stopProgressDialog();
                Toast.makeText(BaoYangDetileActivity.this.getApplicationContext(), "请求超时，已转为离线操作", Toast.LENGTH_SHORT).show();
                if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                    btn_smt.setEnabled(true);
                    btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                    btn_smt.setTextColor(Color.parseColor("#ffffff"));
                    Toast.makeText(BaoYangDetileActivity.this.getApplicationContext(), "没有开启离线模式，无法保存数据", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    startSubmit(2);

                }
            }
            // The reply is decoded with SendUtil.receive before parsing. Status 0 ends the screen
            // with result 233, setting "isException" to 1 when the adapter reports an error and 0
            // otherwise. Any other status restores the button and shows the server's "msg", and
            // the user-verification-failure message also opens LonginActivity. A reply that can't
            // be parsed restores the button as well.
            if (msg.what == SAVE_SUCCESS) {
                Log.d("Dog", msg.obj.toString());
                progress.stopProgressDialog();
                String receive = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject json = new JSONObject(receive);
                    if (json.getInt("status") == 0) {
                        Toast.makeText(BaoYangDetileActivity.this.getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                        boolean hasError = mAdapter.hasError();
                        Intent intent = new Intent();
                        intent.putExtra("isException", hasError ? 1 : 0);
                        setResult(233, intent);
                        finish();
                    } else {
                        btn_smt.setEnabled(true);
                        btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                        btn_smt.setTextColor(Color.parseColor("#ffffff"));
                        Toast.makeText(BaoYangDetileActivity.this.getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(json.getString("msg"))) {
                            //重新登录
                            Intent intent = new Intent(BaoYangDetileActivity.this.getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    btn_smt.setEnabled(true);
                    btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                    btn_smt.setTextColor(Color.parseColor("#ffffff"));
                    Toast.makeText(BaoYangDetileActivity.this.getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                }

            }
            // Matches the same code as the timeout block above, so it runs right after that block
            // whenever the block reaches setData, and it reads msg.obj as a server reply. Status 0
            // finishes the activity without setting a result.
            if (msg.what == SEND_HTTP_ERROR_LIXIAN) {
                Log.d("Dog", msg.obj.toString());
                progress.stopProgressDialog();
                String receive = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject json = new JSONObject(receive);
                    if (json.getInt("status") == 0) {
                        Toast.makeText(BaoYangDetileActivity.this.getApplicationContext(), "已生成报修单，请及时处理！", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(BaoYangDetileActivity.this.getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(json.getString("msg"))) {
                            //重新登录
                            Intent intent = new Intent(BaoYangDetileActivity.this.getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(BaoYangDetileActivity.this.getApplicationContext(), "生成失败！", Toast.LENGTH_SHORT).show();
                }

            }
            // Reply to initData. Parsing is the same as in setData, except that equipmentbase and
            // threshold sit under "data". A non-zero status leaves the list untouched, and a JSON
            // error is only printed.
            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                String receive = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject json = new JSONObject(receive);
                    if (json.getInt("status") == 0) {
                        String data = json.getString("data");
                        JSONObject ob_data = new JSONObject(data);
                        String equipmentbase = ob_data.getString("equipmentbase");
                        JSONObject ob_equipmentbase = new JSONObject(equipmentbase);
                        String equipment_type_name_server = ob_equipmentbase.getString("equipment_type_name");
                        String orNumber = ob_equipmentbase.getString("subsystem_equipment_no");
                        et_bianhao.setText(ObjectUtil.isBlank(orNumber) ? "无" : orNumber);
                        equipment_type_name = ObjectUtil.isBlank(equipment_type_name_server) ? "" : equipment_type_name_server;
                        tv_shebei_type.setText(ObjectUtil.isBlank(equipment_type_name) ? "无" : equipment_type_name);
                        String threshold = ob_data.getString("threshold");
                        JSONArray ob_threshold = new JSONArray(threshold);
                        // Clearing first keeps a repeated load from duplicating rows, and the
                        // adapter gets the same list object back.
                        mList.clear();
                        // Each threshold row becomes a map that the adapter edits in place.
                        // isError starts true, isSelector false and edit_default_value empty,
                        // while the server fields are copied as strings.
                        for (int i = 0; i < ob_threshold.length(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            JSONObject ob = ob_threshold.getJSONObject(i);
                            map.put("isError", true);
                            map.put("isSelector", false);
                            map.put("content", ob.getString("content"));
                            map.put("id", ob.getString("id"));
                            map.put("alarm_describe", ob.getString("alarm_describe"));
                            map.put("name_cn", ob.getString("name_cn"));
                            map.put("threshold_id", ob.getString("threshold_id"));
                            map.put("default_value", ob.getString("default_value"));
                            map.put("sub_type_id", ob.getString("sub_type_id"));
                            map.put("type", ob.getString("type"));
                            map.put("edit_default_value", "");
                            mList.add(map);
                        }


                        mAdapter.setList(mList);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Bound to mList in initUI; startSubmit reads the edited rows back through
     * XJDetileAdapter.getmList().
     */
    private XJDetileAdapter mAdapter;
    private List<Map<String, Object>> mList;


    /**
     * ll_image_1 to ll_image_4 hold the four photo slots, with slot 4 doubling as the add-image
     * button. setImage and the deletion callback show or hide ll_image_5 to ll_image_7 by photo
     * count, and num_image shows the count as "n/4".
     */
    private LinearLayout ll_image_1, ll_image_2, ll_image_3, ll_image_4, ll_image_5, ll_image_6, ll_image_7;
    private ImageView iv_image_1, iv_image_2, iv_image_3, iv_image_4;
    private TextView num_image;

    private final int SEND_HTTP_ERROR = 1;//发送http错误
    private final int SEND_HTTP_SUCCESS = 2;//发送http成功

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_READ_AND_CAMERA = 112341;

    private String imgFileName;
    private ProcessImageUtil mImageUtil;
    private File xiangJiFile;
    private Uri photoUri;
    private String cameraPath;
    /**
     * Timeout codes: SEND_HTTP_ERROR_LIXIAN comes from initData, and SEND_HTTP_ERROR_LIXIAN_2
     * comes from post_file.
     */
    private final int SEND_HTTP_ERROR_LIXIAN = 15;//发送http错误
    private final int SEND_HTTP_ERROR_LIXIAN_2 = 16;//发送http错误


    /**
     * Reads the extras, then builds the views and the image helper before loading data, because
     * setData and the handler write into mList, mAdapter and the text views. A "state" of 0 shows
     * the submit button and the user name stored in settings; any other value hides the button and
     * shows "未知". Data then comes from the intent when offline mode is on, from the server when a
     * network is connected, and otherwise a toast is all that happens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_yang_detile);
        taskId = getIntent().getStringExtra("taskId");
        route_id = getIntent().getStringExtra("routeId");
        int state = getIntent().getIntExtra("state", 0);
        equipment_id = getIntent().getStringExtra("equipmentId");
        equipmentThresho = getIntent().getStringExtra("equipmentThresho");
        progress = CustomProgressDialog.createDialog(this);
        url = new Common().getRequstUrl();
        initUI();
        initImageUtil();
        if (state == 0) {
            btn_smt.setVisibility(View.VISIBLE);
            et_name.setText(MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU, "无"));
        } else {
            btn_smt.setVisibility(View.GONE);
            et_name.setText("未知");
        }
        if (MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
            if ("".equals(equipmentThresho) || "[]".equals(equipmentThresho)) {
                //没下载数据
                Toast.makeText(BaoYangDetileActivity.this, "暂无网络，并无下载数据，请先连接网络下载数据", Toast.LENGTH_SHORT).show();
            } else {
                setData();
            }
        } else {
            if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                initData();
            } else {
                Toast.makeText(BaoYangDetileActivity.this, "暂无网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Both success callbacks append the new photo to file, photoUris and bms, update the "n/4"
     * counter, and call setImage with the new count as the slot to fill, so the third photo lands
     * in slot 3. One callback gets only a File and builds a content Uri for it through
     * FileProvider, using the authority "<package>.fileImageProvider". The other gets the Uri and
     * decodes the bitmap from it. A failure is only logged.
     */
    private void initImageUtil() {
        mImageUtil = new ProcessImageUtil(this);
        mImageUtil.setImageResultCallback(new ImageResultCallback() {
            @Override
            public void onSuccess(File file) {
                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                bms.add(bm);
                Uri data = FileProvider.getUriForFile(BaoYangDetileActivity.this, getPackageName() + ".fileImageProvider", file);
                num_image.setText(bms.size() + "/4");
                BaoYangDetileActivity.this.file.add(file);
                photoUris.add(data);
                setImage(data, photoUris.size());
            }

            @Override
            public void onSuccess(File file, Uri data) {
                BaoYangDetileActivity.this.file.add(file);
                photoUris.add(data);
                Bitmap bm = ObjectUtil.getBitmapFromUri(BaoYangDetileActivity.this, data);
                bms.add(bm);
                num_image.setText(bms.size() + "/4");
                setImage(data, photoUris.size());

            }

            @Override
            public void onFailure() {
                Log.e("ddd", "onFailure");
            }

            @Override
            public void beforeCamera() {

            }
        });
    }

    /**
     * Offline loader: parses equipmentThresho and fills the equipment fields and mList the same
     * way the SEND_HTTP_SUCCESS branch does. equipmentbase and threshold are read with getString
     * and parsed again, which org.json allows whether they are nested JSON or JSON text. Any
     * exception is printed; rows added before the failure stay in mList, but notifyDataSetChanged
     * is not reached.
     */
    private void setData() {
        try {
            JSONObject json = new JSONObject(equipmentThresho);
            String equipmentbase = json.getString("equipmentbase");
            JSONObject ob_equipmentbase = new JSONObject(equipmentbase);
            String equipment_type_name_server = ob_equipmentbase.getString("equipment_type_name");
            String orNumber = ob_equipmentbase.getString("subsystem_equipment_no");
            et_bianhao.setText(ObjectUtil.isBlank(orNumber) ? "无" : orNumber);
            equipment_type_name = ObjectUtil.isBlank(equipment_type_name_server) ? "" : equipment_type_name_server;
            tv_shebei_type.setText(ObjectUtil.isBlank(equipment_type_name) ? "无" : equipment_type_name);
            String threshold = json.getString("threshold");
            JSONArray ob_threshold = new JSONArray(threshold);
            mList.clear();
            for (int i = 0; i < ob_threshold.length(); i++) {
                Map<String, Object> map = new HashMap<>();
                JSONObject ob = ob_threshold.getJSONObject(i);
                map.put("isError", true);
                map.put("isSelector", false);
                map.put("content", ob.getString("content"));
                map.put("id", ob.getString("id"));
                map.put("alarm_describe", ob.getString("alarm_describe"));
                map.put("name_cn", ob.getString("name_cn"));
                map.put("threshold_id", ob.getString("threshold_id"));
                map.put("default_value", ob.getString("default_value"));
                map.put("sub_type_id", ob.getString("sub_type_id"));
                map.put("type", ob.getString("type"));
                map.put("edit_default_value", "");
                mList.add(map);
            }


            mAdapter.setList(mList);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for this equipment's check items. Both the {"id": equipment_id} payload and
     * the token go through SendUtil.send, and a missing token is sent as encoded "无". A socket
     * timeout is reported as SEND_HTTP_ERROR_LIXIAN so the handler can fall back to offline data. Any
     * other I/O error becomes SEND_HTTP_ERROR.
     */
    private void initData() {
        progress.startProgressDialog();
        final Map<String, String> map = new HashMap<>();
        Map<String, String> map1 = new HashMap<>();
        map1.put("id", equipment_id);
        JSONObject json = new JSONObject(map1);
        String parames = SendUtil.send(json.toString());
        map.put("data", parames);
        map.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        // The callback runs off the main thread, so each outcome is handed to the handler as a
        // Message instead of touching views directly.
        OkHttp3Utils.doSynPost(url + "tblTask/getEquipmentThresholdById", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.d("Dong", "IOException:" + call.request().body().toString());
                e.printStackTrace();
                if (e instanceof SocketTimeoutException) {
                    e.printStackTrace();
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
                // A 2xx reply passes the raw body on as SEND_HTTP_SUCCESS. Any other status
                // becomes SEND_HTTP_ERROR with Common.REQUST_ERROR, and the response is closed
                // because its body is not read.
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = json;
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
     * Creates the three photo lists and mList before anything can add to them, binds the adapter
     * to the list view, and fills et_time with today's date as yyyy-MM-dd.
     */
    private void initUI() {
        file = new ArrayList<>();
        bms = new ArrayList<>();
        photoUris = new ArrayList<>();
        tv_shebei_type = findViewById(R.id.tv_shebei_type);
        MyListView ls_content = findViewById(R.id.ls_content);
        et_name = findViewById(R.id.et_name);
        et_time = findViewById(R.id.et_time);
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        et_time.setText(dateFormat.format(date));
        btn_smt = findViewById(R.id.btn_smt);
        et_yijian = findViewById(R.id.et_yijian);
        et_bianhao = findViewById(R.id.et_bianhao);


        mList = new ArrayList<>();

        mAdapter = new XJDetileAdapter(BaoYangDetileActivity.this, mList);
        ls_content.setAdapter(mAdapter);
        num_image = findViewById(R.id.num_image);

        ll_image_1 = findViewById(R.id.ll_image_1);
        iv_image_1 = findViewById(R.id.iv_image_1);
        ll_image_2 = findViewById(R.id.ll_image_2);
        iv_image_2 = findViewById(R.id.iv_image_2);
        ll_image_3 = findViewById(R.id.ll_image_3);
        iv_image_3 = findViewById(R.id.iv_image_3);
        ll_image_4 = findViewById(R.id.ll_image_4);
        iv_image_4 = findViewById(R.id.iv_image_4);
        ll_image_5 = findViewById(R.id.ll_image_5);
        ll_image_6 = findViewById(R.id.ll_image_6);
        ll_image_7 = findViewById(R.id.ll_image_7);
    }


    /**
     * Dispatches by view id: submit, back, and the fourth image slot, which opens the photo
     * chooser after the permission check.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_smt:
                startSubmit(1);//submit

                break;
            case R.id.imgBack:
                finish();
                break;
            case R.id.iv_image_4:
                checkStoragePermission();
                break;
        }

    }


    /**
     * Builds the save payload and either stores it offline or uploads it. The argument is not
     * read: the button passes 1 and the timeout fallback passes 2, and the path is chosen by the
     * offline setting alone. That is why a retry after a timeout, with offline mode on, saves
     * locally.
     */
    private void startSubmit(int id) {
        Map<String, String> map = new HashMap<>();
        map.put("taskId", taskId);
        map.put("routeId", route_id);
        map.put("equipmentId", equipment_id);
        map.put("remarks", "" + et_yijian.getText().toString());
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        map.put("logTime", format.format(new Date()));
        JSONObject parames = new JSONObject(map);
        JSONArray jsonArray = new JSONArray();
        try {
            // Every row must have a non-blank default_value, or a toast is shown and nothing is
            // saved or sent. Each row yields {"target_name": name_cn, "target_result": value},
            // where value is edit_default_value for "chart" rows and default_value otherwise. For
            // example, a chart row with edit_default_value "5" gives target_result "5", whatever
            // its default_value. The array goes in as a JSON string under "threshols".
            List<Map<String, Object>> list = XJDetileAdapter.getmList();
            for (int i = 0; i < list.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                Map<String, Object> map1 = list.get(i);
                jsonObject.put("target_name", map1.get("name_cn") + "");
                if (ObjectUtil.isBlank(map1.get("default_value") + "")) {
                    Toast.makeText(this, "请输入完整的保养结果后提交！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("chart".equals(map1.get("type") + "")) {
                    //如果是折线图
                    jsonObject.put("target_result", map1.get("edit_default_value") + "");
                } else {
                    jsonObject.put("target_result", map1.get("default_value") + "");
                }
                jsonArray.put(jsonObject);
            }
            parames.put("threshols", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole payload and the token are each passed through SendUtil.send, and the encoded
        // payload becomes the "data" form field.
        String json = parames.toString();
        String json1 = SendUtil.send(json);
        Map<String, String> map2 = new HashMap<>();
        map2.put("data", json1);
        String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        map2.put("token", token);
        // Offline: stores an UpData record holding the encoded payload, the adapter's error flag,
        // state "0", the absolute photo paths, a title, the current time in milliseconds and the
        // save URL. It then finishes with the same 233 result as an online success.
        if (MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
            //允许离线
            UpData upData = new UpData();
            upData.setParames(json1);
            boolean hasError = mAdapter.hasError();
            upData.setError(hasError);
            upData.setState("0");
            List<String> imgList = new ArrayList<>();
            for (File f : file) {
                imgList.add(f.getAbsolutePath());
            }
            upData.setFiles(imgList);
            upData.setTitle("保养任务:" + equipment_type_name);
            upData.setUpdataTime(System.currentTimeMillis() + "");
            upData.setUrl(url + "tblTask/saveEquipmentThreshol");
            UpDataUtil.setJSON(upData);
            Toast.makeText(this, "暂无网络，已保存至本地，请及时上传数据", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("isException", hasError ? 1 : 0);
            setResult(233, intent);
            finish();
        } else {
            //不允许离线
            if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                // Greys out and disables the button so a second tap can't submit again while the
                // upload runs; the handler re-enables it on failure. The token travels both in the
                // query string and as a form field.
                progress.startProgressDialog();
                btn_smt.setBackgroundResource(R.drawable.e3_content);
                btn_smt.setEnabled(false);
                btn_smt.setTextColor(Color.parseColor("#909090"));
                post_file(url + "tblTask/saveEquipmentThreshol?token=" + token, map2, file, bms);
            } else {
                Toast.makeText(this, "暂无网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
            }
        }


    }


    /**
     * Sends a multipart POST asynchronously on a new OkHttpClient. Each entry of file becomes an
     * "imgs" part named after the file, but its bytes come from the compressed bitmap at the same
     * index in bLFiles, so bLFiles must be at least as long as file. The map entries follow as
     * plain form fields, and results reach the handler as SAVE_SUCCESS, SEND_HTTP_ERROR_2 or
     * SEND_HTTP_ERROR_LIXIAN_2.
     */
    protected void post_file(String url, Map<String, String> map, List<File> file, List<Bitmap> bLFiles) {
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (file != null) {
            for (int i = 0; i < file.size(); i++) {

                byte[] btp = ReadImgToBinary2.getButyArray(ObjectUtil.getYaSuo(bLFiles.get(i)));
                RequestBody fileBody = RequestBody.create(
                        MediaType.parse("image/*"), btp);

                builder.addFormDataPart("imgs", file.get(i).getName(), fileBody);
            }
        }


        if (map != null) {
            for (Map.Entry<String, String> entity : map.entrySet()) {
                builder.addFormDataPart(
                        String.valueOf(entity.getKey()),
                        String.valueOf(entity.getValue()));
            }
        }


        // 请求对象创建
        RequestBody requestBody = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // 创建请求队列
        Call call = client.newCall(request);
        // 异步调用
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A timeout maps to SEND_HTTP_ERROR_LIXIAN_2, which may save the data offline. Any other
                // failure, or a non-2xx reply, maps to SEND_HTTP_ERROR_2.
                if (e instanceof SocketTimeoutException) {
                    e.printStackTrace();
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
                e.printStackTrace();

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {


                // A 2xx body is handed over as SAVE_SUCCESS, and the handler decodes it and checks
                // "status".
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = SAVE_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR_2;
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
     * Only WRITE_EXTERNAL_STORAGE is checked. When it is denied, camera, read and write are all
     * requested together, and the chooser waits for onRequestPermissionsResult. The chooser passes
     * the chosen string resource id as position, so it is compared with R.string.camera; anything
     * else opens the album.
     */
    private void checkStoragePermission() {
        int permission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_READ_AND_CAMERA);
        } else {
            DialogUitl.showStringArrayDialog(this, new Integer[]{R.string.camera, R.string.alumb}, new DialogUitl.StringArrayDialogCallback() {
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
     * Shows the same camera/album chooser only if no requested permission came back denied. An
     * empty grantResults array, as when the request is cancelled, leaves allSuccess true and also
     * shows the chooser.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_READ_AND_CAMERA) {
            boolean allSuccess = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    allSuccess = false;
                    break;
                }
            }

            if (allSuccess) {
                DialogUitl.showStringArrayDialog(this, new Integer[]{R.string.camera, R.string.alumb}, new DialogUitl.StringArrayDialogCallback() {
                    @Override
                    public void onItemClick(String str, int position) {
                        if (position == R.string.camera) {
                            mImageUtil.getImageByCamera();
                        } else {
                            mImageUtil.getImageByAlumb();
                        }
                    }
                });
            } else {
                Toast.makeText(this, "why ??????", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 设置图片
     */

    private void setImage(Uri data, int size) {

        // size is the slot to fill, 1 to 4: the photo count after an add, or the slot of each
        // photo when redrawn after a deletion. Slot size gets the image, and every slot up to it
        // gets a fresh preview listener carrying its current index. Any value outside 1 to 4
        // changes no slot.
        switch (size) {
            case 1:
                iv_image_1.setBackgroundColor(Color.parseColor("#FFFFFF"));
                iv_image_1.setImageURI(data);
                startDaTu(iv_image_1, photoUris.get(0) + "", 0);
                ll_image_1.setVisibility(View.VISIBLE);
                ll_image_2.setVisibility(View.GONE);
                ll_image_3.setVisibility(View.GONE);
                ll_image_4.setVisibility(View.VISIBLE);


                ll_image_5.setVisibility(View.VISIBLE);
                ll_image_6.setVisibility(View.VISIBLE);
                ll_image_7.setVisibility(View.GONE);
                break;
            case 2:
                iv_image_2.setBackgroundColor(Color.parseColor("#FFFFFF"));

                iv_image_2.setImageURI(data);
                startDaTu(iv_image_1, photoUris.get(0) + "", 0);
                startDaTu(iv_image_2, photoUris.get(1) + "", 1);
                ll_image_1.setVisibility(View.VISIBLE);
                ll_image_2.setVisibility(View.VISIBLE);
                ll_image_3.setVisibility(View.GONE);
                ll_image_4.setVisibility(View.VISIBLE);


                ll_image_5.setVisibility(View.VISIBLE);
                ll_image_6.setVisibility(View.GONE);
                ll_image_7.setVisibility(View.GONE);
                break;
            case 3:
                iv_image_3.setBackgroundColor(Color.parseColor("#FFFFFF"));
                iv_image_3.setImageURI(data);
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
                break;
            case 4:
                iv_image_4.setBackgroundColor(Color.parseColor("#FFFFFF"));
                iv_image_4.setImageURI(data);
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

                break;

            default:
                break;
        }
        // With fewer than four files, slot 4 goes back to the add-image picture and a listener
        // that starts the permission check, replacing any preview listener set above. For example,
        // deleting one of four photos redraws slots 1 to 3, and each of those calls resets slot 4
        // to the add button. With four files, slot 4 keeps the photo and its preview listener, so
        // no further photo can be added.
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
     * Attaches a preview click to one thumbnail. The click opens PictureDisplayActivity with the
     * clicked URI, its index, permission to delete and the full URI list. It goes through
     * mImageUtil so the result comes back to the callback below. index is fixed when the listener
     * is made, which is why every slot is redrawn after a deletion.
     */
    private void startDaTu(ImageView iv_image, String imgUrl, int index) {
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("img_url", imgUrl);
                intent.putExtra("index", index);
                intent.putExtra("isCanDelete", true);
                try {
                    ArrayList<String> uris = new ArrayList<>();
                    for (Uri u : photoUris) {
                        uris.add(u + "");
                    }
                    intent.putStringArrayListExtra("uris", uris);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mImageUtil.startActivityForResult(intent, new ActivityResultCallback() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // A returned intent means a photo was deleted. Its "index" extra, or 0
                        // when absent, is removed from bms, photoUris and file alike so the three
                        // lists stay aligned.
                        if (intent != null) {
                            int index = intent.getIntExtra("index", 0);
                            bms.remove(index);
                            num_image.setText(bms.size() + "/4");
                            photoUris.remove(index);
                            file.remove(index);
                            // With no photos left, the three photo slots are hidden and slot 4
                            // shows only the add-image picture. It keeps the add listener it got
                            // from setImage, since there were fewer than four files, and the
                            // redraw loop below does nothing. For example, deleting index 1 from
                            // [a,b,c] leaves [a,c]; then setImage(a,1) and setImage(c,2) run, and
                            // case 2 hides slot 3.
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
                            // Redraws each remaining photo into its own slot, so the thumbnails get
                            // listeners carrying their shifted indexes.
                            for (int i = 0; i < photoUris.size(); i++) {

                                setImage(photoUris.get(i), i + 1);
                            }
                        }
                    }
                });
            }
        });
    }


}
