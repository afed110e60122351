/*
 * Shows one repair task and lets the user record its outcome, either completed (a fault analysis
 * plus up to four photos) or not completed (a reason). onCreate loads the task in one of three
 * ways: straight from the server through initData, first through startWork and then initData when
 * check_state is 0 or 9, or from the equipmentThresho intent extra when offline mode is on.
 * Network callbacks post Messages to the handler, and the handler does all view updates and
 * decides what happens next, including a fallback to offline storage on timeouts. Photos for the
 * completion dialog are kept in three parallel lists, file, bms and photoUris, which are added to,
 * removed from and cleared together. When offline mode is on, submissions are stored through
 * UpDataUtil for later upload instead of being sent, and finishAc returns result code 2000 or 2001
 * to the caller.
 */
package alrino.org.earhospital.activity.Main.WeiXiuWorking;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.facebook.drawee.view.SimpleDraweeView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.ziliao.ZiLiaoConfirmActivity;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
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

/**
 * 等待维修
 */
public class WiteWorkVC extends AppCompatActivity {
    /**
     * url is the API base that every endpoint path is appended to; imageUrl is put in front of
     * each image name from the task's img_url field in setData.
     */
    private String url, imageUrl;
    private View ll_type,ll_imaegs,ll_no_image;
    private TextView tv_shebei_type;
    private EditText et_bianhao, et_time, et_content, et_baoxiuren;
    private TextView  et_phone;
    private String equipment_type_name;
    /**
     * ll_image_1 to ll_image_7 belong to the completion dialog's layout. They stay null until
     * showCustomAlertDialogSuccess binds them, and setImage(Uri, int) and the viewer callbacks
     * write to them.
     */
    private LinearLayout ll_data, ll_no_data, ll_image_1, ll_image_2, ll_image_3, ll_image_4, ll_image_5, ll_image_6, ll_image_7, ll_btns;
    /**
     * iv_image_1 to iv_image_4 are the dialog's photo tiles, and iv_image_4 doubles as the
     * add-photo button while fewer than four photos are held. iv_can_see is shown instead of the
     * action buttons when the task's check_state does not allow actions.
     */
    private ImageView iv_image_1, iv_image_2, iv_image_3, iv_image_4, iv_can_see;
    /**
     * Tiles for the reporter's images that come with the task from the server, filled by
     * setImage(String[]).
     */
    private SimpleDraweeView iv_1, iv_2, iv_3, iv_4;

    private ProcessImageUtil mImageUtil;
    private Uri photoUri;
    private String contetnString;
    private Intent mIntent;
    private File xiangJiFile;
    private String cameraPath;
    private String imgFileName;
    /**
     * file, bms and photoUris are parallel: entry i of each describes the same photo. post_file
     * pairs files.get(i) with bms.get(i), so any change to one list must be made to all three at
     * the same index.
     */
    private List<File> file;
    private CustomProgressDialog progress;
    /**
     * The values from here to START_WORK_SUCCESS are the Message.what codes that the handler tests
     * one by one, so they must stay distinct from each other.
     */
    private final int SAVE_DATA_ERROR = 18;
    private final int REQUEST_CALL_PHONE = 12;
    private final int SAVE_SUCCESS = 17;
    /**
     * SEND_HTTP_ERROR_LIXIAN marks a timeout while loading the task; SEND_HTTP_ERROR_LIXIAN_2
     * marks a timeout while submitting a result.
     */
    private final int SEND_HTTP_ERROR_LIXIAN = 15;
    private final int SEND_HTTP_ERROR_LIXIAN_2 = 16;
    private final String TAG = "DONG";

    private ArrayList<Bitmap> bms;
    private ArrayList<Uri> photoUris;

    private int index;
    /**
     * Full URLs of the reporter's images, assigned in setImage(String[]); onClick indexes into it
     * for iv_1 to iv_4.
     */
    private String[] images;
    private final int SEND_HTTP_ERROR = 1;
    private final int SEND_HTTP_SUCCESS = 2;
    private final int SAVE_DATA_SUCCESS = 4;
    private final int START_WORK_SUCCESS = 56;
    private AlertDialog alertDialog;

    //读取存储与相机权限请求码
    private final static int PERMISSION_READ_AND_CAMERA = 85410;

    /**
     * tokenAES is the stored login token passed through SendUtil.send, or a fixed fallback text
     * when none is stored. It is sent as the token form field, and post_file also gets it in the
     * query string. mId is the taskId intent extra used as id in every payload.
     */
    private String tokenAES, mId;
    /**
     * Created with the no-argument constructor while the activity is being built, so handleMessage
     * runs on the main looper. The network callbacks only build Messages and leave all view work
     * to this handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A load or start request failed with something other than a timeout: the progress
            // dialog stops, the no-data view is shown, and msg.obj holds the text for the toast.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                ll_no_data.setVisibility(View.VISIBLE);
                ll_data.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
            }
            //提交数据成功
            if (msg.what == SAVE_SUCCESS) {
                progress.stopProgressDialog();
                alertDialog.dismiss();
            }
            //提交数据失败
            if (msg.what == SAVE_DATA_ERROR) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
            }

            // A submission timed out in post_file or saveData. type was set in onClick (1 from
            // btn_success, 2 from btn_weiwancheng) and chooses which payload is rebuilt.
            // contetnString still holds the text the user entered in the dialog.
            if (msg.what ==SEND_HTTP_ERROR_LIXIAN_2){
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "请求超时，已转为离线操作", Toast.LENGTH_SHORT).show();
                if (MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                    if (type==1) {
                        CreateOrder();
                    }else {
                        // Rebuilds the same encoded payload (unfinishedCause and id) that the
                        // submit path sends, so the stored record matches what the server would
                        // have received.
                        Map<String, String> paramesmalp = new HashMap<>();
                        paramesmalp.put("unfinishedCause", contetnString);
                        paramesmalp.put("id", mId);
                        String param = new JSONObject(paramesmalp).toString();
                        param = SendUtil.send(param);

                        Map<String, String> map = new HashMap<>();
                        map.put("data", param);
                        map.put("token", tokenAES);
                        if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                            if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                                post_file(url + "tblTask/repairTaskComplete?token=" + tokenAES, map, file, bms);
                            } else {
                                Toast.makeText(getApplicationContext(), "暂未知网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The stored record holds the encoded payload, the absolute paths of
                            // the photos in file, state "0", a title ending in the equipment name,
                            // the current time in milliseconds, and the endpoint without a token.
                            // UpDataUtil.setJSON persists it, and finishAc(2) then returns result
                            // 2001.
                            UpData upData = new UpData();
                            upData.setParames(param);//参数
                            upData.setState("0");//未上传
                            List<String> listpa = new ArrayList<>();
                            for (File item : file){
                                listpa.add(item.getAbsolutePath());
                            }
                            upData.setFiles(listpa);
                            upData.setTitle("维修任务:" + equipment_type_name);
                            upData.setUpdataTime("" + System.currentTimeMillis());
                            upData.setUrl(url + "tblTask/repairTaskComplete");
                            UpDataUtil.setJSON(upData);
                            Toast.makeText(getApplicationContext(), "暂未知网络，已保存至本地，请及时上传数据", Toast.LENGTH_SHORT).show();
                            finishAc(2);
                        }
                    }
                }else {
                    Toast.makeText(getApplicationContext(), "没有开启离线模式，未知法保存数据", Toast.LENGTH_SHORT).show();
                }
            }

            //请求超时
            if (msg.what ==SEND_HTTP_ERROR_LIXIAN){
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "请求超时，已转为离线操作", Toast.LENGTH_SHORT).show();
                if (MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                    if ("".equals(equipmentThresho) || "[]".equals(equipmentThresho)){
                        Toast.makeText(getApplicationContext(), "未知下载数据，请先连接网络下载数据", Toast.LENGTH_SHORT).show();
                    }else {
                        setData();
                    }
                }else {
                    Toast.makeText(getApplicationContext(), "没有开启离线模式，未知法保存数据", Toast.LENGTH_SHORT).show();
                }
            }
            // Answer to a submission: the body is decoded with SendUtil.receive and parsed. Status
            // 0 means accepted and finishes with result 2000. Any other status shows the server's
            // msg and, for the login-failure message, opens LonginActivity; the screen stays open
            // in that case.
            if (msg.what==SAVE_DATA_SUCCESS){//类型  [http] 提交数据反馈
                progress.stopProgressDialog();
                String recevie = msg.obj.toString();
                recevie = SendUtil.receive(recevie);
                try {
                    JSONObject jsonObject = new JSONObject(recevie);
                    if (jsonObject.getInt("status") == 0) {
                        //提交成功
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        finishAc(1);
                    }else{
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // The server reports an expired or invalid login only through this exact
                        // msg text, so this comparison is what sends the user to log in again.
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Answer to startWork. A non-zero status is reported, but initData runs in every case
            // where parsing succeeds. The progress dialog is not stopped here because the load
            // that follows stops it when its own result arrives.
            if (msg.what==START_WORK_SUCCESS){//开始维修反馈
                String recevie = msg.obj.toString();
                recevie = SendUtil.receive(recevie);
                try {
                    JSONObject jsonObject = new JSONObject(recevie);
                    if (jsonObject.getInt("status") != 0) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Task data arrived. The body is decoded and its data field holds a JSON array, of
            // which only the first element is used.
            if (msg.what == SEND_HTTP_SUCCESS) {//返回数据
                progress.stopProgressDialog();
                String recevie = msg.obj.toString();
                recevie = SendUtil.receive(recevie);
                try {
                    JSONObject jsonObject = new JSONObject(recevie);
                    //请求数据成功
                    if (jsonObject.getInt("status") == 0) {
                        String json = jsonObject.getString("data");
                         JSONArray jsonArray = new JSONArray(json);

                        // An empty array means there is no task to show, so the no-data view stays
                        // and nothing else is filled in.
                        if (jsonArray.length() <= 0) {
                            ll_no_data.setVisibility(View.VISIBLE);
                            ll_data.setVisibility(View.GONE);
                            return;
                        }else {
                            ll_no_data.setVisibility(View.GONE);
                            ll_data.setVisibility(View.VISIBLE);

                            Map<String, Object> map = new HashMap<>();

                            JSONObject item = jsonArray.getJSONObject(0);
                            Iterator<String> iterator = item.keys();
                            // Each key is copied with getString, which turns numbers and booleans
                            // into their text form, so setData(Map) only ever receives strings.
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                map.put(key, item.getString(key));
                            }

                            setData(map);
                            mCheckState = item.getString("check_state");
                            // check_state values 0, 1 and 9 show the complete and not-complete
                            // buttons; every other value hides them and shows iv_can_see instead.
                            if ("0".equals(mCheckState) || "1".equals(mCheckState) || "9".equals(mCheckState)) {
                                ll_btns.setVisibility(View.VISIBLE);
                                iv_can_see.setVisibility(View.GONE);
                            } else {
                                ll_btns.setVisibility(View.GONE);
                                iv_can_see.setVisibility(View.VISIBLE);
                            }

                        }
                    }else{
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
     * Offline version of the SEND_HTTP_SUCCESS branch. It parses the equipmentThresho extra as the
     * bare array, with no SendUtil decoding and no status wrapper, and then applies the same
     * first-element and check_state rules. Any parse error is printed and the views keep whatever
     * state they had.
     */
    private void setData() {
        try {
            JSONArray jsonArray = new JSONArray(equipmentThresho);
            if (jsonArray.length() <= 0) {
                ll_no_data.setVisibility(View.VISIBLE);
                ll_data.setVisibility(View.GONE);
                return;
            }
            ll_no_data.setVisibility(View.GONE);
            ll_data.setVisibility(View.VISIBLE);
            Map<String, Object> map = new HashMap<>();
            JSONObject item = jsonArray.getJSONObject(0);
            Iterator<String> iterator = item.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, item.getString(key));
            }

            setData(map);
            mCheckState = item.getString("check_state");
            if ("0".equals(mCheckState) || "1".equals(mCheckState) || "9".equals(mCheckState)) {
                ll_btns.setVisibility(View.VISIBLE);
                iv_can_see.setVisibility(View.GONE);
            } else {
                ll_btns.setVisibility(View.GONE);
                iv_can_see.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wite_work_vc);

        Common common = new Common();
        url = common.getRequstUrl();
        imageUrl = common.getImageRequstUrl();
        mId = getIntent().getStringExtra("taskId");
        // The token is encoded once here and reused by every request made from this screen.
        tokenAES = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "未知"));
        file = new ArrayList<>();
        bms = new ArrayList<>();
        photoUris = new ArrayList<>();
        equipmentThresho =getIntent().getStringExtra("equipmentThresho");
        source =getIntent().getStringExtra("source");
        progress = CustomProgressDialog.createDialog(this);
        mImageUtil = new ProcessImageUtil(this);
        // Both onSuccess forms append to file, photoUris and bms and then call setImage with the
        // new photoUris size. For example, the second photo gives a size of 2, so tile 2 is
        // filled.
        mImageUtil.setImageResultCallback(new ImageResultCallback() {
            @Override
            public void onSuccess(File file) {
                bms.add(BitmapFactory.decodeFile(file.getAbsolutePath()));
                // The content URI is built through FileProvider with the authority package name +
                // ".fileImageProvider", which has to match a provider declared under that
                // authority.
                Uri uri = FileProvider.getUriForFile(WiteWorkVC.this, getPackageName() + ".fileImageProvider", file);
                WiteWorkVC.this.file.add(file);
                photoUris.add(uri);
                setImage(uri, photoUris.size());
            }


            @Override
            public void onSuccess(File file, Uri uri) {
                WiteWorkVC.this.file.add(file);
                photoUris.add(uri);
                Bitmap bitmap = ObjectUtil.getBitmapFromUri(WiteWorkVC.this,uri);
                bms.add(bitmap);
                setImage(uri, photoUris.size());
            }

            @Override
            public void onFailure() {
                Log.e("ddd","onFailure");
            }


            @Override
            public void beforeCamera() {

            }
        });
        initUI();
        // A source of "tongji" skips the offline and start-work checks: the task is always loaded
        // from the server with method=tongji, and the equipment-type row is hidden.
        if ("tongji".equals(source)){
            initData();
            ll_type.setVisibility(View.GONE);
        }else {
            ll_type.setVisibility(View.VISIBLE);
            //判断离线模式是否开启了
            if (MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                if (!"".equals(equipmentThresho) && !"[]".equals(equipmentThresho)) {
                    setData();
                } else {
                    Toast.makeText(this, "下载数据为空", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                    // When the caller passes check_state 0 or 9, the task is marked started on the
                    // server first, and START_WORK_SUCCESS then loads it. Other states, or no
                    // check_state extra, load it directly.
                    if (getIntent().hasExtra("check_state")) {
                        mCheckState = getIntent().getStringExtra("check_state");
                        if ("0".equals(mCheckState) || "9".equals(mCheckState)) {
                            startWork();
                        } else {
                            initData();
                        }
                    } else {
                        initData();
                    }
                }else {
                    Toast.makeText(this, "暂未知网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Binds the main screen's views. The no-data view starts visible and the data view hidden
     * until a load fills them in.
     */
    private void initUI() {
        ll_type = findViewById(R.id.ll_type);
        tv_shebei_type = findViewById(R.id.tv_shebei_type);

        et_bianhao = findViewById(R.id.et_bianhao);
        et_time = findViewById(R.id.et_time);

        et_content = findViewById(R.id.et_content);
        et_baoxiuren = findViewById(R.id.et_baoxiuren);
        et_phone =  findViewById(R.id.et_phone);
        iv_can_see = findViewById(R.id.iv_can_see);
        ll_btns = findViewById(R.id.ll_btns);
        ll_no_image = findViewById(R.id.ll_no_image);
        ll_imaegs = findViewById(R.id.ll_imaegs);

        ll_no_data = findViewById(R.id.ll_no_data);
        ll_data = findViewById(R.id.ll_data);
        ll_data.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.VISIBLE);

        iv_1 = findViewById(R.id.iv_1);
        iv_2 = findViewById(R.id.iv_2);
        iv_3 = findViewById(R.id.iv_3);
        iv_4 = findViewById(R.id.iv_4);
    }

    /**
     * mCheckState comes from the intent or from the loaded record; source and equipmentThresho
     * come from intent extras.
     */
    private String mCheckState, source;
    private String equipmentThresho;
    /**
     * type is 0 until a submit button is pressed, then 1 for completed or 2 for not completed. It
     * is returned to the caller in finishAc and read by the submission-timeout branch.
     */
    private int type;
    /**
     * 开始维修
     */
    private void startWork() {
        // Posts the encoded {"id"} to repairTaskStart. A 2xx body goes to START_WORK_SUCCESS.
        // Every failure, timeouts included, goes to SEND_HTTP_ERROR, so there is no offline
        // fallback at this step.
        progress.startProgressDialog();
        Map<String, String> paramesmalp = new HashMap<>();
        paramesmalp.put("id", mId);
        String param = new JSONObject(paramesmalp).toString();
        param = SendUtil.send(param);
        Map<String, String> map = new HashMap<>();
        map.put("data", param);
        map.put("token", tokenAES);
        OkHttp3Utils.doSynPost(url + "tblTask/repairTaskStart", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = "请求网络错误，请重试！";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String recevie = response.body().string();
                    Message message = new Message();
                    message.what = START_WORK_SUCCESS;
                    message.obj = recevie;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    response.body().close();
                    handler.sendMessage(message);
                }
            }
        });
    }

    //开始获取数据 在线
    private void initData() {
        // Requests the task by id with type "2", and adds method "tongji" when opened from
        // statistics. The JSON is encoded with SendUtil.send and sent as the data field together
        // with the token.
        progress.startProgressDialog();
        Map<String, String> paramesmalp = new HashMap<>();
        paramesmalp.put("type", "2");
        if ("tongji".equals(source)){
            paramesmalp.put("method", "tongji");
        }
        paramesmalp.put("id", mId);
        String param = new JSONObject(paramesmalp).toString();
        param = SendUtil.send(param);//参数加密
        Map<String, String> map = new HashMap<>();
        map.put("data", param);
        map.put("token", tokenAES);
        OkHttp3Utils.doSynPost(url + "tblTask/getTaskById", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                // Timeouts are kept apart from other IOExceptions so that the handler can fall
                // back to the cached equipmentThresho data; any other failure only shows the
                // no-data view.
                if (e instanceof SocketTimeoutException) {//判断超时异常
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR_LIXIAN;
                    message.obj = "";
                    handler.sendMessage(message);

                }else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误错误，请重试！";
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String recevie = response.body().string();
                    Message message = new Message();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = recevie;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    response.body().close();
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 点击事件
     *
     * @param v
     */
    public void onClick(View v) {
        // Dispatches by view id. The two submit buttons record type before opening their dialogs,
        // so that finishAc and the timeout branch know which outcome was chosen.
        switch (v.getId()) {
            case R.id.imgBack:
                finishAc(1);
                break;
            case R.id.btn_success:
                type = 1;
                showCustomAlertDialogSuccess();
                break;
            case R.id.btn_cialiao:
                mIntent = new Intent(this, ZiLiaoConfirmActivity.class);
                startActivity(mIntent);
                break;

            case R.id.btn_weiwancheng:
                type = 2;
                showCustomAlertDialog();
                break;
            case R.id.iv_1:
                // Each reporter-image case first checks that images has an entry at that position;
                // with two images, for example, tapping iv_3 does nothing. Otherwise it opens
                // PictureDisplayActivity at that URL with the full list.
                if (images.length<1)return;
                mIntent = new Intent(this, PictureDisplayActivity.class);
                mIntent.putExtra("img_url",images[0]);
                ArrayList<String> list = new ArrayList<>(Arrays.asList(images));
                mIntent.putStringArrayListExtra("uris", list);
                startActivity(mIntent);
                break;

            case R.id.iv_2:
                if (images.length<2)return;
                mIntent = new Intent(this, PictureDisplayActivity.class);
                mIntent.putExtra("img_url",images[1]);
                ArrayList<String> list2 = new ArrayList<>(Arrays.asList(images));
                mIntent.putStringArrayListExtra("uris", list2);
                startActivity(mIntent);
                break;
            case R.id.iv_3:
                if (images.length <3)return;
                mIntent = new Intent(this, PictureDisplayActivity.class);
                mIntent.putExtra("img_url",images[2]);
                ArrayList<String> list3 = new ArrayList<>(Arrays.asList(images));
                mIntent.putStringArrayListExtra("uris", list3);
                startActivity(mIntent);
                break;
            case R.id.iv_4:
                if (images.length<4)return;
                mIntent = new Intent(this, PictureDisplayActivity.class);
                mIntent.putExtra("img_url",images[3]);
                ArrayList<String> list4 = new ArrayList<>(Arrays.asList(images));
                mIntent.putStringArrayListExtra("uris", list4);
                startActivity(mIntent);
                break;

            default:
                break;
        }
    }

    /**
     * 未完成  初始化Dialog
     */
    public void showCustomAlertDialog() {
        // Dialog for the not-completed reason. It reuses the report layout with the satisfaction
        // row hidden. OK needs non-blank text, stores it in contetnString and submits it through
        // CreateOrder; Cancel only dismisses.
        View view = LayoutInflater.from(WiteWorkVC.this).inflate(R.layout.weixiu_baogao_item, null);

        alertDialog = new AlertDialog.Builder(WiteWorkVC.this)
                .setView(view)//自定义的布局文件
                .create();

        alertDialog.show();
        TextView tv_title = view.findViewById(R.id.tv_title);
        view.findViewById(R.id.ll_manyidu).setVisibility(View.GONE);
        TextView tv_dialog_content = view.findViewById(R.id.tv_dialog_content);
        tv_dialog_content.setText("未完成原因：");



        final TextView et_dialog_content = view.findViewById(R.id.et_dialog_content);

        // Allows multi-line input that wraps instead of scrolling sideways, so long reasons stay
        // readable.
        et_dialog_content.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        et_dialog_content.setSingleLine(false);
        et_dialog_content.setHorizontallyScrolling(false);

        tv_title.setText("未完成原因");
        et_dialog_content.setHint("请填写未完成原因");
        Button btn_cacl = view.findViewById(R.id.btn_cacl);
        btn_cacl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        Button btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_dialog_content.getText() != null && !ObjectUtil.isBlank(et_dialog_content.getText().toString())) {
                    alertDialog.dismiss();
                    contetnString = et_dialog_content.getText().toString();
                    CreateOrder();
                } else {
                    Toast.makeText(WiteWorkVC.this, "请输入未完成原因", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 完成  初始化Dialog
     */
    public void showCustomAlertDialogSuccess() {
        // Dialog for a completed repair with fault analysis and photos. The three photo lists are
        // cleared each time it opens, so photos from an earlier, abandoned attempt are never
        // uploaded with this one.
        View view = LayoutInflater.from(WiteWorkVC.this).inflate(R.layout.weixiu_wancheng_dialog, null);
        alertDialog = new AlertDialog.Builder(WiteWorkVC.this)
                .setView(view)//自定义的布局文件
                .create();


        alertDialog.show();
        TextView tv_title = view.findViewById(R.id.tv_title);

        final TextView et_dialog_content = view.findViewById(R.id.et_dialog_content);

        file.clear();
        bms.clear();
        photoUris.clear();

        // These dialog views are stored in fields because setImage and the viewer callbacks
        // outside this method update them later.
        ll_image_1 = view.findViewById(R.id.ll_image_1);
        iv_image_1 = view.findViewById(R.id.iv_image_1);
        ll_image_2 = view.findViewById(R.id.ll_image_2);
        iv_image_2 = view.findViewById(R.id.iv_image_2);
        ll_image_3 = view.findViewById(R.id.ll_image_3);
        iv_image_3 = view.findViewById(R.id.iv_image_3);
        ll_image_4 = view.findViewById(R.id.ll_image_4);
        iv_image_4 = view.findViewById(R.id.iv_image_4);
        ll_image_5 = view.findViewById(R.id.ll_image_5);
        ll_image_6 = view.findViewById(R.id.ll_image_6);
        ll_image_7 = view.findViewById(R.id.ll_image_7);

        // While no photos are held, the fourth tile acts as the add button, which starts the
        // permission check and then the camera-or-album chooser.
        iv_image_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStoragePermission();
            }
        });

        tv_title.setText("故障分析");
        et_dialog_content.setHint("请填写故障分析");
        Button btn_cacl = view.findViewById(R.id.btn_cacl);
        // Cancel also clears the photo lists, so reopening the dialog starts with none.
        btn_cacl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                file.clear();
                bms.clear();
                photoUris.clear();
            }
        });
        Button btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank fault analysis is refused with a toast and the dialog stays open.
                // Otherwise the payload is faultAnalysis and id, encoded like every other request.
                if (et_dialog_content.getText() != null && !ObjectUtil.isBlank(et_dialog_content.getText().toString())) {
                    alertDialog.dismiss();
                    contetnString = et_dialog_content.getText().toString();

                    Map<String, String> paramesmalp = new HashMap<>();
                    paramesmalp.put("faultAnalysis", contetnString);
                    paramesmalp.put("id", mId);
                    String param = new JSONObject(paramesmalp).toString();
                    param = SendUtil.send(param);
                    Map<String, String> map = new HashMap<>();
                    map.put("data", param);
                    map.put("token", tokenAES);

                    // Online and connected, the photos and form are uploaded through post_file.
                    // With offline mode on, a record with the photos' paths is stored instead and
                    // the screen finishes with result 2001.
                    if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                        if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                            post_file(url + "tblTask/repairTaskComplete?token=" + tokenAES, map, file, bms);
                        } else {
                            Toast.makeText(getApplicationContext(), "暂未知网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        UpData upData = new UpData();
                        upData.setParames(param);//参数
                        upData.setState("0");//未上传
                        List<String> listpa = new ArrayList<>();
                        for (File item : file){
                            listpa.add(item.getAbsolutePath());
                        }
                        upData.setFiles(listpa);
                        upData.setTitle("维修任务:" + equipment_type_name);
                        upData.setUpdataTime("" + System.currentTimeMillis());
                        upData.setUrl(url + "tblTask/repairTaskComplete");
                        UpDataUtil.setJSON(upData);
                        Toast.makeText(getApplicationContext(), "暂未知网络，已保存至本地，请及时上传数据", Toast.LENGTH_SHORT).show();
                        finishAc(2);
                    }
                } else {
                    Toast.makeText(WiteWorkVC.this, "请输入故障分析原因", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * 上传图片
     *
     * @param url    请求地址
     * @param params 参数
     * @param files  文件
     * @param bms    待压缩的bitmap
     */
    protected void post_file(String url, Map<String, String> params, List<File> files, List<Bitmap> bms) {
        // Builds its own client with 60-second connect, write and read timeouts. enqueue runs the
        // callbacks off the main thread, which is why results only go to the handler. A timeout
        // leads to SEND_HTTP_ERROR_LIXIAN_2, any other failure or a non-2xx answer to
        // SAVE_DATA_ERROR, and a 2xx body to SAVE_DATA_SUCCESS.
        progress.startProgressDialog("提交中...");
        //创建OkHttpClient请求对象
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
        //创建表单请求体
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        //添加压缩后的图片
        if (files != null) {
            // Each photo becomes one "imgs" part: the bitmap at the same index is compressed with
            // getYaSuo and converted to bytes, and the part is named after the matching file.
            // Three photos, for example, give three imgs parts.
            for (int i = 0; i < files.size(); i++) {
              byte[] bt =  ReadImgToBinary2.getButyArray(ObjectUtil.getYaSuo(bms.get(i)));
                RequestBody imgBody = RequestBody.create(MediaType.parse("image/*"), bt);
                requestBody.addFormDataPart("imgs", files.get(i).getName(), imgBody);
            }
        }
        // Each parameter becomes a plain text part; String.valueOf turns a null key or value into
        // the text "null" instead of failing.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {//追加表单信息
                requestBody.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        Request request = new Request.Builder().url(url).post(requestBody.build()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e instanceof SocketTimeoutException) {//判断超时异常
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR_LIXIAN_2;
                    message.obj = "";
                    handler.sendMessage(message);

                }else {
                    Message message = new Message();
                    message.obj = Common.REQUST_ERROR;
                    message.what = SAVE_DATA_ERROR;
                    handler.sendMessage(message);
                    Log.i("ydp", "onFailure");
                }
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String json2 = response.body().string();
                    Message message = new Message();
                    message.obj = json2;
                    message.what = SAVE_DATA_SUCCESS;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SAVE_DATA_ERROR;
                    message.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    response.body().close();
                    handler.sendMessage(message);
                }
                Log.d("dongjing", "onResponse" + response.body().toString());
            }
        });

    }

    //检查写入存储卡的权限
    private void checkStoragePermission() {
        // Only the write permission is checked, but camera, read and
        // write are requested together.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_READ_AND_CAMERA);
        } else {
            Integer[] items = new Integer[]{R.string.camera, R.string.alumb};
            DialogUitl.showStringArrayDialog(this, items, new DialogUitl.StringArrayDialogCallback() {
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_READ_AND_CAMERA) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, "why ??????", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Integer[] items = new Integer[]{R.string.camera, R.string.alumb};
            DialogUitl.showStringArrayDialog(this, items, new DialogUitl.StringArrayDialogCallback() {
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
     * setimages 4张图
     */
    private void setImage(Uri uri, int which) {
        // which is the tile to fill, 1 to 4: the photo count after an add, or the tile of each
        // photo when redrawn after a deletion. Each case rebinds the click handler of every tile
        // up to it, so the index it passes matches that tile's position in photoUris. Any other
        // value changes no tile.
        switch (which) {
            case 1:
                iv_image_1.setBackgroundColor(Color.WHITE);
                iv_image_1.setImageURI(uri);
                initStartDaTu(iv_image_1, photoUris.get(0) + "", 0);

                ll_image_1.setVisibility(View.VISIBLE);
                ll_image_2.setVisibility(View.GONE);
                ll_image_3.setVisibility(View.GONE);
                ll_image_4.setVisibility(View.VISIBLE);
                ll_image_5.setVisibility(View.VISIBLE);
                ll_image_6.setVisibility(View.VISIBLE);
                ll_image_7.setVisibility(View.GONE);
                break;
            case 2:
                iv_image_2.setBackgroundColor(Color.WHITE);
                iv_image_2.setImageURI(uri);
                initStartDaTu(iv_image_1, photoUris.get(0) + "", 0);
                initStartDaTu(iv_image_2, photoUris.get(1) + "", 1);

                ll_image_1.setVisibility(View.VISIBLE);
                ll_image_2.setVisibility(View.VISIBLE);
                ll_image_3.setVisibility(View.GONE);
                ll_image_4.setVisibility(View.VISIBLE);
                ll_image_5.setVisibility(View.VISIBLE);
                ll_image_6.setVisibility(View.GONE);
                ll_image_7.setVisibility(View.GONE);
                break;
            case 3:
                iv_image_3.setBackgroundColor(Color.WHITE);
                iv_image_3.setImageURI(uri);

                initStartDaTu(iv_image_1, photoUris.get(0) + "", 0);
                initStartDaTu(iv_image_2, photoUris.get(1) + "", 1);
                initStartDaTu(iv_image_3, photoUris.get(2) + "", 2);

                ll_image_1.setVisibility(View.VISIBLE);
                ll_image_2.setVisibility(View.VISIBLE);
                ll_image_3.setVisibility(View.VISIBLE);
                ll_image_4.setVisibility(View.VISIBLE);
                ll_image_5.setVisibility(View.GONE);
                ll_image_6.setVisibility(View.GONE);
                ll_image_7.setVisibility(View.GONE);
                break;
            case 4:
                iv_image_4.setBackgroundColor(Color.WHITE);
                iv_image_4.setImageURI(uri);
                initStartDaTu(iv_image_1, photoUris.get(0) + "", 0);
                initStartDaTu(iv_image_2, photoUris.get(1) + "", 1);
                initStartDaTu(iv_image_3, photoUris.get(2) + "", 2);
                initStartDaTu(iv_image_4, photoUris.get(3) + "", 3);

                ll_image_1.setVisibility(View.VISIBLE);
                ll_image_2.setVisibility(View.VISIBLE);
                ll_image_3.setVisibility(View.VISIBLE);
                ll_image_4.setVisibility(View.VISIBLE);
                ll_image_5.setVisibility(View.GONE);
                ll_image_6.setVisibility(View.GONE);
                ll_image_7.setVisibility(View.GONE);
                break;
        }
        // file and photoUris grow together, so this is the photo count. Below four, for example
        // with three photos, tiles 1 to 3 show the photos and tile 4 returns to the add icon with
        // the add-photo click. At four, case 4 has already bound tile 4 to the viewer.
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
     * Binds a dialog photo tile to open PictureDisplayActivity with delete allowed, the tapped
     * URL, its index and all current photo URIs. If the list is empty, the tapped URL alone is
     * sent.
     */
    private void initStartDaTu(ImageView imageView, final String url, final int index) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("img_url", url);
                intent.putExtra("index", index);
                intent.putExtra("isCanDelete", true);
                try {
                    ArrayList<String> list = new ArrayList<>();
                    for (Uri uri : photoUris) {
                        list.add("" + uri);
                    }
                    if (list.size()==0){
                        list.add(url);
                    }
                    intent.putStringArrayListExtra("uris", list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When the viewer returns data, the entry at the returned index is removed from
                // all three lists at once to keep them parallel. A result without an index extra
                // removes index 0.
                mImageUtil.startActivityForResult(intent, new ActivityResultCallback() {
                    @Override
                    public void onSuccess(Intent data) {
                        if (data != null) {
                            int  index1= data.getIntExtra("index", 0);

                            bms.remove(index1);
                            photoUris.remove(index1);
                            file.remove(index1);

                            // After the last photo is removed, tiles 1 to 3 are hidden and tile 4
                            // goes back to the add icon.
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

                            // Each remaining photo is redrawn into its own tile.
                            for (int i = 0; i < photoUris.size(); i++) {
                                setImage(photoUris.get(i), i + 1);
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Same viewer flow for the server images in iv_1 to iv_4, but it lists listUris and opens
     * PictureDisplayActivityTwo. The reporter's photos are not the dialog's, so they cannot be
     * deleted.
     */
    private void startDaTu(ImageView imageView, final String url, final int index) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivityTwo.class);
                intent.putExtra("img_url", url);
                intent.putExtra("index", index);
                intent.putExtra("isCanDelete", false);
                try {
                    ArrayList<String> list = new ArrayList<>();
                    for (String uri : listUris) {
                        list.add("" + uri);
                    }
                    if (list.size()==0){
                        list.add(url);
                    }
                    intent.putStringArrayListExtra("uris", list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mImageUtil.startActivityForResult(intent, new ActivityResultCallback() {
                    @Override
                    public void onSuccess(Intent data) {
                        if (data != null) {
                            int  index1= data.getIntExtra("index", 0);

                            bms.remove(index1);
                            photoUris.remove(index1);
                            file.remove(index1);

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

                            for (int i = 0; i < photoUris.size(); i++) {
                                setImage(photoUris.get(i), photoUris.size());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 提交未完成原因
     */
    private void CreateOrder() {
        // Sends the not-completed reason (unfinishedCause and id) to repairTaskNotComplete through
        // saveData. With offline mode on, it stores a record without files, using its own title
        // prefix, and finishes with result 2001.
        Map<String, String> paramesmalp = new HashMap<>();
        paramesmalp.put("unfinishedCause", contetnString);
        paramesmalp.put("id", mId);
        String param = new JSONObject(paramesmalp).toString();
        param = SendUtil.send(param);
        Map<String, String> map = new HashMap<>();
        map.put("data", param);
        map.put("token", tokenAES);
        if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
            if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                saveData("tblTask/repairTaskNotComplete", map);
            } else {
                Toast.makeText(WiteWorkVC.this, "暂未知网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
            }
        } else {
            UpData upData = new UpData();
            upData.setParames(param);//参数
            upData.setState("0");//未上传
            upData.setTitle("巡检任务:" + equipment_type_name);
            upData.setUpdataTime("" + System.currentTimeMillis());
            upData.setUrl(url + "tblTask/repairTaskNotComplete");
            UpDataUtil.setJSON(upData);
            Toast.makeText(WiteWorkVC.this, "暂未知网络，已保存至本地，请及时上传数据", Toast.LENGTH_SHORT).show();
            finishAc(2);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishAc(1);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Code 1 returns 2000 and any other code returns 2001. edit_text is the last text confirmed in
     * a dialog, or null if none was confirmed; type is 0 when no submit button was pressed.
     */
    private void finishAc(int code) {
        Intent intent = new Intent();
        intent.putExtra("edit_text", contetnString);
        intent.putExtra("type", type);
        if (code == 1) {
            setResult(2000, intent);
        } else {
            setResult(2001, intent);
        }
        finish();
    }

    /**
     * @param url    url
     * @param params 参数
     */
    private void saveData(String url, Map<String, String> params) {
        // The path given is relative and is appended to the base url. Results are routed like
        // post_file's, so a timeout here also reaches the SEND_HTTP_ERROR_LIXIAN_2 branch, which
        // rebuilds the payload from type and contetnString.
        progress.startProgressDialog("提交中...");
        OkHttp3Utils.doSynPost(this.url + url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                if (e instanceof SocketTimeoutException) {//判断超时异常
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR_LIXIAN_2;
                    message.obj = "";
                    handler.sendMessage(message);

                }else {
                    Message message = new Message();
                    message.obj = Common.REQUST_ERROR;
                    message.what = SAVE_DATA_ERROR;
                    handler.sendMessage(message);
                    Log.i("ydp", "onFailure");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String recevie = response.body().string();
                    Message message = new Message();
                    message.what = SAVE_DATA_SUCCESS;
                    message.obj = recevie;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SAVE_DATA_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    response.body().close();
                    handler.sendMessage(message);
                }
            }
        });
    }


    /**
     * 设置数据
     *
     * @param map 数据
     */
    public void setData(Map<String, Object> map) {
        // "" + map.get(key) turns a missing key into the text "null" before the blank check. Blank
        // values are replaced by a fixed placeholder text, and the equipment name is kept in a
        // field for the titles of stored records.
        equipment_type_name = "" + map.get("equipment_type_name");
        equipment_type_name = ObjectUtil.isBlank(equipment_type_name) ? "未知" : ("" + map.get("equipment_type_name"));
        tv_shebei_type.setText(equipment_type_name);
        et_baoxiuren.setText(ObjectUtil.isBlank("" + map.get("report_man")) ? "未知" : ("" + map.get("report_man")));
        et_bianhao.setText(ObjectUtil.isBlank("" + map.get("repair_no")) ? "未知" : ("" + map.get("repair_no")));
        et_content.setText(ObjectUtil.isBlank("" + map.get("content")) ? "未知" : ("" + map.get("content")));
        et_phone.setText(ObjectUtil.isBlank("" + map.get("report_tel")) ? "未知" : ("" + map.get("report_tel")));
        et_time.setText(ObjectUtil.isBlank("" + map.get("report_time")) ? "未知" : ("" + map.get("report_time")));
            // img_url holds image names separated by commas, each prefixed with imageUrl. For
            // example, "a.jpg,b.jpg" becomes two full URLs and reaches case 2 of
            // setImage(String[]).
            String urls = "" + map.get("img_url");
            if (ObjectUtil.isBlank(urls)){
                ll_imaegs.setVisibility(View.GONE);
                ll_no_image.setVisibility(View.VISIBLE);
            }else {
                String[] list = urls.split(",");
                photoUris.clear();
                for (int i = 0; i < list.length; i++) {
                    list[i] = imageUrl + list[i];
                }
                ll_imaegs.setVisibility(View.VISIBLE);
                ll_no_image.setVisibility(View.GONE);
                setImage(list);
            }

    }
/**
 * Image URLs listed in startDaTu's viewer. setImage(String[]) adds to it without clearing it
 * first.
 */
ArrayList<String> listUris = new ArrayList<>();
    /**
     * Fills and binds iv_1 up to the number of URLs and gives the remaining tiles empty listeners,
     * so taps on them do nothing. With more than four URLs no case matches and no tile changes,
     * although images and listUris are still updated.
     */
    public void setImage(String[] urls) {
        listUris.addAll(Arrays.asList(urls));
        images = urls;
        switch (urls.length) {
            case 1:
                iv_1.setImageURI(urls[0]);
                startDaTu(iv_1, urls[0], 0);
                iv_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                iv_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                iv_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                break;
            case 2:
                iv_1.setImageURI(urls[0]);
                iv_2.setImageURI(urls[1]);

                startDaTu(iv_1, urls[0], 0);
                startDaTu(iv_2, urls[1], 1);

                iv_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                iv_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                break;
            case 3:
                iv_1.setImageURI(urls[0]);
                iv_2.setImageURI(urls[1]);
                iv_3.setImageURI(urls[2]);

                startDaTu(iv_1, urls[0], 0);
                startDaTu(iv_2, urls[1], 1);
                startDaTu(iv_3, urls[2], 2);

                iv_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            case 4:
                iv_1.setImageURI(urls[0]);
                iv_2.setImageURI(urls[1]);
                iv_3.setImageURI(urls[2]);
                iv_4.setImageURI(urls[3]);

                startDaTu(iv_1, urls[0], 0);
                startDaTu(iv_2, urls[1], 1);
                startDaTu(iv_3, urls[2], 2);
                startDaTu(iv_4, urls[3], 3);
                break;
        }
    }

}
