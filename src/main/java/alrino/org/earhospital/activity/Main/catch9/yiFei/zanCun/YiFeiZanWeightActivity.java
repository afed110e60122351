/*
 * Runs a second weighing of a stored medical-waste record on a Bluetooth scale, compares it with
 * the earlier weighing and saves the result to the server. onCreate reads the earlier record from
 * the launching intent, fetches tolerance rules and alarm types, and then either reuses the socket
 * kept by MyApplication or scans for a scale. Scale text arrives on reader threads, and each
 * network callback reports through the one handler as a Message whose what code picks the branch,
 * so widgets change only on the main thread. The weigh button stores the reading and posts a
 * check, and a reading out of tolerance opens an alarm dialog that needs a type and at least one
 * photo. Submitting posts the count and weight and, on status 0, returns both to the caller with
 * result code 12.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.zanCun;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivity;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.adapter.BaseDataAdapter;
import alrino.org.earhospital.itemDecoration.MyItemDecoration3;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.parentView.SignView;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.FindURI;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.RWStream;
import alrino.org.earhospital.util.SendUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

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

/**
 * 医废暂存的再次称重
 */
public class YiFeiZanWeightActivity extends AppCompatActivity {
    /**
     * Upper tolerance in kg, summed in the GET_DATA_SUCCESS branch from every rule whose type
     * matches typeNum; it stays 0 until that reply arrives.
     */
    private double max;
    /**
     * Lower tolerance in kg, built the same way as max; both are reset to 0 before each summing
     * pass.
     */
    private double min;
    /**
     * dialog holds the device-picker list opened by the connect button, and alertDialog the
     * out-of-tolerance alarm form; the bond receiver and sendHttp dismiss them through these
     * fields.
     */
    private AlertDialog dialog, alertDialog;
    // 返回的重量
    private String backWeight;
    /**
     * Devices found by discovery or taken from the bonded set, kept index-aligned with deviceNames
     * so a list position picks the matching device.
     */
    ArrayList<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Labels shown in the picker; each add here is paired with an add to devices, in the same
     * order.
     */
    ArrayList<String> deviceNames = new ArrayList<>();
    /**
     * Shows the connected scale's name; it is toggled against no_lanya so only one of the two is
     * visible.
     */
    private TextView tv_yes_lanya;
    private Button btn_set_weight, btn_smt;
    /**
     * Default adapter, fetched once in onCreate and used for discovery, the enabled check and
     * bonded devices.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Title of the device-picker dialog; it stays null until the picker has been opened, which is
     * why the receiver checks it before each update.
     */
    private TextView title;
    /**
     * Backs the picker's ListView with deviceNames; scan and the receiver notify it after they
     * change that list.
     */
    private ArrayAdapter adapter;
    /**
     * Request code checked in onActivityResult for the enable-Bluetooth reply.
     */
    private static final int REQUEST_ENABLE = 1001;
    /**
     * Latest raw reading parsed from the scale as a formatted string; the weigh button checks it
     * for blank and formats it into backWeight.
     */
    private String weight;
    /**
     * Scale socket, either taken from MyApplication in onCreate or created by connServer; reader
     * threads read from it.
     */
    private BluetoothSocket socket;
    /**
     * Set true once a connection is made and false in onPause; startReader also writes it from the
     * pause helper's answer.
     */
    private boolean isConnected = false;
    /**
     * Base server address read once in onCreate; getType, saveData and sendHttp prefix their paths
     * with it.
     */
    private String url;
    /**
     * Shared spinner; each request starts it, and each handler branch that finishes a request
     * stops it.
     */
    private CustomProgressDialog progress;
    // 上次称重的数据
    private double latstWeight;
    // 上一次称重的信息
    private Map<String, Object> lastMap;
    // 件数
    private EditText et_number;
    /**
     * 存储权限的请求码
     */
    private final static int REQUEST_WRITE_STORAGE = 163;
    /**
     * Log tag used by the permission-result logging.
     */
    private static final String TAG = "YiFeiZanWeightActivity";


    /**
     * Reader wrapped around the socket; each text chunk it reports becomes a what=1 message to the
     * handler.
     */
    private RWStream client;
    /**
     * Waste type of the earlier record, set in initUI only when a detail with frequency 1 exists,
     * and matched against rule types to pick the tolerance.
     */
    private String typeNum;
    /**
     * 未启用蓝牙时的显示
     */
    private LinearLayout no_lanya;
    /**
     * Running flag for the reader, written from both reader threads and lifecycle callbacks.
     */
    private boolean mIsRunning;
    /**
     * Field not assigned in this class.
     */
    private InputStream inputStream;

    // 调用系统相机的存储路径
    private String cameraPath;
    /**
     * Target file for the current camera shot; onActivityResult adds it on success and deletes its
     * media entry on cancel.
     */
    private File xiangJiFile;    // 相机存储的文件
    /**
     * Photos for the alarm upload, kept in the same order as list without list's trailing add
     * tile, so index i in both names the same picture.
     */
    private List<File> files = new ArrayList<>();
    /**
     * Picture paths shown in the grid, plus a final entry holding a drawable id string that acts
     * as the add-photo tile.
     */
    private ArrayList<String> list;
    /**
     * Grid adapter over list; it is given the list again and notified after each add or delete.
     */
    private BaseDataAdapter baseDataAdapter;
    /**
     * Shows the weight accepted for this round; the alarm dialog buttons overwrite it with the
     * current reading.
     */
    private TextView tv_weight;
    // 结果类型
    private String reuslt_type;
    /**
     * Adapter for the alarm-type list inside the alarm dialog, built over typeList.
     */
    private ResultAdapter typeAdapter;
    /**
     * Id of the alarm type chosen in the dialog; sendHttp refuses to post while it is blank.
     */
    private String typeID;
    /**
     * File URI of the current camera target, set in toPic.
     */
    private Uri photoUri;
    /**
     * Shows the earlier weighing, formatted once in initUI.
     */
    private TextView tv_weight_1;

    /**
     * What codes sent to the handler by network callbacks; each value picks one branch, and codes
     * 1, 10 and 11 are used as bare numbers for scale events.
     */
    private int GET_DATA_SUCCESS = 123;
    private int SEND_HTTP_ERROR = 124;
    private int SAVE_SUCCESS = 1113;
    private int WEIGHT_CHECK_SUCCESS = 591;
    private int SAVE_DATA_SUCCESS = 11314;
    /**
     * SEND_HTTP_ERROR_2 re-enables the weigh button and SEND_HTTP_ERROR_3 re-enables the submit
     * button, since those buttons were disabled when their requests started.
     */
    private final int SEND_HTTP_ERROR_2 = 151;
    private final int SEND_HTTP_ERROR_3 = 1118;



    /**
     * Built on the thread that constructs the activity, which is the main thread, so each branch
     * may touch widgets; background threads reach the UI only by sending messages here.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 方法调用成功
            if (msg.what == SAVE_DATA_SUCCESS) {
                // Reply to saveData: the spinner stops first, then the body is run through
                // SendUtil.receive before being parsed as JSON.
                progress.stopProgressDialog();
                String result = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // Status 0 hands the weight and the typed count back to the caller with result
                    // code 12 and closes the screen; any other status shows the raw reply and
                    // enables submit again.
                    if (status == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("weight", backWeight);
                        intent.putExtra("number",et_number.getText().toString());
                        setResult(12, intent);
                        finish();
                    } else {
                        Toast.makeText(YiFeiZanWeightActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                        btn_smt.setEnabled(true);
                        btn_smt.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                        btn_smt.setTextColor(Color.WHITE);
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed also enables submit again, so the user can
                    // retry after the button was disabled on press.
                    btn_smt.setEnabled(true);
                    btn_smt.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                    btn_smt.setTextColor(Color.WHITE);
                    e.printStackTrace();
                }

            }
            // 方法调用成功
            if (msg.what == WEIGHT_CHECK_SUCCESS) {
                // Reply to beginWeightCheck: the weigh button is re-enabled whatever the outcome,
                // since it was disabled when the check was sent.
                progress.stopProgressDialog();
                btn_set_weight.setEnabled(true);
                btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                btn_set_weight.setTextColor(Color.WHITE);
                String result = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        // 方法调用成功
                        try {
                            // Only a status 0 reply reaches the tolerance test; backWeight is the
                            // value sent in the check.
                            double weight_check = Double.parseDouble(backWeight);
                            // The earlier weight must lie strictly between current minus min and
                            // current plus max. Example: current 5.0, min 0.5, max 1.0 gives the
                            // window 4.5 to 6.0, so an earlier 5.8 passes and is shown, while an
                            // earlier 7.0 opens the alarm dialog with a difference of 2.0.
                            if ((weight_check) - (min) < latstWeight && (weight_check) + (max) > latstWeight) {
                                tv_weight.setText(backWeight);
                            } else {
                                // The difference is passed as an absolute value, so the dialog
                                // shows a positive number whether the weight rose or fell.
                                showCustomAlertDialog(weight_check, latstWeight, Math.abs(weight_check - latstWeight));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // 方法调用成功
            if (msg.what == SAVE_SUCCESS) {
                // Reply to the alarm upload in post_file; the server message is shown in both
                // cases.
                progress.stopProgressDialog();
                String result = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // This exact server message opens the login screen on top of this one.
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent2 = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent2);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // General failure code used by getType, initData, the alarm upload and a failed
            // Bluetooth connect; it only stops the spinner and shows the text in msg.obj.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
            }
            // Failure of the submit request: submit is enabled again for a retry.
            if (msg.what == SEND_HTTP_ERROR_3) {
                progress.stopProgressDialog();
                btn_smt.setEnabled(true);
                btn_smt.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                btn_smt.setTextColor(Color.WHITE);
                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
            }
            // Failure of the weight check: the weigh button is enabled again for a retry.
            if (msg.what == SEND_HTTP_ERROR_2) {
                progress.stopProgressDialog();
                btn_set_weight.setEnabled(true);
                btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                btn_set_weight.setTextColor(Color.WHITE);
                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
            }
            // 方法调用成功
            if (msg.what == GET_TYPE_SUCCESS) {
                // Alarm types for the dialog's list; typeList is cleared before refilling, so a
                // repeated reply does not duplicate entries.
                progress.stopProgressDialog();
                String result = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        String data = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        typeList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each entry keeps id, display name, type and description; the dialog
                            // shows name and sends id.
                            Map<String, String> map = new HashMap<>();
                            map.put("id", jsonArray.getJSONObject(i).getString("id"));
                            map.put("name", jsonArray.getJSONObject(i).getString("category_name"));
                            map.put("type", jsonArray.getJSONObject(i).getString("type"));
                            map.put("category_desc", jsonArray.getJSONObject(i).getString("category_desc"));
                            typeList.add(map);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 获取称重规则
            if (msg.what == GET_DATA_SUCCESS) {
                // Weighing rules: each rule whose type equals typeNum adds its maxWeight to max
                // and its minWeight to min. Example: two matching rules with max 0.5 and 0.3 give
                // max 0.8.
                progress.stopProgressDialog();
                String result = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        String data = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        // Both bounds restart at zero so a second reply does not add onto the
                        // first.
                        max = 0;
                        min = 0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // With typeNum unset, this comparison throws into the outer catch,
                            // which leaves both bounds at zero.
                            if (typeNum.equals(jsonArray.getJSONObject(i).getString("type"))) {
                                try {
                                    max = max + Double.parseDouble(jsonArray.getJSONObject(i).getString("maxWeight"));
                                    min = min + Double.parseDouble(jsonArray.getJSONObject(i).getString("minWeight"));
                                } catch (Exception e) {
                                    // A rule with an unparsable number resets both sums to zero,
                                    // and later matching rules then add onto that zero.
                                    max = 0;
                                    min = 0;
                                }

                            }
                        }


                    } else {
                        // A non-zero status only shows the server message; max and min keep their
                        // previous values.
                        Toast.makeText(getApplicationContext(), "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 解析蓝牙秤返回的重量数据
            if (msg.what == 1) {
                // Scale text may hold several CRLF-separated lines; they are searched from the
                // last one back, so the newest reading wins.
                String data1 = "" + msg.obj;
                String[] split = data1.split("\r\n");
                for (int i = split.length - 1; i >= 0; i--) {
                    // A usable line holds the value between "wn" and "kg"; for a line "wn3.25kg"
                    // the reading is "3.25", formatted into weight.
                    if (split[i].contains("wn") && split[i].contains("kg")) {
                        String reading = split[i].substring(split[i].indexOf("wn") + 2, split[i].indexOf("kg"));
                        try {
                            BigDecimal value = new BigDecimal(reading);
                            weight = ObjectUtil.formatMoney(value);
                            // The search stops at the first matching line from the end, even when
                            // its number fails to parse, so older lines are not tried.
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }

            }
            // Sent by a reader thread once the reader exists: the spinner closes and the weigh
            // button is shown as ready.
            if (msg.what == 11) {
                progress.stopProgressDialog();
                btn_set_weight.setClickable(true);
                btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                btn_set_weight.setTextColor(Color.WHITE);
            }

            // Takes the message text directly as the weight and shows it in a toast.
            if (msg.what == 10) {
                Toast.makeText(getApplicationContext(), "mseeage:" + msg.obj, Toast.LENGTH_SHORT).show();
                weight = msg.obj + "";
            }

        }
    };
    /**
     * Code for the alarm-type reply; declared after the handler, but read only when a message
     * arrives, after construction has finished.
     */
    private int GET_TYPE_SUCCESS = 116;
    /**
     * Alarm types filled by the GET_TYPE_SUCCESS branch and shown by the alarm dialog's list; it
     * is empty until that reply arrives.
     */
    private List<Map<String, String>> typeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner and url are set before initUI, initData and getType, since the two requests
        // use both; initUI runs before the socket branch because that branch writes to views it
        // looks up.
        setContentView(R.layout.activity_yi_fei_zan_weight);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


        progress = CustomProgressDialog.createDialog(this);
        url = new Common().getRequstUrl();
        initUI();
        initData();
        getType();

        // A socket kept from an earlier screen is reused: the UI is switched to connected and only
        // a reader is started, with no scan.
        socket = MyApplication.getSocket();
        if (socket != null) {
            no_lanya.setVisibility(View.GONE);
            tv_yes_lanya.setVisibility(View.VISIBLE);
            // 如果是，则按钮变成点击状态
            btn_set_weight.setBackgroundResource(R.drawable.blue_76adff_shape);
            btn_set_weight.setTextColor(Color.WHITE);
            btn_set_weight.setClickable(true);
            tv_yes_lanya.setText("" + MyApplication.getSocketName());

            progress.startProgressDialog("正在连接蓝牙请稍后...");
            mysocket();
        } else {
            // With no kept socket, discovery starts and the receiver may connect on its own when
            // the expected device name is found.
            progress.startProgressDialog("正在连接蓝牙请稍后...");
            scan();
        }


    }

    /**
     * 获取报警类型
     */
    private void getType() {
        // Fetches alarm types for the alarm dialog; the reply lands in the GET_TYPE_SUCCESS
        // branch, and each failure goes to SEND_HTTP_ERROR.
        progress.startProgressDialog();
        Map<String, Object> params = new HashMap<>();
        // The stored token, or a fixed fallback text when none is saved, is passed through
        // SendUtil.send before being posted.
        params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));

        OkHttp3Utils.doSynPost(url + "communal/AlarmTypeList", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = "获取报警类型失败，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Callbacks never touch views themselves; they turn each outcome into a Message
                // for the handler.
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    Message msg = new Message();
                    msg.what = GET_TYPE_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Shared between the reader threads and the lifecycle callbacks: startReader asks it to start,
     * onPause pauses it, and onResume asks it whether a reader must be rebuilt.
     */
    private final RWStream.Pause readerPause = new RWStream.Pause();

    /** Lets client read unless the screen is paused; a paused one is started by onResume. */
    private void startReader() {
        mIsRunning = readerPause.start(client);
    }

    /**
     * Builds a reader over the current socket on a new thread, since reading would block the main
     * thread.
     */
    private void mysocket() {

        new Thread() {
            @Override
            public void run() {
                super.run();
                // Each chunk the reader delivers becomes a what=1 message, which the handler
                // parses into weight.
                client = new RWStream(socket, new RWStream.DataShow() {

                    @Override
                    public void getMessager(String message) {

                        Message msg1 = new Message();
                        msg1.what = 1;
                        msg1.obj = message;
                        handler.sendMessage(msg1);
                    }
                });
                // Reports that the reader exists, so the handler closes the spinner and enables
                // the weigh button.
                Message msg = new Message();
                msg.what = 11;
                msg.obj = "";
                handler.sendMessage(msg);
                // onPause stops the reader; a pause that came first leaves it stopped until
                // onResume starts it again.
                startReader();
                client.run();
            }
        }.start();
    }

    /**
     * Fetches the weighing rules; the GET_DATA_SUCCESS branch turns them into the max and min
     * tolerance.
     */
    private void initData() {
        progress.startProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));

        // Sends the same token form as getType; the reply carries every rule, and filtering by
        // type happens in the handler.
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "communal/getWeightRole", params, new okhttp3.Callback() {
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
                    response.close();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void initUI() {

        // 获取公共参数
        String keShi = getIntent().getStringExtra("keshi");
        // 获取循环的id
        String timeno = getIntent().getStringExtra("timeno");
        // 送洗类型
        String types = getIntent().getStringExtra("types");
        // 上一次称重的信息
        lastMap = ((ArrayBeanUtil) getIntent().getSerializableExtra("map")).getmMap();
        // 是否多次
        boolean isMore = getIntent().getBooleanExtra("isMore", false);


        ((TextView) findViewById(R.id.tv_no)).setText(timeno);
        ((TextView) findViewById(R.id.tv_keshi)).setText(keShi);
        ((TextView) findViewById(R.id.tv_type)).setText(types);

        // These views are looked up before the detail loop because it writes into them.
        et_number = findViewById(R.id.et_number);
        tv_weight = findViewById(R.id.tv_weight);
        tv_weight_1 = (TextView) findViewById(R.id.tv_weight_1);


        // Details of earlier weighings; only entries whose frequency reads "1" count as the
        // earlier weight, and when several match the last one wins.
        List<Map<String, Object>> mwDetail = (List<Map<String, Object>>) lastMap.get("mwDetail");
        TextView tv_time = findViewById(R.id.tv_time);
        TextView tv_user = findViewById(R.id.tv_user);
        // An empty list, or an error while reading an entry, falls back to an earlier weight of
        // 0.00 and a count of 1.
        if (mwDetail.size() > 0) {
            try {
                for (int i = 0; i < mwDetail.size(); i++) {
                    if ("1".equals(mwDetail.get(i).get("frequency") + "")) {
                        latstWeight = Double.parseDouble(mwDetail.get(i).get("weight") + "");
                        et_number.setText(mwDetail.get(i).get("num") + "");
                        // The cursor is put after the restored count so typing appends to it.
                        et_number.setSelection((mwDetail.get(i).get("num") + "").length());
                        typeNum = lastMap.get("type") + "";
                        tv_time.setText(mwDetail.get(i).get("weightTime") + "");
                        tv_user.setText(mwDetail.get(i).get("signPeoTwo") + "");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                latstWeight = 0.00;
                et_number.setText("1");
                et_number.setSelection(et_number.getText().length());
            }
        } else {
            latstWeight = 0.00;
            et_number.setText("1");
            et_number.setSelection(et_number.getText().length());
        }
        // The earlier weight is shown in the same format used for new readings.
        String weight1 = ObjectUtil.formatMoney(new BigDecimal(latstWeight));
        tv_weight_1.setText(weight1);

        tv_yes_lanya = findViewById(R.id.tv_yes_lanya);
        btn_set_weight = findViewById(R.id.btn_set_weight);
        btn_smt = findViewById(R.id.btn_smt);
        no_lanya = findViewById(R.id.no_lanya);


        // With a debugger attached a fixed reading is preset, so the weigh flow can run without a
        // scale.
        if (Debug.isDebuggerConnected()) {
            btn_set_weight.setClickable(true);
            weight = "1.6";
        } else {
            weight = "";
        }

        // 没得称
        LinearLayout ll_weight = findViewById(R.id.ll_weight);
        // The scale row is shown when the stored type is "1", and also when nothing is stored,
        // since "1" contains the empty string.
        String s = MyApplication.mSettings.getString("recovery_type", "");
        if (("1").contains(s)) {
            ll_weight.setVisibility(View.VISIBLE);
            btn_smt.setClickable(false);
        } else {
            // Without a scale, weight and backWeight are preset to 0.00 and submit is usable at
            // once, so saveData sends a zero weight; this also replaces the debugger preset.
            ll_weight.setVisibility(View.GONE);
            weight = "0.00";
            backWeight = "0.00";
            btn_smt.setClickable(true);
            btn_smt.setTextColor(Color.WHITE);
            btn_smt.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
        }


    }

    /**
     * Click handler for the back, connect, weigh and submit buttons, chosen by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            // Connect: with Bluetooth off the system Bluetooth settings open; otherwise a picker
            // lists devices as discovery finds them.
            case R.id.btn_lanya:

                // 按钮变成可点击状态
                btn_set_weight.setBackgroundResource(R.drawable.blue_76adff_shape);
                btn_set_weight.setTextColor(Color.WHITE);
                btn_set_weight.setClickable(true);

                if (!bluetoothAdapter.isEnabled()) {


                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(intent);


                } else {

                    View view = LayoutInflater.from(this).inflate(R.layout.lan_ya_list, null);
                    dialog = new AlertDialog.Builder(this)
                            .setView(view)
                            .create();
                    ListView listView = view.findViewById(R.id.listView);
                    // Picking a row stops discovery before connecting, and uses the same position
                    // in devices and deviceNames, which are filled in step.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            dialog.dismiss();
                                progress.startProgressDialog();
                                bluetoothAdapter.cancelDiscovery();

                                no_lanya.setVisibility(View.GONE);
                                tv_yes_lanya.setVisibility(View.VISIBLE);
                                tv_yes_lanya.setText(deviceNames.get(position));
                                connServer(devices.get(position));

                        }
                    });
                    title = view.findViewById(R.id.title);
                    // The adapter wraps deviceNames itself, so the receiver's adds show up when it
                    // calls notifyDataSetChanged.
                    adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, deviceNames);
                    listView.setAdapter(adapter);
                    dialog.show();
                    // Discovery starts after the dialog is shown; scan clears both lists first, so
                    // positions restart at zero.
                    scan();


                }
                break;
            // Weigh: a blank reading disables submit; otherwise the reading is formatted into
            // backWeight, shown, and sent as a check.
            case R.id.btn_set_weight:
                if (ObjectUtil.isBlank(weight)) {
                    btn_smt.setTextColor(Color.parseColor("#909090"));
                    btn_smt.setBackgroundColor(Color.parseColor("#e3e3e3"));
                    btn_smt.setClickable(false);
                    Toast.makeText(this, "重量为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Example: a reading of "3.2" is formatted into backWeight before being shown
                    // and checked.
                    backWeight = ObjectUtil.formatMoney(new BigDecimal(weight));
                    tv_weight.setText(backWeight);
                    // 置为不可点击
                    btn_set_weight.setTextColor(Color.parseColor("#909090"));
                    btn_set_weight.setBackgroundColor(Color.parseColor("#e3e3e3"));
                    // The weigh button stays disabled until the check reply or failure reaches the
                    // handler, which enables it again.
                    btn_set_weight.setEnabled(false);
                    beginWeightCheck(backWeight);
                    btn_smt.setTextColor(Color.WHITE);
                    btn_smt.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                    btn_smt.setClickable(true);
                }

                break;
            // Submit needs a confirmed weight and a non-blank count; it is disabled while saving
            // so it cannot be sent twice, and the handler enables it again on failure.
            case R.id.btn_smt:
                if (ObjectUtil.isBlank(backWeight)) {
                    Toast.makeText(this, "请称重后提交", Toast.LENGTH_SHORT).show();
                } else if (et_number.getText() == null || ObjectUtil.isBlank(et_number.getText().toString())) {
                    Toast.makeText(this, "请输入件数", Toast.LENGTH_SHORT).show();
                } else {
                    btn_smt.setTextColor(Color.parseColor("#909090"));
                    btn_smt.setBackgroundColor(Color.parseColor("#e3e3e3"));
                    btn_smt.setEnabled(false);
                    saveData();
                }

                break;
        }
    }

    /**
     * Posts the record id, code fields, count, type, current time and backWeight; the reply goes
     * to SAVE_DATA_SUCCESS, failures to SEND_HTTP_ERROR_3.
     */
    private void saveData() {
        progress.startProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        JSONObject jsonObject = new JSONObject();
        try {
            // Values from lastMap are joined with an empty string, so a missing key is sent as the
            // text "null".
            jsonObject.put("id", lastMap.get("id") + "");//id(送洗信息主键)
            jsonObject.put("codeId", lastMap.get("code_id") + "");//energy_code_id(条码id)
            jsonObject.put("codeNum", lastMap.get("code_num") + "");//code_num(条码id)
            jsonObject.put("num", et_number.getText());//num(件数)
            jsonObject.put("type", lastMap.get("type") + "");//type(类型)
            // Time is the device's local clock in year-month-day hours:minutes:seconds form.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            jsonObject.put("time", format.format(new Date()));//time(提交时间)
            jsonObject.put("weight", backWeight);//weight(质量)
        } catch (Exception e) {
            // A JSON error enables submit again, but the request below is still sent with whatever
            // was added before the error.
            btn_smt.setEnabled(true);
            btn_smt.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
            btn_smt.setTextColor(Color.WHITE);
            e.printStackTrace();
        }

        params.put("data", SendUtil.send(jsonObject.toString()));
        OkHttp3Utils.doSynPost(url + "recovery/saveDetail", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR_3;
                msg.obj = "请求网络失败，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    Message msg = new Message();
                    msg.what = SAVE_DATA_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR_3;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * 预留车的单次称重
     */
    private void beginWeightCheck(String weight) {
        // Posts this weighing next to the earlier one; the reply goes to WEIGHT_CHECK_SUCCESS,
        // where the tolerance test runs.
        progress.startProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        JSONObject jsonObject = new JSONObject();
        try {
            // Frequency is always "2" here and the damage, leak and alarm flags are always "0";
            // alarms are sent separately through sendHttp.
            jsonObject.put("msInfoId", lastMap.get("id") + "");//id(车主键)
            jsonObject.put("weightFirst", latstWeight + "");//weight_first(上一次称重)
            jsonObject.put("frequency", "2");//frequency(频次 1首次，2：预留车循环)
            jsonObject.put("isWorn", "0");//is_worn(是否破损 0无 1有)
            jsonObject.put("isLose", "0");//is_lose(是否泄露 0无 1有)
            jsonObject.put("isWarn", "0");//is_warn(是否报警 0 无报警 1报警)
            jsonObject.put("weightSecond", weight);//weight_second(本次称重)
            double currentWeight;
            try {
                // An unparsable reading counts as 0.00, so the difference becomes minus the
                // earlier weight.
                currentWeight = Double.parseDouble(weight);
            } catch (Exception e) {
                currentWeight = 0.00;
                btn_set_weight.setEnabled(true);
                btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                btn_set_weight.setTextColor(Color.WHITE);
                e.printStackTrace();
            }
            // The difference is current minus earlier, so a rise is positive. Example: 5.20 now
            // and 4.80 before gives 0.40; 4.50 now gives -0.30. Only the local parameter is
            // reassigned, not the field.
            weight = "" + ObjectUtil.formatMoney(new BigDecimal(currentWeight - latstWeight));
            jsonObject.put("weightDiff", weight);//weight_diff(比上一次，升高为正，下降为负)
        } catch (Exception e) {
            // A JSON error enables the weigh button again, yet the request below is still sent.
            btn_set_weight.setEnabled(true);
            btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
            btn_set_weight.setTextColor(Color.WHITE);
            e.printStackTrace();
        }

        params.put("data", SendUtil.send(jsonObject.toString()));
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "weightCheck/saveWeightCheck", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR_2;
                msg.obj = "请求网络错误，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    Message msg = new Message();
                    msg.what = WEIGHT_CHECK_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR_2;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * 弹出自定义的AlertDialog
     *
     * @param currentWeight 当前称重
     * @param lastWeight    上次称重
     * @param weightDiff    重量差
     */
    @SuppressLint("WrongConstant")
    public void showCustomAlertDialog(double currentWeight, double lastWeight, double weightDiff) {

        // Builds the alarm form: a message naming both weights and the gap, a photo grid, an
        // alarm-type picker and two buttons.
        View view = LayoutInflater.from(this).inflate(R.layout.yi_lou_adapter, null);
        alertDialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        alertDialog.show();
        Button btn_clear = (Button) view.findViewById(R.id.btn_clear);
        SignView handwritingView = (SignView) view.findViewById(R.id.signView);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        // Weights are joined as raw doubles, so 5.2 shows as "5.2", while the gap goes through
        // formatMoney.
        String html = "当前称重：<font color='#b61e1d''>" + currentWeight
                + "kg</font>与上次称重：<font color='#b61e1d''>" + lastWeight
                + "kg</font>相差超过<font color='#b61e1d''>" + ObjectUtil.formatMoney(new BigDecimal(weightDiff))
                + "kg</font>请查看是否有破损或泄漏的垃圾，请选择报警类型。";

        tv_title.setText(Html.fromHtml(html));

        TextView tv_result = (TextView) view.findViewById(R.id.tv_result);//报警类型
        ListView listView = (ListView) view.findViewById(R.id.listView);
        ImageButton ib_result = (ImageButton) view.findViewById(R.id.ib_result);//扩展listview

        // 上传图片
        RecyclerView menuRecyclerView = view.findViewById(R.id.menuRecyclerView);
        // Four pictures per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        menuRecyclerView.setLayoutManager(gridLayoutManager);
        menuRecyclerView.addItemDecoration(new MyItemDecoration3());
        // The grid restarts with only the add tile, and files is cleared to match, so photos from
        // an earlier dialog are not resent.
        list = new ArrayList<>();
        files.clear();
        list.add(R.drawable.a_ad + "");
        baseDataAdapter = new BaseDataAdapter(list);
        menuRecyclerView.setAdapter(baseDataAdapter);
        baseDataAdapter.setOnItemClickListener(new BaseDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The last cell is always the add tile and opens the camera; any other cell opens
                // the preview.
                if (position == list.size() - 1) {
                    addImage();
                } else {
                    Intent intent = new Intent();
                    String path = list.get(position);
                    // 从本地文件加载图片
                    Uri imgeUri = Uri.fromFile(new File(path));
                    intent.setClass(getApplicationContext(), PictureDisplayActivity.class);
                    intent.putExtra("img_url", imgeUri + "");
                    intent.putExtra("index", position);
                    intent.putExtra("isCanDelete", true);
                    try {
                        ArrayList<String> imgeList = new ArrayList<>();
                        // Every path except the trailing tile goes to the preview, so preview
                        // indices match list and files positions.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.size() - 1 == i) {
                                continue;
                            }
                            // 从项目的具体目录中找到图片路径
                            Uri uri = Uri.fromFile(new File(list.get(i)));
                            imgeList.add(uri + "");
                        }
                        intent.putStringArrayListExtra("uris", imgeList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Request 200 returns the index of a deleted picture to onActivityResult.
                    startActivityForResult(intent, 200);
                }
            }

            @Override
            public void onLongClick(int position) {

            }
        });


        // 添加报警类型
        typeAdapter = new ResultAdapter(getApplicationContext(), typeList);
        listView.setAdapter(typeAdapter);
        typeAdapter.notifyDataSetChanged();
        // Tapping the label or the arrow only opens the list; choosing an item closes it again.
        tv_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setVisibility(View.VISIBLE);
                ib_result.setBackgroundResource(R.mipmap.z_down);
            }
        });
        ib_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setVisibility(View.VISIBLE);
                ib_result.setBackgroundResource(R.mipmap.z_down);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen name and id are kept for sendHttp; until a choice is made typeID
                // stays blank and the post is refused.
                tv_result.setText(typeList.get(position).get("name"));
                reuslt_type = typeList.get(position).get("name");
                typeID = typeList.get(position).get("id");
                listView.setVisibility(View.GONE);
                ib_result.setBackgroundResource(R.mipmap.z_up);
            }
        });

        // Closing the dialog keeps the current reading on screen without sending an alarm.
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                tv_weight.setText("" + currentWeight);
            }
        });

        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 更改称重重量
                tv_weight.setText("" + currentWeight);
                // The dialog stays open when sendHttp finds no type or no photo, so the user can
                // fix the form.
                sendHttp(typeID, reuslt_type);
            }
        });

        // Touching outside does not close the form, so the user has to pick one of its buttons.
        alertDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Checks the type first, then the photos, and only then closes the dialog and uploads the
     * alarm with its pictures.
     */
    private void sendHttp(String type_id, String result) {

        if (ObjectUtil.isBlank(type_id)) {
            Toast.makeText(this, "请选择报警类型", Toast.LENGTH_SHORT).show();
        } else if (files.size() == 0) {
            Toast.makeText(this, "请上传图片", Toast.LENGTH_SHORT).show();
        } else {
            // 移除AlertDialog
            alertDialog.dismiss();
            String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
            Map<String, Object> params = new HashMap<>();
            params.put("token", token);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("alarmName", result);
                jsonObject.put("alarmCategoryId", type_id);
                // The alarm is tied to the record through its id in lastMap.
                jsonObject.put("mwInfoId", "" + lastMap.get("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("data", SendUtil.send(jsonObject.toString()));
            // 报警图片和报警类型一起提交
            post_file(url + "alarmMw/saveAlarmDetail?token=" + token, params, files);
        }
    }

    // 上传图片
    private void post_file(String httpurl, final Map<String, Object> map, List<File> list) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)//设置写的超时时间
                .readTimeout(60, TimeUnit.SECONDS);//设置读取超时时间

        OkHttpClient okHttpClient = builder.build();
        MultipartBody.Builder builder1 = new MultipartBody.Builder().setType(MultipartBody.FORM); //表单类型
        //多文件
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Each photo becomes a part under the same field name, with its file name, so the
                // server receives them as a repeated field.
                RequestBody body = RequestBody.create(MediaType.parse("image/*"), list.get(i));
                //第一个key pictue为上传的变量名称， 第二个key为上传的文件名
                builder1.addFormDataPart("pictue", list.get(i).getName(), body);
            }
        }
        //设置参数
        if (map != null) {
            // Every other parameter is added as a text part using String.valueOf of its value.
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                builder1.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }


        MultipartBody requestBody = builder1.build();
        //构建请求
        Request request = new Request.Builder()
                .url(httpurl)
                .post(requestBody)
                .build();
        // Runs off the main thread; the outcome returns to the handler as SAVE_SUCCESS, or as
        // SEND_HTTP_ERROR with Common.REQUST_ERROR.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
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
                    response.close();
                    handler.sendMessage(msg);
                }
                Log.d("dongjing", "onResponse" + response.body().toString());

            }
        });
    }


    // 调用相机获取照片
    private void addImage() {
        // Below API 23 the permission is granted at install time, and from API 29 it is not
        // needed, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // When the permission is missing, a request is made in both branches;
            // onRequestPermissionsResult then opens the camera when it is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.e("TAG", "没有权限");
                // 是否应该显示请求权限说明
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // After an earlier refusal a toast is shown before the permission is asked
                    // for again.
                    Log.e("TAG", "没有权限,用户上次已经拒绝该权限，解释为什么需要这个权限");
                    Toast.makeText(this, "需要权限才能上传图片哦", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_STORAGE);
                } else {
                    Log.e("TAG", "没有权限，申请权限");
                    // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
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

    /**
     * Creates a fresh JPEG in the public Pictures folder, named after the current time in
     * milliseconds, and starts the camera with request 100 to write into it.
     */
    private void toPic() {
        try {
            // 声明需要创建的图片路径(管理创建图片路径)
            xiangJiFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    System.currentTimeMillis() + ".jpg");
            cameraPath = xiangJiFile.getAbsolutePath();

            try {
                // An existing file with the same name is replaced, so the camera writes into an
                // empty file.
                if (xiangJiFile.exists()) {
                    xiangJiFile.delete();
                }
                xiangJiFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }

            photoUri = Uri.fromFile(xiangJiFile);
            Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 获取图片生成路径
            Uri imageUri = FindURI.getImageContentUri(this, xiangJiFile);
            intent2.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent2, 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                // Only the first result is checked, since addImage asks for a single permission.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "权限同意");
                    toPic();

                } else {
                    Log.e(TAG, "权限拒绝");
                    Toast.makeText(this, "权限拒绝", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * 连接蓝牙
     *
     * @param device
     */
    private void connServer(final BluetoothDevice device) {
        // Opens an RFCOMM socket on channel 1 through the device's createRfcommSocket method,
        // called by reflection, and connects on a new thread.
        try {
            final String name = device.getName();
            // The socket being replaced is closed, and no longer offered to later screens.
            MyApplication.closeSocket(socket);
            socket = (BluetoothSocket) device.getClass().getDeclaredMethod("createRfcommSocket", new Class[]{Integer.TYPE}).
                    invoke(device, 1);
            // The failure path closes this copy, since another connect may replace the field
            // first.
            final BluetoothSocket newSocket = socket;
            new Thread() {
                @Override
                public void run() {
                    try {
                        // connect() blocks, so it runs on a new thread. An IOException closes this
                        // socket and reports the failure, which also closes the progress dialog.
                        socket.connect();
                        // After a successful connect the socket and device name are stored in
                        // MyApplication, so a later onCreate can reuse them.
                        mIsRunning = true;
                        MyApplication.setSocket(socket, name);

                        Message msg = new Message();
                        msg.what = 11;
                        handler.sendMessage(msg);
                        // The reader is built only after connect succeeds, and then runs on this
                        // same thread.
                        client = new RWStream(socket, new RWStream.DataShow() {

                            @Override
                            public void getMessager(String message) {

                                Message msg1 = new Message();
                                msg1.what = 1;
                                msg1.obj = message;
                                handler.sendMessage(msg1);
                            }
                        });
                        startReader();
                        client.run();

                    } catch (IOException e) {
                        e.printStackTrace();
                        MyApplication.closeSocket(newSocket);
                        Message msg = new Message();
                        msg.what = SEND_HTTP_ERROR;
                        msg.obj = "蓝牙连接失败，请重试！";
                        handler.sendMessage(msg);
                    }
                }
            }.start();

        } catch (Exception e) {
            // Reflection failures are only logged; no message reaches the handler.
            e.printStackTrace();
        }
    }

    /**
     * Starts discovery with empty lists, so the receiver's adds line up with the picker's
     * positions; with Bluetooth off it only shows a toast.
     */
    public void scan() {

        if (bluetoothAdapter.isEnabled()) {

            devices.clear();
            deviceNames.clear();
            // adapter is null until the picker has been opened at least once.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            bluetoothAdapter.startDiscovery();
        } else {
            Toast.makeText(YiFeiZanWeightActivity.this, "请先开启蓝牙", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or preview adds or removes
        // nothing.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == 100) {
                // A cancelled capture leaves no empty picture in the gallery.
                getContentResolver().delete(FindURI.getImageContentUri(this, xiangJiFile), null, null);
            }
            return;
        }

        // 如果是200 删除图片
        if (requestCode == 200) {
            // The preview returns the deleted picture's index, which is the same position in list
            // and files.
            int index = data.getIntExtra("index", 0);
            list.remove(index);
            files.remove(index);
            baseDataAdapter.setList(list);
            baseDataAdapter.notifyDataSetChanged();

            return;
        }

        // A finished capture adds the file to both lists at position 0.
        if (requestCode == 100) {
            Uri imageUri1 = Uri.fromFile(xiangJiFile);
            // The new path goes to the front of list so the add tile stays last, and files
            // takes the same position so both lists keep matching.
            list.add(0, xiangJiFile.getAbsolutePath());
            files.add(0, xiangJiFile);
            baseDataAdapter.setList(list);
            baseDataAdapter.notifyDataSetChanged();
        }
        // The enabled reply fills the lists from bonded devices rather than from discovery.
        if (requestCode == REQUEST_ENABLE) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "蓝牙已开启", Toast.LENGTH_SHORT).show();
                getMyBondedDevices();
            } else {
                Toast.makeText(this, "蓝牙未开启", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Replaces both lists with the bonded devices, adding each device and its name in the same
     * order.
     */
    private void getMyBondedDevices() {
        deviceNames.clear();
        devices.clear();
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices != null) {
            List<BluetoothDevice> bluetoothDevices = new ArrayList<>(bondedDevices);
            devices.addAll(bluetoothDevices);
            for (BluetoothDevice device : bluetoothDevices) {
                deviceNames.add(device.getName());
            }
        }

    }

    /**
     * Registered only between onResume and onPause, so discovery and bond events that come while
     * the screen is paused are not seen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Each found device is added to both lists; a device without a name is listed under a
            // fixed placeholder.
            if (action.equals(BluetoothDevice.ACTION_FOUND)) { //found device
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                devices.add(bluetoothDevice);
                deviceNames.add(TextUtils.isEmpty(bluetoothDevice.getName()) ? "未命名" : bluetoothDevice.getName());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // A device whose name matches this exact text stops discovery and is connected at
                // once, without waiting for a pick.
                if ("HC-06".equals(bluetoothDevice.getName())) {
                    bluetoothAdapter.cancelDiscovery();

                    no_lanya.setVisibility(View.GONE);
                    tv_yes_lanya.setVisibility(View.VISIBLE);
                    tv_yes_lanya.setText(bluetoothDevice.getName());
                    connServer(bluetoothDevice);
                }
                if (title != null) {
                    title.setText("设备扫描中，请稍后。。。");
                }
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {  //搜索完成
                if (title != null) {
                    title.setText("请选择对应的的设备连接！");
                }


            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice bluetoothDevice1 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond changes only update the UI: bonding shows the not-connected row, bonded
                // enables the weigh button and closes the spinner and picker, and no bond disables
                // the weigh button.
                if (bluetoothDevice1.getBondState() == BluetoothDevice.BOND_BONDING) {//正在配对
                    if (title != null) {
                        title.setText("正在配对" + bluetoothDevice1.getName());
                    }
                    tv_yes_lanya.setVisibility(View.GONE);
                    no_lanya.setVisibility(View.VISIBLE);

                } else if (bluetoothDevice1.getBondState() == BluetoothDevice.BOND_BONDED) {//配对结束
                    if (title != null) {
                        title.setText("完成配对" + bluetoothDevice1.getName());
                    }
                    // The dialog field is only set once the device list has been opened, so it is
                    // dismissed only when that dialog exists.
                    progress.dismiss();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, "配对完成", Toast.LENGTH_SHORT).show();
                    tv_yes_lanya.setVisibility(View.VISIBLE);
                    no_lanya.setVisibility(View.GONE);
                    // 如果是，则按钮变成点击状态
                    btn_set_weight.setClickable(true);
                    btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                    btn_set_weight.setTextColor(Color.WHITE);

                } else if (bluetoothDevice1.getBondState() == BluetoothDevice.BOND_NONE) {
                    if (title != null) {
                        title.setText("取消配对" + bluetoothDevice1.getName());
                    }
                    progress.dismiss();
                    Toast.makeText(context, "取消了连接", Toast.LENGTH_SHORT).show();
                    tv_yes_lanya.setVisibility(View.GONE);
                    no_lanya.setVisibility(View.VISIBLE);
                    // 如果是，则按钮变成不可点击状态
                    btn_set_weight.setClickable(false);
                    btn_set_weight.setBackgroundResource(R.drawable.e3_content);
                    btn_set_weight.setTextColor(Color.parseColor("#909090"));


                }

            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        //注册广播接收者
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(receiver, filter);
        // A reader stopped by onPause is started again on the connected socket.
        if (readerPause.resume()) {
            mysocket();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        mIsRunning = false;
        readerPause.pause();

    }

}
