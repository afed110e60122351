/*
 * Lets the user read a weight from a Bluetooth serial scale, check it against the earlier weights
 * the caller passed in, and return the accepted weight and item count to the caller. onCreate
 * reads the earlier records from the intent and asks the server for per-type weight tolerances and
 * for alarm types. It then either reuses the socket kept by MyApplication or starts discovery, and
 * the reader thread posts scale text to handler, which keeps the newest reading in weight.
 * Pressing weigh freezes that reading and sends it to the server. On a good reply the handler
 * compares it with the earlier weight, widened by the tolerances, and then either unlocks submit,
 * blocks submit, or opens a dialog that uploads an alarm type with photos. Network and socket
 * threads report only through handler messages, so the view changes run on the main thread.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.ruKu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.zanCun.ResultAdapter;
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
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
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

public class YiFeiRuKuWeightActivity extends AppCompatActivity {
    private static final String TAG = "YiFeiZanWeightActivity";
    /**
     * Request code checked in onActivityResult for a Bluetooth enable result; when that result is
     * OK, the bonded devices replace the discovered list.
     */
    private static final int REQUEST_ENABLE = 1001;
    private TextView title;
    /**
     * devices and deviceNames are parallel lists. The dialog's ListView shows deviceNames, and a
     * tapped position picks the device from devices at the same index, so every add or clear must
     * touch both lists.
     */
    ArrayList<BluetoothDevice> devices = new ArrayList<>();
    ArrayList<String> deviceNames = new ArrayList<>();
    private BluetoothAdapter bluetoothAdapter;

    private BluetoothSocket socket;
    /**
     * Set from readerPause.start each time a reader is about to run, and cleared in onPause.
     */
    private boolean mIsRunning;
    /**
     * Shared between the reader threads and the lifecycle: onPause pauses it, onResume asks it
     * whether a reader must be restarted, and startReader asks it before each client.run.
     */
    private final RWStream.Pause readerPause = new RWStream.Pause();

    /** Lets client read unless the screen is paused; a paused one is started by onResume. */
    private void startReader() {
        mIsRunning = readerPause.start(client);
    }

    /**
     * Replaced each time a socket is reused or newly connected; its DataShow callback turns each
     * chunk of scale text into a what = 1 message for handler.
     */
    private RWStream client;
    /**
     * Latest reading parsed from the scale text. It starts at 0.80 when a debugger is attached, or
     * at 0.00 when the weighing panel is hidden; blank means no reading has arrived yet.
     */
    private String weight;
    /**
     * The reading frozen when weigh is pressed. It is what the server check compares and what
     * submit returns, so submit refuses while it is blank.
     */
    private String backWeight;
    private Button btn_set_weight;
    private androidx.appcompat.app.AlertDialog dialog;
    private ArrayAdapter adapter;
    private TextView tv_yes_lanya;
    private ListView listView;
    private LinearLayout no_lanya;
    private Button btn_smt;
    private TextView tv_weight;
    /**
     * Records handed over by the caller; each entry carries a type and a mwDetail list of earlier
     * weighings.
     */
    private List<Map<String, Object>> laterList;
    private String num1, num2;
    private boolean isMore;
    private String recoveryNo;
    /**
     * Tolerances summed from the server weight rules for the types in laterList. Both stay 0 until
     * GET_DATA_SUCCESS arrives, and also when no type matches.
     */
    private double max;
    private double min;
    private TextView tv_keshi;
    private String reuslt_type;
    private TextView tv_type;
    /**
     * Alarm types from getType, each a map with id, name, type and category_desc; the mismatch
     * dialog lists them.
     */
    private List<Map<String, String>> typeList = new ArrayList<>();
    private TextView tv_no;
    private TextView et_number;
    private String laterWeight1;
    /**
     * The earlier weight the new reading is checked against: the frequency-2 total, or the
     * frequency-1 total when recovery_state holds the fixed identifier tested in initUI.
     */
    private String laterWeight2;
    private AlertDialog alertDialog;
    private ResultAdapter typeAdapter;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The weigh button is unlocked before the reply is parsed, so a check with any status
            // or a broken body still leaves it usable.
            if (msg.what == WEIGHT_CHECK_SUCCESS) {
                btn_set_weight.setEnabled(true);
                btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                btn_set_weight.setTextColor(Color.WHITE);
                progress.stopProgressDialog();
                String push = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(push);
                    int status = jsonObject.getInt("status");
                    // A non-zero status only hides the progress dialog; submit keeps the state set
                    // by onClick.
                    if (status == 0) {
                        try {
                            double v = Double.parseDouble(backWeight);
                            double v1 = Double.parseDouble(laterWeight2);

                            // Accepts when the earlier weight v1 lies strictly inside (v - min, v
                            // + max), or when there was no earlier weight. With v = 10.00, min =
                            // 0.50 and max = 0.30, v1 = 10.20 passes because 9.50 < 10.20 < 10.30,
                            // while v1 = 10.40 fails. If both tolerances are still 0 the open
                            // range is empty, so only v1 == 0 passes.
                            if (((v - min < v1) && (v + max > v1)) || v1 == 0) {
                                // Shows the weight that was checked and enables submit for it.
                                tv_weight.setText(backWeight);
                                btn_smt.setEnabled(true);
                                btn_smt.setTextColor(Color.WHITE);
                                btn_smt.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                            } else {
                                // For a multi-item order a mismatch blocks submit outright. A
                                // single item instead opens the alarm dialog with both weights and
                                // their absolute gap; submit stays enabled, as onClick left it.
                                if (isMore) {
                                    Toast.makeText(YiFeiRuKuWeightActivity.this, "重量超出阈值，疑似有泄漏，请单件称重", Toast.LENGTH_SHORT).show();
                                    btn_smt.setEnabled(false);
                                    btn_smt.setTextColor(Color.parseColor("#909090"));
                                    btn_smt.setBackgroundColor(Color.parseColor("#e3e3e3"));

                                } else {
                                    btn_set_weight.setEnabled(true);
                                    btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                                    btn_set_weight.setTextColor(Color.WHITE);
                                    showCustomAlertDialog(v, v1, Math.abs(v - v1));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (msg.what == SAVE_SUCCESS) {
                progress.stopProgressDialog();
                String push = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(push);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // When the server message is the user-verification failure text, the login
                        // screen opens on top of this one; this screen is not finished.
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SEND_HTTP_ERROR_2) {
                progress.stopProgressDialog();
                btn_set_weight.setEnabled(true);
                btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                btn_set_weight.setTextColor(Color.WHITE);
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }

            if (msg.what == GET_TYPE_SUCCESS) {
                progress.stopProgressDialog();
                String push = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(push);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        String data = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        // Refilled in place. A missing key in any element throws, and the entries
                        // added before that element stay in the list.
                        typeList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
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

            if (msg.what == GET_DATA_SUCCESS) {
                progress.stopProgressDialog();
                String push = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(push);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        String data = jsonObject.getString("data");
                        JSONArray array = new JSONArray(data);
                        // Tolerances are rebuilt from zero on each reply. A rule is added once for
                        // every laterList entry of the same type, so two entries of type A and a
                        // rule with maxWeight 0.2 give max = 0.4. A value that does not parse
                        // resets both sums to 0, but later matches still add to them.
                        max = 0;
                        min = 0;
                        for (int i = 0; i < array.length(); i++) {
                            for (int j = 0; j < laterList.size(); j++) {
                                if (("" + laterList.get(j).get("type")).equals(array.getJSONObject(i).getString("type"))) {
                                    try {
                                        max = max + Double.parseDouble(array.getJSONObject(i).getString("maxWeight"));
                                        min = min + Double.parseDouble(array.getJSONObject(i).getString("minWeight"));
                                    } catch (Exception e) {
                                        max = 0;
                                        min = 0;
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg") + "", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Sent by connServer after socket.connect succeeds: the wait dialog closes and the
            // weigh button becomes usable.
            if (msg.what == 10) {
                progress.stopProgressDialog();
                btn_set_weight.setEnabled(true);
                btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                btn_set_weight.setTextColor(Color.WHITE);
            }
            if (msg.what == 1) {
                String string = msg.obj + "";
                // One chunk may hold several lines. They are scanned from the last one back, so
                // the newest complete reading wins. For a line such as wn0012.50kg, the text
                // between wn and kg is 0012.50, which BigDecimal reads as 12.50.
                String[] split = string.split("\r\n");
                for (int i = split.length - 1; i >= 0; i--) {

                    if (split[i].contains("wn") && split[i].contains("kg")) {
                        int shows = split[i].indexOf("wn");
                        int led = split[i].indexOf("kg");
                        String substring = split[i].substring(shows + 2, led);
                        try {
                            BigDecimal f = new BigDecimal(substring);
                            weight = ObjectUtil.formatMoney(f);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returns at the first matching line even when its number did not parse,
                        // so weight keeps its previous value and earlier lines are not tried.
                        return;
                    }
                }
            }

        }
    };
    private CustomProgressDialog progress;
    private String url;
    /**
     * Result code sent back with the weight and number extras when submit succeeds.
     */
    private final int RESULT_CODE = 12;
    private int GET_DATA_SUCCESS = 6;
    private int SEND_HTTP_ERROR = 2;
    private int WEIGHT_CHECK_SUCCESS = 3;
    private int SAVE_SUCCESS = 4;
    private int GET_TYPE_SUCCESS = 5;
    private final int SEND_HTTP_ERROR_2 = 1251;
    /**
     * Photo files for the alarm upload, kept at the same indexes as the photo entries of list.
     */
    private List<File> files = new ArrayList<>();
    private String typeID;
    private final static int REQUEST_WRITE_STORAGE = 163;//拍照权限
    private Uri photoUri;
    private BaseDataAdapter baseDataAdapter;
    /**
     * Grid entries: photo paths first, then the add tile (a drawable id as text) as the last
     * entry.
     */
    private ArrayList<String> list;
    private File xiangJiFile;
    private String cameraPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_fei_ru_ku_weight);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        url = new Common().getRequstUrl();
        progress = CustomProgressDialog.createDialog(this);
        // initUI runs before the requests and the socket setup because they use laterList and the
        // views it looks up.
        initUI();
        initData();
        getType();
        // A socket kept by MyApplication from an earlier session is reused without scanning.
        // Otherwise discovery starts, and the receiver may connect on its own when it finds the
        // fixed device name.
        socket = MyApplication.getSocket();
        if (socket != null) {
            progress.startProgressDialog("正在连接蓝牙请稍后...");
            no_lanya.setVisibility(View.GONE);
            tv_yes_lanya.setVisibility(View.VISIBLE);
            btn_set_weight.setBackgroundResource(R.drawable.blue_76adff_shape);
            btn_set_weight.setTextColor(Color.WHITE);
            btn_set_weight.setEnabled(true);
            tv_yes_lanya.setText("" + MyApplication.getSocketName());
            mysocket();
        } else {
            progress.startProgressDialog("正在连接蓝牙请稍后...");
            scan();
        }
    }

    /**
     * 获取报警类型
     */
    private void getType() {
        // The reply goes to GET_TYPE_SUCCESS, and any failure becomes a SEND_HTTP_ERROR toast. The
        // token is read from settings, with a fixed placeholder when absent, and passed through
        // SendUtil.send before posting.
        progress.startProgressDialog();
        Common common = new Common();
        String requstUrl = common.getRequstUrl();
        Map<String, String> map = new HashMap<>();
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        token = SendUtil.send(token);
        map.put("token", token);
        OkHttp3Utils.doSynPost(requstUrl + "communal/AlarmTypeList", map, new okhttp3.Callback() {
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
                if (response.isSuccessful()) {
                    // The body is read on the callback thread, and only the string is handed to
                    // handler; views are touched only in handleMessage.
                    String push = response.body().string();
                    Message msg = new Message();
                    msg.what = GET_TYPE_SUCCESS;
                    msg.obj = push;
                    handler.sendMessage(msg);
                } else {
                    response.close();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void mysocket() {
        // client.run is called on this new thread, so reading from the socket stays off the main
        // thread. The socket was connected before it was stored in MyApplication.
        new Thread() {
            @Override
            public void run() {
                super.run();
                client = new RWStream(socket, new RWStream.DataShow() {
                    @Override
                    public void getMessager(String data) {
                        Message msg = new Message();
                        msg.what = 1; //标志消息的标志
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                });
                Message msg = new Message();
                msg.what = 11;
                msg.obj = "";
                handler.sendMessage(msg);
                // The flag is set before run so that onPause can later stop the reader through
                // setisRun. A pause that came first leaves the reader stopped until onResume
                // starts it again.
                startReader();
                client.run();
            }
        }.start();
    }

    private void initData() {
        // Loads the weight rules; handler turns the reply into max and min for the types in
        // laterList.
        progress.startProgressDialog();
        Common common = new Common();
        String requstUrl = common.getRequstUrl();
        Map<String, String> map = new HashMap<>();
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        token = SendUtil.send(token);
        map.put("token", token);
        OkHttp3Utils.doSynPost(requstUrl + "communal/getWeightRole", map, new okhttp3.Callback() {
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
                    String push = response.body().string();
                    Message msg = new Message();
                    msg.what = GET_DATA_SUCCESS;
                    msg.obj = push;
                    handler.sendMessage(msg);
                } else {
                    response.close();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void initUI() {
        TextView tv_time = findViewById(R.id.tv_time);
        TextView tv_user = findViewById(R.id.tv_user);
        // Every value here comes from the caller's intent. The list extra must be present, because
        // getmList is called on it right away.
        isMore = getIntent().getBooleanExtra("isMore", false);
        String keshi = getIntent().getStringExtra("keshi");
        String timeno = getIntent().getStringExtra("timeno");
        recoveryNo = getIntent().getStringExtra("recoveryNo");
        String types = getIntent().getStringExtra("types");
        RelativeLayout re_zancun = findViewById(R.id.re_zancun);
        tv_no = findViewById(R.id.tv_no);
        TextView tv_zhadai = findViewById(R.id.tv_zhadai);
        et_number = findViewById(R.id.et_number);
        tv_keshi = findViewById(R.id.tv_keshi);
        tv_keshi.setText(keshi);
        tv_type = findViewById(R.id.tv_type);
        tv_type.setText(types);
        tv_weight = findViewById(R.id.tv_weight);
        tv_yes_lanya = findViewById(R.id.tv_yes_lanya);
        btn_set_weight = findViewById(R.id.btn_set_weight);
        TextView tv_time_1 = findViewById(R.id.tv_time_1);
        TextView tv_name_1 = findViewById(R.id.tv_name_1);
        btn_smt = findViewById(R.id.btn_smt);
        no_lanya = findViewById(R.id.no_lanya);
        tv_no.setText(timeno);
        if (isMore) {
            tv_zhadai.setText("入库单号");
        } else {
            tv_zhadai.setText("入库编号");
        }
        ArrayBeanUtil arrayBeanUtil = (ArrayBeanUtil) getIntent().getSerializableExtra("list");
        laterList = arrayBeanUtil.getmList();
        // Totals over all records: details with frequency 1 add to number1 and weight1, those with
        // frequency 2 to number2 and weight2, and other values are ignored. Person, time and type
        // end up from the last record whose details were read without error.
        int number1 = 0, number2 = 0;
        double weight1 = 0, weight2 = 0;
        String laterTime = "";
        String laterPerson = "";
        int type = 0;
        for (int i = 0; i < laterList.size(); i++) {
            List<Map<String, Object>> mwDetail = (List<Map<String, Object>>) laterList.get(i).get("mwDetail");
            // 出错时跳过该组剩余的明细
            try {
                for (int j = 0; j < mwDetail.size(); j++) {
                    if ("1".equals(mwDetail.get(j).get("frequency") + "")) {
                        number1 = number1 + Integer.parseInt("" + mwDetail.get(j).get("num"));
                        weight1 = weight1 + Double.parseDouble("" + mwDetail.get(j).get("weight"));
                    } else if ("2".equals(mwDetail.get(j).get("frequency") + "")) {
                        number2 = number2 + Integer.parseInt("" + mwDetail.get(j).get("num"));
                        weight2 = weight2 + Double.parseDouble("" + mwDetail.get(j).get("weight"));
                    }
                }
                // 人员、时间取该组最后一条明细
                laterPerson = "" + mwDetail.get(mwDetail.size() - 1).get("signPeoTwo");
                laterTime = "" + mwDetail.get(mwDetail.size() - 1).get("weightTime");
                // type is that record's detail count. Exactly one detail selects the 回收 labels
                // below; any other count selects the 暂存 labels.
                type = mwDetail.size();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        if (type == 1) {
            tv_time_1.setText("回收时间");
            tv_name_1.setText("回收人员");
        } else {
            tv_time_1.setText("暂存时间");
            tv_name_1.setText("暂存人员");
        }
        tv_user.setText(laterPerson);
        tv_time.setText(laterTime);
        num2 = number2 + "";
        num1 = number1 + "";
        // laterWeight1 always shows the frequency-1 total. The choice below sets laterWeight2, the
        // reference weight, and the starting count in et_number.
        laterWeight1 = ObjectUtil.formatMoney(new BigDecimal(weight1));
        // When recovery_state equals this fixed identifier, the 暂存 row is hidden and the
        // frequency-1 totals serve as both reference weight and count; otherwise the frequency-2
        // totals do. With 2 pieces at 5.0 in frequency 1 and 3 pieces at 4.8 in frequency 2, the
        // reference is 5.0 with count 2 in the first case and 4.8 with count 3 in the second.
        if ("456fba3585d84c5b91214bbbc231b910".equals(MyApplication.mSettings.getString("recovery_state", ""))) {
            re_zancun.setVisibility(View.GONE);
            et_number.setText(num1);
            laterWeight2 = ObjectUtil.formatMoney(new BigDecimal(weight1));
        } else {
            laterWeight2 = ObjectUtil.formatMoney(new BigDecimal(weight2));
            et_number.setText(num2);
            re_zancun.setVisibility(View.VISIBLE);
        }
        TextView tv_weight_1 = findViewById(R.id.tv_weight_1);
        tv_weight_1.setText("" + laterWeight1);
        TextView tv_weight_2 = findViewById(R.id.tv_weight_2);
        tv_weight_2.setText("" + laterWeight2);
        LinearLayout ll_weight = findViewById(R.id.ll_weight);
        String inOutState = MyApplication.mSettings.getString("inOutState", "");
        // With a debugger attached, weight starts at 0.80, so weigh has a value without a scale;
        // otherwise it stays blank until the scale sends a reading.
        if (Debug.isDebuggerConnected()) {
            weight = "0.80";
        } else {
            weight = "";
        }
        // When inOutState contains 1, the weighing panel shows and submit waits for a weight. In
        // every other case both weights are preset to 0.00 and submit is enabled at once.
        if (inOutState.contains("1")) {
            ll_weight.setVisibility(View.VISIBLE);
            btn_smt.setEnabled(false);
        } else {
            ll_weight.setVisibility(View.GONE);
            weight = "0.00";
            backWeight = "0.00";
            btn_smt.setEnabled(true);
            btn_smt.setTextColor(Color.WHITE);
            btn_smt.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
        }
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btn_set_weight:
                // A blank reading is shown in the toast as it is and locks submit until a later
                // weigh succeeds.
                if (ObjectUtil.isBlank(weight)) {
                    Toast.makeText(this, "读到重量为：" + weight, Toast.LENGTH_SHORT).show();
                    btn_smt.setTextColor(Color.parseColor("#909090"));
                    btn_smt.setBackgroundColor(Color.parseColor("#e3e3e3"));
                    btn_smt.setEnabled(false);
                } else {
                    btn_set_weight.setTextColor(Color.parseColor("#909090"));
                    btn_set_weight.setBackgroundColor(Color.parseColor("#e3e3e3"));
                    btn_set_weight.setEnabled(false);
                    // The reading is frozen into backWeight before the request, so scale text that
                    // arrives during the check does not change the weight being checked or
                    // submitted.
                    backWeight = ObjectUtil.formatMoney(new BigDecimal(weight));
                    tv_weight.setText(backWeight);
                    beginWeightCheck(backWeight);
                    // A single item may submit before the server answers. A multi-item order
                    // waits until the handler accepts the weight.
                    btn_smt.setTextColor(isMore ? Color.parseColor("#909090") : Color.WHITE);
                    btn_smt.setBackgroundColor(isMore ? Color.parseColor("#e3e3e3") : getResources().getColor(R.color.fei_blue_color));
                    btn_smt.setEnabled(!isMore);

                }
                break;
            case R.id.btn_smt:
                if (ObjectUtil.isBlank(backWeight)) {
                    Toast.makeText(this, "请称重后提交", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The count comes from the editable field that initUI prefilled; blank text stops
                // the submit.
                if (et_number.getText() != null && !ObjectUtil.isBlank(et_number.getText().toString())) {
                    Intent intent = new Intent();
                    intent.putExtra("weight", backWeight);
                    intent.putExtra("number", et_number.getText().toString());
                    setResult(RESULT_CODE, intent);
                    finish();
                } else {
                    Toast.makeText(this, "请输入件数", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_lanya:
                btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                btn_set_weight.setTextColor(Color.WHITE);
                btn_set_weight.setEnabled(true);

                // With Bluetooth off, the system settings screen opens and nothing else happens
                // here; the button must be pressed again after Bluetooth is enabled.
                if (bluetoothAdapter.isEnabled()) {
                } else {
                    Intent enableIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(enableIntent);
                    return;
                }

                LayoutInflater inflater = LayoutInflater.from(this);

                View v = inflater.inflate(R.layout.lan_ya_list, null);
                // The device dialog is rebuilt on each press. Its ArrayAdapter wraps deviceNames
                // itself, so entries added by the receiver appear after notifyDataSetChanged.
                dialog = new androidx.appcompat.app.AlertDialog.Builder
                        (this)
                        .setView(v).create();

                listView = v.findViewById(R.id.listView);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        progress.startProgressDialog();
                        // Discovery is cancelled before connServer opens a socket to the device at
                        // the tapped position.
                        bluetoothAdapter.cancelDiscovery();
                        no_lanya.setVisibility(View.GONE);
                        tv_yes_lanya.setVisibility(View.VISIBLE);

                        tv_yes_lanya.setText(deviceNames.get(position));
                        connServer(devices.get(position));
                    }
                });
                title = v.findViewById(R.id.title);
                //创建一个Adapter，并填充数据
                adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, deviceNames);
                //显示列表
                listView.setAdapter(adapter);
                dialog.show();
                // scan clears both lists and restarts discovery, so the dialog fills again from
                // newly found devices.
                scan();
                break;

        }
    }

    private void beginWeightCheck(String nowWeight) {
        progress.startProgressDialog();
        Common common = new Common();
        String requstUrl = common.getRequstUrl();
        Map<String, String> map = new HashMap<>();
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        token = SendUtil.send(token);
        map.put("token", token);
        JSONObject paramsMap = new JSONObject();
        try {
            // f is the reference weight and b the new one, and weightDiff is b - f. With f = 10.20
            // and b = 10.00 the difference is about -0.2 before ObjectUtil.formatMoney. If
            // nowWeight does not parse, b stays 0 and the difference is -f.
            Double f = Double.parseDouble(laterWeight2);
            Double b = 0.0D;
            try {
                b = Double.parseDouble(nowWeight);
            } catch (Exception e) {
                btn_set_weight.setEnabled(true);
                btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                btn_set_weight.setTextColor(Color.WHITE);
                e.printStackTrace();
            }
            paramsMap.put("msInfoId", recoveryNo);
            paramsMap.put("weightFirst", f + "");
            paramsMap.put("frequency", "3");
            paramsMap.put("isWorn", "0");
            paramsMap.put("isLose", "0");
            paramsMap.put("isWarn", "0");
            paramsMap.put("weightSecond", nowWeight);
            paramsMap.put("weightDiff", ObjectUtil.formatMoney(new BigDecimal(b - f)) + "");
        } catch (Exception e) {
            btn_set_weight.setEnabled(true);
            btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
            btn_set_weight.setTextColor(Color.WHITE);
            e.printStackTrace();
        }
        map.put("data", SendUtil.send(paramsMap.toString()));
        // Replies go to WEIGHT_CHECK_SUCCESS. Failures use SEND_HTTP_ERROR_2, which also unlocks
        // the weigh button.
        OkHttp3Utils.doSynPost(requstUrl + "weightCheck/saveWeightCheck", map, new okhttp3.Callback() {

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
                    String push = response.body().string();
                    Message msg = new Message();
                    msg.what = WEIGHT_CHECK_SUCCESS;
                    msg.obj = push;
                    handler.sendMessage(msg);
                } else {
                    response.close();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR_2;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @SuppressLint("WrongConstant")
    public void showCustomAlertDialog(double nowWeight, double laterWeight, double weightCha) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.yi_lou_adapter, null);
        alertDialog = new AlertDialog.Builder(this)
                .setView(v).create();
        alertDialog.show();
        Button clear = v.findViewById(R.id.btn_clear);
        SignView signView = v.findViewById(R.id.signView);
        TextView tv_title = v.findViewById(R.id.tv_title);
        tv_title.setText(Html.fromHtml("当前称重：<font color='#b61e1d''>" + nowWeight + "kg</font>与上次称重：<font color='#b61e1d''>" + laterWeight + "kg</font>相差超过<font color='#b61e1d''>" + ObjectUtil.formatMoney(new BigDecimal(weightCha)) + "kg</font>请查看是否有破损或泄漏的垃圾，请选择报警类型。"));
        TextView tv_result = v.findViewById(R.id.tv_result);
        ListView listView = v.findViewById(R.id.listView);
        ImageButton ib_result = v.findViewById(R.id.ib_result);
        //图片
        RecyclerView menuRecyclerView = v.findViewById(R.id.menuRecyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        menuRecyclerView.setLayoutManager(gridLayoutManager);
        menuRecyclerView.addItemDecoration(new MyItemDecoration3());
        // Each dialog starts with no photos: list holds only the add tile and files is emptied, so
        // the two lists stay aligned.
        list = new ArrayList<String>();

        files.clear();
        list.add("" + R.drawable.a_tp);
        baseDataAdapter = new BaseDataAdapter(list);
        menuRecyclerView.setAdapter(baseDataAdapter);
        baseDataAdapter.setOnItemClickListener(new BaseDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The last entry is the add tile, so a tap there takes a photo. Any other tap
                // opens the viewer at that index with request code 200.
                if (position == list.size() - 1) {
                    addImage();
                } else {
                    String s = list.get(position);
                    File file = new File(s);
                    Uri fromFile = Uri.fromFile(file);
                    Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                    intent.putExtra("img_url", fromFile + "");
                    intent.putExtra("index", position);
                    intent.putExtra("isCanDelete", true);
                    try {
                        ArrayList<String> list1 = new ArrayList<>();
                        // The viewer gets a file URI for each photo, stopping before the add tile.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.size() - 1 != i) {
                                Uri fromFile1 = Uri.fromFile(new File(list.get(i)));
                                list1.add("" + fromFile1);
                            } else {
                                break;
                            }
                        }
                        intent.putStringArrayListExtra("uris", list1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startActivityForResult(intent, 200);
                }
            }

            @Override
            public void onLongClick(int position) {
            }
        });
        typeAdapter = new ResultAdapter(getApplicationContext(), typeList);
        listView.setAdapter(typeAdapter);
        typeAdapter.notifyDataSetChanged();
        // Tapping either the label or the arrow shows the type list; picking an entry hides it
        // again.
        tv_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.setVisibility(View.VISIBLE);
                ib_result.setBackgroundResource(R.mipmap.z_down);
            }
        });
        ib_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.setVisibility(View.VISIBLE);
                ib_result.setBackgroundResource(R.mipmap.z_down);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // typeID and reuslt_type are fields, so a choice made in one dialog is still set
                // when a later dialog opens, even though the new label starts empty.
                tv_result.setText(typeList.get(i).get("name"));
                reuslt_type = typeList.get(i).get("name");
                typeID = typeList.get(i).get("id");
                listView.setVisibility(View.GONE);
                ib_result.setBackgroundResource(R.mipmap.z_up);
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Shows nowWeight as Java prints a double, for example 10.0, and leaves submit as
                // it was.
                tv_weight.setText("" + nowWeight);
            }
        });
        Button btn_ok = v.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_weight.setText("" + nowWeight);
                sendHttp(typeID, reuslt_type);
            }
        });

        // Touches outside the dialog do not close it.
        alertDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * result is the alarm type id. Both checks run before dismissing, so a missing type or photo
     * leaves the dialog open for another try.
     */
    private void sendHttp(String result, String reuslt_type) {
        if (ObjectUtil.isBlank(result)) {
            Toast.makeText(this, "请选择报警类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (files.size() == 0) {
            Toast.makeText(this, "请上传图片", Toast.LENGTH_SHORT).show();
            return;
        }
        alertDialog.dismiss();
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        token = SendUtil.send(token);

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        JSONObject paramsMap = new JSONObject();
        try {
            paramsMap.put("alarmName", reuslt_type);
            paramsMap.put("alarmCategoryId", result);
            paramsMap.put("mwInfoId", recoveryNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", SendUtil.send(paramsMap.toString()));
        // The token goes both in the query string and, through map, as a form field.
        post_file(url + "alarmMw/saveAlarmDetail?token=" + token, map, files);
    }

    private void post_file(String url, Map<String, Object> map, List<File> files) {
        // A separate client with 60-second connect, write and read timeouts is built for each
        // upload.
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        MultipartBody.Builder builder1 = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), files.get(i));
                builder1.addFormDataPart(
                        "pictue", // 请求的名字
                        files.get(i).getName(), // 文件的文字，服务器端用来解析的
                        fileBody
                );
            }
        }

        if (map != null) {
            Set<Map.Entry<String, Object>> entries = map.entrySet();
            for (Map.Entry<String, Object> entry : entries
            ) {
                // The other fields follow the files as plain text parts; String.valueOf turns a
                // null value into the text null.
                builder1.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        RequestBody requestBody = builder1.build();
        //请求封装
        String url_rul = url;
        Request request = new Request.Builder()
                .url(url_rul)
                .post(requestBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the call on OkHttp's own threads, and results come back through handler as
        // SAVE_SUCCESS or SEND_HTTP_ERROR.
        call.enqueue(new okhttp3.Callback() {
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
                    String push = response.body().string();
                    Message msg = new Message();
                    msg.obj = push;
                    msg.what = SAVE_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    response.close();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    handler.sendMessage(msg);
                }
                Log.d("dongjing", "onResponse" + response.body().toString());
            }
        });
    }

    /**
     * 添加
     */
    private void addImage() {
        // Storage permission is checked only from API 23 to 28. After an earlier denial that calls
        // for a rationale, a toast is shown before the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                Log.e("TAG", "没有权限");
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.e("TAG", "没有权限,用户上次已经拒绝该权限，解释为什么需要这个权限");
                    Toast.makeText(this, "需要权限才能上传图片哦", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                    return;
                } else {
                    Log.e("TAG", "没有权限，申请权限");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE); //怕无权限，申请权限
                    return;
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
     * 拍照
     */
    private void toPic() {
        //调用相机的方法
        try {
            // The file name is the current time in milliseconds, so each capture gets a new file
            // in the public pictures folder.
            xiangJiFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
            cameraPath = xiangJiFile.getAbsolutePath();//获取新建的照片的文件路径
            try {
                if (xiangJiFile.exists()) {
                    xiangJiFile.delete();
                }
                // An empty file is created first. If the capture is cancelled, onActivityResult
                // deletes its media entry.
                xiangJiFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            photoUri = Uri.fromFile(xiangJiFile);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 将拍照结果保存至xiangJiFile对应的Uri中
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FindURI.getImageContentUri(this, xiangJiFile));
            // Request code 100 routes the result to onActivityResult, which adds xiangJiFile to
            // the grid.
            startActivityForResult(cameraIntent, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This branch only matters for request code 1. The storage request uses
        // REQUEST_WRITE_STORAGE.
        if (requestCode == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        } else {
            if (requestCode == REQUEST_WRITE_STORAGE) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "权限同意");
                    toPic();
                } else {
                    Log.e(TAG, "权限拒绝");
                    Toast.makeText(this, "权限拒绝", Toast.LENGTH_SHORT).show();
                }
                return;
            } else {
                Toast.makeText(this, "用户拒绝了权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens an RFCOMM socket on channel 1 through reflection and connects on a new thread; that
     * thread then stores the socket in MyApplication and starts the reader. Failures while
     * creating the socket are only printed.
     */
    private void connServer(BluetoothDevice device) {
        try {
            final String name = device.getName();
            Method m = device.getClass().getDeclaredMethod("createRfcommSocket", new Class[]
                    {int.class});
            // The socket being replaced is closed, and no longer offered to later screens.
            MyApplication.closeSocket(socket);
            socket = (BluetoothSocket) m.invoke(device, 1);
            new Thread() {
                @Override
                public void run() {
                    try {
                        // connect blocks until the link is up or fails, so it runs on this thread
                        // rather than the main one.
                        socket.connect();
                        handler.sendEmptyMessage(10);
                        // Stored together with its name, so a later onCreate reuses it and shows
                        // the name instead of scanning.
                        MyApplication.setSocket(socket, name);
                        client = new RWStream(socket, new RWStream.DataShow() {
                            @Override
                            public void getMessager(String data) {
                                Message msg = new Message();
                                msg.what = 1; //标志消息的标志
                                msg.obj = data;
                                handler.sendMessage(msg);
                            }
                        });
                        startReader();
                        client.run();
                    } catch (IOException e) {
                        // A failed connect closes the socket and reports the failure; the reader
                        // is not started.
                        e.printStackTrace();
                        MyApplication.closeSocket(socket);
                        Message msg = new Message();
                        msg.what = SEND_HTTP_ERROR;
                        msg.obj = "蓝牙连接失败，请重试！";
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Found devices arrive only through receiver, which is registered in onResume; this method
     * just resets the lists and starts discovery.
     */
    public void scan() {
        if (bluetoothAdapter.isEnabled()) {
            devices.clear();
            deviceNames.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            bluetoothAdapter.startDiscovery();
        } else {
            Toast.makeText(this, "请先开启蓝牙", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled photo, viewer and enable requests
        // change nothing.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == 100) {
                // A cancelled capture leaves no empty picture in the gallery.
                getContentResolver().delete(FindURI.getImageContentUri(this, xiangJiFile), null, null);
            }
        } else {
            if (requestCode == 200) {
                // The index the viewer returns names the photo to drop, with 0 when the extra is
                // missing. Removing that index from both lists keeps each path matched with its
                // file.
                int index = data.getIntExtra("index", 0);
                list.remove(index);
                files.remove(index);
                baseDataAdapter.setList(list);
                baseDataAdapter.notifyDataSetChanged();
            } else if (requestCode == 100) {
                Uri uri = Uri.fromFile(xiangJiFile);
                // The new photo goes to the front of list, and files takes the same position so
                // both lists keep matching.
                list.add(0, xiangJiFile.getAbsolutePath());
                files.add(0, xiangJiFile);
                // Because insertion is at the front, the add tile stays last, which the grid click
                // listener tests with list.size() - 1.
                baseDataAdapter.setList(list);
                baseDataAdapter.notifyDataSetChanged();
            }
            if (requestCode == REQUEST_ENABLE) {
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "蓝牙已开启", Toast.LENGTH_SHORT).show();
                    getMyBondedDevices();
                } else {
                    Toast.makeText(this, "蓝牙未开启", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Replaces both device lists with the bonded devices, in the same order; the dialog's adapter
     * is not notified here.
     */
    private void getMyBondedDevices() {

        deviceNames.clear();
        devices.clear();
        Set<BluetoothDevice> bondedSet = bluetoothAdapter.getBondedDevices();
        if (bondedSet != null) {
            List<BluetoothDevice> gattBondedDevices = new ArrayList<BluetoothDevice>(bondedSet);


            devices.addAll(gattBondedDevices);
            for (BluetoothDevice currentDevice : gattBondedDevices) {
                deviceNames.add(currentDevice.getName());
            }
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                //获取到周围蓝牙的名称
                devices.add(device);
                // Each found device is listed; one without a name gets a placeholder label so the
                // two lists keep equal length.
                deviceNames.add(TextUtils.isEmpty(device.getName()) ? "未命名" : device.getName());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // A device with this fixed name is connected at once, without waiting for a tap,
                // and discovery stops first.
                if ("HC-06".equals(device.getName())) {
                    bluetoothAdapter.cancelDiscovery();
                    no_lanya.setVisibility(View.GONE);
                    tv_yes_lanya.setVisibility(View.VISIBLE);
                    tv_yes_lanya.setText(device.getName());
                    connServer(device);
                }
                if (title != null)
                    title.setText("设备扫描中，请稍后。。。");

            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                if (title != null)
                    title.setText("请选择对应的的设备连接！");

            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond changes only update the dialog title, the status rows and the weigh button;
                // no socket is opened here.
                if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                    if (title != null) {
                        title.setText("正在配对" + device.getName());
                    }
                    tv_yes_lanya.setVisibility(View.GONE);
                    no_lanya.setVisibility(View.VISIBLE);
                } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    if (title != null) {
                        title.setText("完成配对" + device.getName());
                    }
                    // When bonding completes, the progress and device dialogs close and the weigh
                    // button unlocks.
                    progress.dismiss();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, "配对完成", Toast.LENGTH_SHORT).show();
                    tv_yes_lanya.setVisibility(View.VISIBLE);
                    no_lanya.setVisibility(View.GONE);
                    btn_set_weight.setEnabled(true);
                    btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                    btn_set_weight.setTextColor(Color.WHITE);
                } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    if (title != null) {
                        title.setText("取消配对" + device.getName());
                    }
                    progress.dismiss();
                    Toast.makeText(context, "取消了连接", Toast.LENGTH_SHORT).show();
                    tv_yes_lanya.setVisibility(View.GONE);
                    no_lanya.setVisibility(View.VISIBLE);
                    // When a bond is removed, the weigh button is disabled until another
                    // connection unlocks it.
                    btn_set_weight.setEnabled(false);
                    btn_set_weight.setBackgroundResource(R.drawable.e3_content);
                    btn_set_weight.setTextColor(Color.parseColor("#909090"));
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on each resume and unregistered in onPause, so the two calls stay paired.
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
        // Clears the run flag so the reader thread can stop. onResume starts it again.
        mIsRunning = false;
        readerPause.pause();
    }

}
