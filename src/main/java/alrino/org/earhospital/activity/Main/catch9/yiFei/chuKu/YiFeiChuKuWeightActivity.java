/*
 * Records the outgoing weight of a batch whose earlier weighings arrive in the launching Intent,
 * and hands that weight and a piece count back to the caller through setResult. Scale readings
 * come over a Bluetooth serial link, either the socket kept in MyApplication or one opened after
 * discovery. Reader threads and OkHttp callbacks never touch views; they post Messages whose what
 * code picks a branch in handler, which runs on the main thread. Tolerances from getWeightRole and
 * alarm types from AlarmTypeList load at start and are read when a weight check returns. A single
 * batch out of tolerance opens a dialog that uploads an alarm with photos.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.chuKu;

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
import java.math.BigDecimal;
import java.util.ArrayList;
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

/**
 * Screen state lives in fields shared by the UI thread, the Bluetooth reader threads and the
 * network callbacks. The background work only posts messages, and handler applies them to the
 * views.
 */
public class YiFeiChuKuWeightActivity extends AppCompatActivity {
    /**
     * Result code passed to setResult on submit. SEND_HTTP_ERROR_2 takes the same value, 12, as a
     * handler message code; the result code only goes to the caller and the message code only to
     * handler.
     */
    private final int RESULT_CODE = 12;
    private static final String TAG = "YiFeiZanWeightActivity";
    private LinearLayout no_lanya;
    private String url;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket socket;//蓝牙Socket
    private TextView tv_yes_lanya;
    /**
     * devices and deviceNames are parallel lists: a position in the picker indexes both. The
     * receiver and getMyBondedDevices append to them, and scan clears them.
     */
    ArrayList<BluetoothDevice> devices = new ArrayList<>();
    ArrayList<String> deviceNames = new ArrayList<>();
    private Button btn_set_weight;
    private androidx.appcompat.app.AlertDialog dialog;
    /**
     * Request code matched in onActivityResult to report whether Bluetooth was switched on and, if
     * so, to load the bonded devices.
     */
    private static final int REQUEST_ENABLE = 1001; //开启蓝牙请求
    private ListView listView;
    private ArrayAdapter adapter;
    private TextView title;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reply to beginWeightCheck. The weigh button is re-enabled on every path through this
            // branch, undoing the disabled state set in onClick.
            if (msg.what == WEIGHT_CHECK_SUCCESS) {
                progress.stopProgressDialog();
                String result = msg.obj.toString();
                // The body goes through SendUtil.receive before parsing, the counterpart of the
                // SendUtil.send applied to outgoing fields.
                result = SendUtil.receive(result);
                btn_set_weight.setEnabled(true);
                btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                btn_set_weight.setTextColor(Color.WHITE);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        try {
                            // backWeight is the reading that was sent for checking; laterWeight3
                            // is the summed frequency-3 weight from initUI.
                            double backWeightv = Double.parseDouble(backWeight);
                            double laterWeightv = Double.parseDouble(laterWeight3);
                            // Accepts when the earlier weight lies strictly inside the window from
                            // reading minus min to reading plus max. Example: a reading of 10.00
                            // with min 0.30 and max 0.50 gives a window of 9.70 to 10.50, so an
                            // earlier 9.80 passes and 9.50 fails. An earlier total of 0 always
                            // passes, whatever the tolerances.
                            if ((backWeightv - min < laterWeightv && backWeightv + max > laterWeightv) ||
                                    laterWeightv == 0) {
                                // Shows the weight that was checked and enables submit for it.
                                tv_weight.setText(backWeight);
                                btn_smt.setEnabled(true);
                                btn_smt.setTextColor(Color.WHITE);
                                btn_smt.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                            } else if (isMore) {
                                Toast.makeText(YiFeiChuKuWeightActivity.this, "重量超出阈值，疑似有泄漏，请单件称重", Toast.LENGTH_SHORT).show();
                                btn_smt.setEnabled(false);
                                btn_smt.setTextColor(Color.parseColor("#909090"));
                                btn_smt.setBackgroundColor(Color.parseColor("#e3e3e3"));
                            } else {
                                btn_set_weight.setEnabled(true);
                                btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                                btn_set_weight.setTextColor(Color.WHITE);
                                showCustomAlertDialog(backWeightv, laterWeightv, Math.abs(backWeightv - laterWeightv));
                            }
                        } catch (Exception e) {
                            btn_set_weight.setEnabled(true);
                            btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                            btn_set_weight.setTextColor(Color.WHITE);
                            e.printStackTrace();
                        }
                    } else {
                        btn_set_weight.setEnabled(true);
                        btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                        btn_set_weight.setTextColor(Color.WHITE);
                    }
                } catch (Exception e) {
                    btn_set_weight.setEnabled(true);
                    btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                    btn_set_weight.setTextColor(Color.WHITE);
                    e.printStackTrace();
                }
            }
            // Reply to the alarm upload from post_file. The server's msg is shown either way; one
            // exact failure text also opens the login screen, while this screen stays on the back
            // stack.
            if (msg.what == SAVE_SUCCESS) {
                progress.stopProgressDialog();
                String result = msg.obj.toString();
                result = SendUtil.receive(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 0) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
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
            // Generic failure used by getType, initData, post_file and a failed Bluetooth
            // connection; it only stops the progress dialog and shows the text carried in obj.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            // Failure of the weight check only; unlike SEND_HTTP_ERROR it also re-enables the
            // weigh button so the user can retry the check.
            if (msg.what == SEND_HTTP_ERROR_2) {
                progress.stopProgressDialog();
                btn_set_weight.setEnabled(true);
                btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                btn_set_weight.setTextColor(Color.WHITE);
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            // Alarm types replace the contents of typeList in place. The dialog's ResultAdapter is
            // built over this same list object, so it shows whatever the latest load returned. A
            // non-zero status keeps the old entries.
            if (msg.what == GET_TYPE_SUCCESS) {
                progress.stopProgressDialog();
                String result = msg.obj.toString();
                result = SendUtil.receive(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        String data = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        typeList.clear();
                        for (int index = 0; index < jsonArray.length(); index++) {
                            Map<String, String> map = new HashMap<>();
                            map.put("id", jsonArray.getJSONObject(index).getString("id"));
                            map.put("name", jsonArray.getJSONObject(index).getString("category_name"));
                            map.put("type", jsonArray.getJSONObject(index).getString("type"));
                            map.put("category_desc", jsonArray.getJSONObject(index).getString("category_desc"));
                            typeList.add(map);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Builds the tolerance window. Each rule is added once for every item in laterList
            // with the same type, so two items of a type whose maxWeight is 0.50 give max 1.00. A
            // parse failure zeroes both sums, and any later matches add onto zero again.
            if (msg.what == GET_DATA_SUCCESS) {
                progress.stopProgressDialog();
                String result = msg.obj.toString();
                result = SendUtil.receive(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        String data = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        // Reset first so a repeated load does not add onto an earlier total.
                        max = 0;
                        min = 0;
                        for (int index = 0; index < jsonArray.length(); index++) {
                            for (int index2 = 0; index2 < laterList.size(); index2++) {
                                if (("" + laterList.get(index2).get("type")).equals(jsonArray.getJSONObject(index).getString("type"))) {
                                    try {
                                        max = max +
                                                Double.parseDouble(jsonArray.getJSONObject(index).getString("maxWeight"));
                                        min = min + Double.parseDouble(jsonArray.getJSONObject(index).getString("minWeight"));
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
            // Sent by connServer right after socket.connect succeeds; it ends the connecting
            // dialog and allows weighing.
            if (msg.what == 10) {//发起请求连接
                progress.stopProgressDialog();
                btn_set_weight.setEnabled(true);
                btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                btn_set_weight.setTextColor(Color.WHITE);
            }
            // A chunk of scale output from RWStream. Lines split on CRLF are searched from the
            // last backwards, so the newest complete reading wins. Example: a line wn0012.35kg
            // yields 0012.35, read as BigDecimal 12.35 and stored formatted in weight. Nothing is
            // shown here; the value waits until the weigh button fixes it.
            if (msg.what == 1) {//更新数据
                String content = msg.obj + "";
                String[] split = content.split("\r\n");
                String data = "";
                for (int xz = split.length - 1; xz >= 0; xz--) {
                    data = split[xz];
                    if (data.contains("wn") && data.contains("kg")) {
                        String weightv = data.substring(data.indexOf("wn") + 2, data.indexOf("kg"));
                        try {
                            BigDecimal bigDecimal = new BigDecimal(weightv);
                            weight = ObjectUtil.formatMoney(bigDecimal);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }

            }
        }
    };
    /**
     * One progress dialog serves all requests: each request starts it and the matching handler
     * branch stops it.
     */
    private CustomProgressDialog progress;
    private Button btn_smt;
    /**
     * Items passed in by the caller. Each map's mwDetail holds earlier weighing rows, and its type
     * is matched against the weight rules.
     */
    private List<Map<String, Object>> laterList;
    /**
     * Formatted sums of detail weights with frequency 1, 2 and 3; only laterWeight3 takes part in
     * the tolerance check and the check payload.
     */
    private String laterWeight1;
    private String laterWeight2;
    private String laterWeight3;
    private EditText et_number;
    private TextView tv_weight;
    private TextView tv_no;
    private TextView tv_type;
    private TextView tv_keshi;
    /**
     * Latest scale reading, written by handler code 1 and seeded in initUI. While blank, the weigh
     * button only disables submit.
     */
    private String weight;
    /**
     * Reading fixed by the last weigh press. It is sent to weightCheck and returned on submit, and
     * submit refuses while it is blank.
     */
    private String backWeight;
    private BaseDataAdapter baseDataAdapter;
    private ArrayList<String> list;
    /**
     * Photos to upload, kept index-aligned with list, which holds one more entry at its end for
     * adding a picture.
     */
    private List<File> files = new ArrayList<>();
    private Uri photoUri; // 照相图片保存URI
    private File xiangJiFile;// 照相图片文件
    private static final int REQUEST_WRITE_STORAGE = 163;//存储权限请求

    /**
     * Record id from the Intent, sent as msInfoId in the weight check and as mwInfoId in the alarm
     * upload.
     */
    private String recoveryNo;
    private AlertDialog alertDialog;
    /**
     * Tolerance above and below the reading, summed in GET_DATA_SUCCESS. Both stay 0 until that
     * reply arrives, which makes the window empty, so only an earlier weight of 0 passes.
     */
    private double max;
    private double min;
    /**
     * Name and id of the alarm type picked in the dialog. They are fields, so a choice carries
     * into a later dialog until another type is picked.
     */
    private String reuslt_type;
    private String cameraPath;
    private ResultAdapter typeAdapter;
    private List<Map<String, String>> typeList = new ArrayList<>();
    private String typeID;
    /**
     * Piece counts per frequency as text; only num3 prefills the count field.
     */
    private String num1, num2, num3;
    /**
     * True for a multi-item order. It changes the number label, whether submit is allowed right
     * after weighing, and what happens when the weight is out of tolerance.
     */
    private boolean isMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI runs before the requests, so laterList and the views exist by the time their
        // replies reach handler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_fei_chu_ku_weight);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        url = new Common().getRequstUrl();
        progress = CustomProgressDialog.createDialog(this);
        initUI();//数据
        initData();
        getType();

        // Reuses a socket an earlier screen stored in MyApplication and starts reading at once.
        // Without one, discovery runs and the receiver connects when the expected device name
        // turns up.
        socket = MyApplication.getSocket();
        if (socket != null) {
            no_lanya.setVisibility(View.GONE);
            tv_yes_lanya.setVisibility(View.VISIBLE);
            btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
            btn_set_weight.setTextColor(Color.WHITE);
            btn_set_weight.setEnabled(true);
            tv_yes_lanya.setText(MyApplication.getSocketName() + "");
            progress.startProgressDialog("正在连接蓝牙请稍后...");
            mysocket();
        } else {
            progress.startProgressDialog("正在连接蓝牙请稍后...");
            scan();
        }
    }

    /**
     * Loads alarm types with the stored token, passed through SendUtil.send. The reply goes to
     * GET_TYPE_SUCCESS, and any failure to SEND_HTTP_ERROR with a type-specific message.
     */
    private void getType() {
        progress.startProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        OkHttp3Utils.doSynPost(url + "communal/AlarmTypeList", params, new Callback() {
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
     * 连接蓝牙
     **/
    private void mysocket() {
        // Runs RWStream on a new thread, keeping its reading off the main thread. Each chunk it
        // delivers is posted as code 1 for handler to parse.
        new Thread() {
            public void run() {
                super.run();
                client = new RWStream(socket, new RWStream.DataShow() {
                    public void getMessager(String data) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                });
                Message msg = new Message();
                msg.what = 11;
                msg.obj = "";
                handler.sendMessage(msg);

                // onPause clears this flag and passes it to client to stop the read loop. A pause
                // that came first leaves the reader stopped until onResume starts it again.
                startReader();
                client.run();

            }
        }.start();
    }

    /**
     * Loads the weight rules whose minWeight and maxWeight the GET_DATA_SUCCESS branch sums into
     * the tolerance window, matched by type against laterList.
     */
    private void initData() {
        progress.startProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "communal/getWeightRole", params, new Callback() {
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

    /**
     * 初始化UI
     **/
    @SuppressLint("SetTextI18n")
    private void initUI() {
        // All inputs come from the launching Intent. The caller must supply list as an
        // ArrayBeanUtil, because its list is read directly.
        isMore = getIntent().getBooleanExtra("isMore", false);
        String keshi = getIntent().getStringExtra("keshi");
        String timeno = getIntent().getStringExtra("timeno");
        recoveryNo = getIntent().getStringExtra("recoveryNo");
        String types = getIntent().getStringExtra("types");
        TextView tv_time = (TextView) findViewById(R.id.tv_time);
        TextView tv_user = (TextView) findViewById(R.id.tv_user);
        tv_no = (TextView) findViewById(R.id.tv_no);
        TextView tv_zhadai = (TextView) findViewById(R.id.tv_zhadai);
        et_number = (EditText) findViewById(R.id.et_number);
        tv_keshi = (TextView) findViewById(R.id.tv_keshi);
        tv_keshi.setText(keshi);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_type.setText(types);
        RelativeLayout re_zancun = (RelativeLayout) findViewById(R.id.re_zancun);
        // When the saved recovery_state equals this fixed id, the re_zancun row is hidden; any
        // other value, including a missing one, shows it.
        if ("456fba3585d84c5b91214bbbc231b910".equals(MyApplication.mSettings.getString("recovery_state", ""))) {
            re_zancun.setVisibility(View.GONE);
        } else {
            re_zancun.setVisibility(View.VISIBLE);
        }
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_yes_lanya = (TextView) findViewById(R.id.tv_yes_lanya);
        btn_set_weight = (Button) findViewById(R.id.btn_set_weight);
        btn_smt = (Button) findViewById(R.id.btn_smt);
        no_lanya = (LinearLayout) findViewById(R.id.no_lanya);
        if (isMore) {
            tv_zhadai.setText("出库单号");
        } else {
            tv_zhadai.setText("出库编号");
        }
        tv_no.setText(timeno);
        laterList = ((ArrayBeanUtil) getIntent().getSerializableExtra("list")).getmList();
        String signpeo = "";
        String weightTime = "";
        double weight1 = 0,weight2=0, weight3=0;
        int number1 = 0, number2 = 0, number3 = 0;
        // Sums num and weight of each detail row into frequency 1, 2 or 3; rows with other
        // frequencies are skipped. The inner loop ends one step past the last row, where signer
        // and time are read from that item's last row, so after all items they come from the last
        // item's last row. A row that fails to parse ends that item's loop early and drops its
        // remaining rows. An item with no rows throws on reading the last row and adds nothing.
        for (int a = 0; a < laterList.size(); a++) {
            List<Map<String, Object>> listAll = (List<Map<String, Object>>) laterList.get(a).get("mwDetail");
            for (int page = 0; ; page++) {
                try {
                    if (page < listAll.size()) {
                            if ("1".equals(listAll.get(page).get("frequency") + "")) {
                                number1 = number1 + Integer.parseInt(listAll.get(page).get("num") + "");
                                weight1 = weight1 + Double.parseDouble(listAll.get(page).get("weight") + "");
                            } else if ("2".equals(listAll.get(page).get("frequency") + "")) {
                                number2 = number2 + Integer.parseInt(listAll.get(page).get("num") + "");
                                weight2 = weight2 + Double.parseDouble(listAll.get(page).get("weight") + "");
                            } else if ("3".equals(listAll.get(page).get("frequency") + "")) {
                                number3 = number3 + Integer.parseInt(listAll.get(page).get("num") + "");
                                weight3 = weight3 + Double.parseDouble(listAll.get(page).get("weight") + "");
                            }
                    } else {
                        signpeo = listAll.get(listAll.size() - 1).get("signPeoTwo") + "";
                        weightTime = listAll.get(listAll.size() - 1).get("weightTime") + "";
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        tv_user.setText(signpeo);
        tv_time.setText(weightTime);
        num2 = number2 + "";
        num1 = number1 + "";
        num3 = number3 + "";

        // The double sums go through BigDecimal so ObjectUtil.formatMoney can format them;
        // laterWeight3 is later parsed back with Double.parseDouble.
        laterWeight1 = ObjectUtil.formatMoney(new BigDecimal(weight1));
        laterWeight2 = ObjectUtil.formatMoney(new BigDecimal(weight2));
        laterWeight3 = ObjectUtil.formatMoney(new BigDecimal(weight3));

        // Only the frequency-3 count prefills the editable count; the user may change it before
        // submitting.
        et_number.setText(num3);
        TextView tv_weight_1 = (TextView) findViewById(R.id.tv_weight_1);
        tv_weight_1.setText(laterWeight1);
        TextView tv_weight_2 = (TextView) findViewById(R.id.tv_weight_2);
        tv_weight_2.setText(laterWeight2 + "");
        TextView tv_weight_3 = (TextView) findViewById(R.id.tv_weight_3);
        tv_weight_3.setText(laterWeight3 + "");

        LinearLayout ll_weight = (LinearLayout) findViewById(R.id.ll_weight);
        // With a debugger attached, weight starts at 0.80 so the weigh path runs without a scale
        // reading; otherwise it starts blank and waits for the scale.
        if (Debug.isDebuggerConnected()) {
            weight = "0.80";
        } else {
            weight = "";
        }

        // If the saved inOutState contains 2, the weigh section shows and submit stays disabled
        // until a weigh. Otherwise the frequency-3 total becomes both weight and backWeight, and
        // submit is ready at once.
        if (MyApplication.mSettings.getString("inOutState", "").contains("2")) {
            ll_weight.setVisibility(View.VISIBLE);
            btn_smt.setEnabled(false);
        } else {
            ll_weight.setVisibility(View.GONE);
            backWeight = laterWeight3;
            weight = laterWeight3;
            btn_smt.setEnabled(true);
            btn_smt.setTextColor(Color.WHITE);
            btn_smt.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
        }

    }

    /**
     * Click handler for the screen's buttons, dispatched by view id. It is public with one View
     * parameter, the form a layout's android:onClick attribute calls.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_lanya://蓝牙
                btn_set_weight.setBackgroundResource(R.drawable.blue_76adff_shape);
                btn_set_weight.setTextColor(Color.WHITE);
                btn_set_weight.setEnabled(true);

                // With Bluetooth off, the system Bluetooth settings open and nothing else happens.
                // With it on, a picker dialog lists deviceNames, and scan refills the list.
                if (!bluetoothAdapter.isEnabled()) {
                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                } else {
                    //显示dialog
                    View view = LayoutInflater.from(this).inflate(R.layout.lan_ya_list, null, false);
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this).setView(view);
                    dialog = builder.create();
                    listView = (ListView) view.findViewById(R.id.listView);
                    //监听
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        // Picking a row cancels discovery, shows the chosen name and connects to
                        // the device at the same position in devices.
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                dialog.dismiss();
                                progress.startProgressDialog();
                                bluetoothAdapter.cancelDiscovery();
                                no_lanya.setVisibility(View.GONE);
                                tv_yes_lanya.setVisibility(View.VISIBLE);
                                tv_yes_lanya.setText(deviceNames.get(position));
                                connServer(devices.get(position));

                        }});
                    title = (TextView) view.findViewById(R.id.title);
                    adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, deviceNames);
                    listView.setAdapter(adapter);
                    dialog.show();
                    // scan clears both lists and notifies adapter, so the dialog fills as the
                    // receiver appends found devices.
                    scan();
                }
                break;
            case R.id.btn_set_weight://称重
                // Without a reading, submit is disabled and no check is sent.
                if (ObjectUtil.isBlank(weight)) {
                    btn_smt.setTextColor(Color.parseColor("#909090"));
                    btn_smt.setBackgroundColor(Color.parseColor("#e3e3e3"));
                    btn_smt.setEnabled(false);
                } else {
                    // The weigh button stays disabled until handler hears back from the weight
                    // check; success, server error and network error all re-enable it.
                    btn_set_weight.setTextColor(Color.parseColor("#909090"));
                    btn_set_weight.setBackgroundColor(Color.parseColor("#e3e3e3"));
                    btn_set_weight.setEnabled(false);
                    // The reading is fixed into backWeight here. Later readings change weight but
                    // not what is checked and submitted, until the next press.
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
                // Submit needs a fixed weight and a non-blank count. The result carries backWeight
                // and the count text as typed, and then the screen closes.
                if (ObjectUtil.isBlank(backWeight)) {
                    Toast.makeText(this, "请称重后提交", Toast.LENGTH_SHORT).show();
                } else {
                    if (et_number.getText() == null || ObjectUtil.isBlank(et_number.getText().toString())) {
                        Toast.makeText(this, "请输入件数", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent getIntent = new Intent();
                        getIntent.putExtra("weight", backWeight);
                        getIntent.putExtra("number", et_number.getText().toString());
                        setResult(RESULT_CODE, getIntent);
                        finish();
                    }
                }


                break;
            case R.id.imgBack:
                finish();
                break;
        }
    }

    /**
     * 发送称重比较
     */
    private void beginWeightCheck(String nowWeight) {
        progress.startProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        JSONObject jsonObject = new JSONObject();
        try {

            double so = 0;
            double laterWeightv = Double.parseDouble(laterWeight3);
            jsonObject.put("msInfoId", recoveryNo);
            jsonObject.put("weightFirst", laterWeightv + "");
            jsonObject.put("frequency", "4");
            jsonObject.put("isWorn", "0");
            jsonObject.put("isLose", "0");
            jsonObject.put("isWarn", "0");
            jsonObject.put("weightSecond", nowWeight);

            // An unparsable reading leaves so at 0, so weightDiff becomes minus the earlier
            // weight.
            try {
                so = Double.parseDouble(nowWeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // weightDiff is signed, new minus earlier. A reading of 10.20 against 9.80 gives about
            // 0.40 before formatMoney, since the double subtraction is not exact.
            double ss = so - laterWeightv;
            BigDecimal kk = new BigDecimal(ss);
            jsonObject.put("weightDiff", ObjectUtil.formatMoney(kk) + "");
        } catch (Exception e) {
            btn_set_weight.setEnabled(true);
            btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
            btn_set_weight.setTextColor(Color.WHITE);
            e.printStackTrace();
        }
        params.put("data", SendUtil.send(jsonObject.toString()));

        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "weightCheck/saveWeightCheck", params, new Callback() {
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
     * Message codes for handler. The Bluetooth paths post the literals 1 and 10 directly, and none
     * of these values equal them.
     */
    private int GET_DATA_SUCCESS = 6, SEND_HTTP_ERROR = 2, SEND_HTTP_ERROR_2 = RESULT_CODE, WEIGHT_CHECK_SUCCESS = 3, SAVE_SUCCESS = 4, GET_TYPE_SUCCESS = 5;

    @SuppressLint("WrongConstant")
    public void showCustomAlertDialog(double backWeightv, double laterWeightv, double v) {
        // 创建AlertDialog的Builder实例
        View dialogView = LayoutInflater.from(this).inflate(R.layout.yi_lou_adapter, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(dialogView);
        // 显示对话框
        alertDialog = builder.create();
        alertDialog.show();
        Button btn_clear = (Button) dialogView.findViewById(R.id.btn_clear);
        SignView signView = (SignView) dialogView.findViewById(R.id.signView);
        final TextView tv_result = (TextView) dialogView.findViewById(R.id.tv_result);
        final ListView listView = (ListView) dialogView.findViewById(R.id.listView);
        final ImageButton ib_result = (ImageButton) dialogView.findViewById(R.id.ib_result);
        // 获取对话框中的内容控件（例如TextView）
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
        // The two weights appear as raw doubles, and the gap is formatted through formatMoney; all
        // three are coloured through Html.fromHtml.
        tv_title.setText(Html.fromHtml("当前称重：<font color='#b61e1d''>" + backWeightv +
                "kg</font>与上次称重：<font color='#b61e1d''>" + laterWeightv +
                "kg</font>相差超过<font color='#b61e1d''>" + ObjectUtil.formatMoney(new BigDecimal(v)) +
                "kg</font>请查看是否有破损或泄漏的垃圾，请选择报警类型。"));
        RecyclerView menuRecyclerView = dialogView.findViewById(R.id.menuRecyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getApplicationContext(), 4);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        menuRecyclerView.setLayoutManager(gridLayoutManager);
        MyItemDecoration3 myItemDecoration3 = new MyItemDecoration3();
        menuRecyclerView.addItemDecoration(myItemDecoration3);
        // list and files start empty for each dialog, so photos from an earlier dialog are not
        // resent.
        list = new ArrayList<>();
        files.clear();
        // 末尾的“添加图片”项
        list.add(R.drawable.x_add_image + "");
        baseDataAdapter = new BaseDataAdapter(list);
        menuRecyclerView.setAdapter(baseDataAdapter);
        baseDataAdapter.setOnItemClickListener(new BaseDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (position == list.size() - 1) {
                    addImage();
                } else {
                    // Opens the viewer with every photo path except the trailing add entry;
                    // request 200 comes back with the index of a photo to delete.
                    String s = list.get(position);
                    Uri img_uri = Uri.fromFile(new File(s));
                    Intent getIntent = new Intent(getApplicationContext(),
                            PictureDisplayActivity.class);
                    getIntent.putExtra("img_url", img_uri + "");
                    getIntent.putExtra("index", position);
                    getIntent.putExtra("isCanDelete", true);
                    try {
                        ArrayList<String> IMG_LIST = new ArrayList<>();
                        for (int xx = 0; xx < list.size(); xx++) {
                            if (xx == list.size() - 1) {
                                break;
                            } else {
                                IMG_LIST.add(Uri.fromFile(new File(list.get(xx))) + "");
                            }
                        }
                        getIntent.putStringArrayListExtra("uris", IMG_LIST);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    startActivityForResult(getIntent, 200);
                }
            }

            @Override
            public void onLongClick(int i) {
            }
        });

        // The adapter wraps the same typeList object GET_TYPE_SUCCESS fills, so types loaded at
        // start show here.
        typeAdapter = new ResultAdapter(this.getApplicationContext(), typeList);
        listView.setAdapter(typeAdapter);
        typeAdapter.notifyDataSetChanged();

        //添加报警类型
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
        // Picking a type stores its name and id for btn_ok and collapses the list again.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_result.setText(typeList.get(position).get("name"));
                reuslt_type = typeList.get(position).get("name");
                typeID = typeList.get(position).get("id");
                listView.setVisibility(View.GONE);
                ib_result.setBackgroundResource(R.mipmap.z_up);
            }
        });


        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Closing still shows the reading on screen; submit keeps whatever state onClick
                // left it in.
                tv_weight.setText(backWeightv + "");
            }
        });
        Button btn_ok = (Button) dialogView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_weight.setText(backWeightv + "");
                // sendHttp closes the dialog only after both checks pass, so the user can add what
                // is missing and press again.
                sendHttp(typeID, reuslt_type);
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Checks that a type and at least one photo are chosen, then uploads them with the alarm
     * fields. The encoded token goes both into the form and into the URL query.
     */
    private void sendHttp(String typeID, String reuslt_type) {
        if (ObjectUtil.isBlank(typeID)) {
            Toast.makeText(this, "请选择报警类型", Toast.LENGTH_SHORT).show();
        } else if (files.size() == 0) {
            Toast.makeText(this, "请上传图片", Toast.LENGTH_SHORT).show();
        } else {
            alertDialog.dismiss();
            String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
            Map<String, Object> params = new HashMap<>();
            token = SendUtil.send(token);
            params.put("token", token);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("alarmName", reuslt_type);
                jsonObject.put("alarmCategoryId", typeID);
                jsonObject.put("mwInfoId", recoveryNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("data", SendUtil.send(jsonObject.toString()));
            String http = url + "alarmMw/saveAlarmDetail?token=" + token;
            post_file(http, params, files);
        }

    }

    private void post_file(final String request_url, Map<String, Object> paramsMap, List<File> files) {
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)//设置连接超时时间
                .writeTimeout(60, TimeUnit.SECONDS)//设置写入超时时间
                .readTimeout(60, TimeUnit.SECONDS)//设置读取数据超时时间
                .build();

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), files.get(i));
                builder.addFormDataPart("pictue", files.get(i).getName(), imageBody);
            }
        }
        //添加其它信息
        if (paramsMap != null && paramsMap.size() > 0) {
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        RequestBody body = builder.build();
        //创建一个Request
        final Request request = new Request.Builder().url(request_url).post(body).build();

        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the call on an OkHttp thread, so both callbacks reach the views only
        // through handler: SAVE_SUCCESS for a reply, SEND_HTTP_ERROR with Common.REQUST_ERROR
        // otherwise.
        call.enqueue(new Callback() {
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
                Log.d("dongjing", "onResponse" + response.body().toString());
                response.close();
            }
        });
    }

    /**
     * 跳转拍照与相册选取
     **/
    @SuppressLint("SdCardPath")
    private void toPic() {
        try {
            // 用于保存调用相机拍照后所生成的文件
            xiangJiFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
            cameraPath = xiangJiFile.getAbsolutePath();
            try {
                // A file already at that path is deleted first, so the camera writes into a fresh
                // empty file.
                if (xiangJiFile.exists()) {
                    xiangJiFile.delete();
                }
                xiangJiFile.createNewFile();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            photoUri = Uri.fromFile(xiangJiFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri contentUri = FindURI.getImageContentUri(this, xiangJiFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addImage() {
        // From API 23 to 28 the storage permission has to be granted at runtime before writing
        // into public Pictures. Earlier versions grant it at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //用户已经拒绝过一次，再次弹出权限申请对话框需要给用户一个解释
                Log.e("TAG", "没有权限");
                // If the system says a rationale should be shown, a toast appears before the
                // request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.e("TAG", "没有权限,用户上次已经拒绝该权限，解释为什么需要这个权限");
                    Toast.makeText(this, "需要权限才能上传图片哦", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);

                } else {
                    //申请权限
                    Log.e("TAG", "没有权限，申请权限");
                    // Either request ends here; onRequestPermissionsResult continues with toPic
                    // only if write access is granted.
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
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
     * REQUEST_WRITE_STORAGE resumes the photo flow that addImage started once it is granted;
     * request code 1 and any other code only show a refusal toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "用户拒绝了权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_WRITE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //用户同意使用write
                    Log.e("YiFeiZanWeightActivity", "权限同意");
                    toPic();
                } else {
                    //用户不同意，向用户展示该权限作用
                    Log.e("YiFeiZanWeightActivity", "权限拒绝");
                    Toast.makeText(this, "权限拒绝", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                Toast.makeText(this, "用户拒绝了权限", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * RWStream for the current socket, replaced by mysocket or connServer each time a reader
     * starts.
     */
    private RWStream client;

    /**
     * Set from readerPause.start when a reader starts, and cleared in onPause.
     */
    private boolean mIsRunning;

    /**
     * Shared by the reader threads and the lifecycle callbacks; onPause and onResume reach the
     * reader only through it.
     */
    private final RWStream.Pause readerPause = new RWStream.Pause();

    /** Lets client read unless the screen is paused; a paused one is started by onResume. */
    private void startReader() {
        mIsRunning = readerPause.start(client);
    }

    //连接服务端....
    private void connServer(final BluetoothDevice device) {
        try {
            final String name = device.getName();
            // The socket being replaced is closed, and no longer offered to later screens.
            MyApplication.closeSocket(socket);
           socket = (BluetoothSocket) device.getClass().getDeclaredMethod("createRfcommSocket", int.class).invoke(device, 1);
            new Thread() {
                public void run() {
                    try {
                        // Blocks until connected. Code 10 and the shared socket are only set after
                        // it succeeds. An IOException closes the socket and reports the failure.
                        socket.connect();
                        handler.sendEmptyMessage(10);
                        MyApplication.setSocket(socket, name);
                        // 创建收发线程对象client
                        client = new RWStream(socket, new RWStream.DataShow() {
                            public void getMessager(String data) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = data;
                                handler.sendMessage(msg);// 更新用户界面
                            }
                        });
                        // The reader starts only after the socket is stored in MyApplication; its
                        // code 1 messages keep weight current.
                        startReader();
                        client.run();
                    } catch (IOException e) {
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

    //搜索蓝牙.....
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
        // A cancelled camera or viewer changes nothing, and the empty file
        // from toPic is not listed.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == 100) {
                // A cancelled capture leaves no empty picture in the gallery.
                getContentResolver().delete(FindURI.getImageContentUri(this, xiangJiFile), null, null);
            }
            return;
        }
        // The viewer returns the index of a deleted photo. The same index is removed from list and
        // files, keeping them aligned. A missing index removes the first photo.
        if (requestCode == 200) {
            int index = data.getIntExtra("index", 0);
            list.remove(index);
            files.remove(index);
            baseDataAdapter.setList(list);
            baseDataAdapter.notifyDataSetChanged();
            return;
        }
        // A successful capture goes to the front of both lists, ahead of the add entry, so
        // positions stay aligned.
        if (requestCode == 100) {
            Uri img_uri = Uri.fromFile(xiangJiFile);
            list.add(0, xiangJiFile.getAbsolutePath());
            files.add(0, xiangJiFile);
            baseDataAdapter.setList(list);
            baseDataAdapter.notifyDataSetChanged();
        }
        // Bluetooth was switched on: the bonded devices replace both lists.
        if (requestCode == REQUEST_ENABLE) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "蓝牙已开启", Toast.LENGTH_SHORT).show();
                getMyBondedDevices();
            } else {
                Toast.makeText(this, "蓝牙未开启", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //获取配对列表
    private void getMyBondedDevices() {
        deviceNames.clear();
        devices.clear();
        if (bluetoothAdapter.getBondedDevices() != null) {
            List<BluetoothDevice> devicesList = new ArrayList<>(bluetoothAdapter.getBondedDevices());
            devices.addAll(devicesList);
            for (BluetoothDevice device : devicesList) {//把所有已经配对的设备添加到各表中
                deviceNames.add(device.getName());
            }
        }
    }

    // 创建蓝牙广播接收者
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {//搜索到蓝牙设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                devices.add(device);
                deviceNames.add(TextUtils.isEmpty(device.getName()) ? "未命名" : device.getName());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // A device with this exact name is connected to without the picker, after
                // discovery is stopped.
                if ("HC-06".equals(device.getName())) {
                    //取消搜索
                    bluetoothAdapter.cancelDiscovery();
                    no_lanya.setVisibility(View.GONE);
                    tv_yes_lanya.setVisibility(View.VISIBLE);
                    tv_yes_lanya.setText(device.getName());
                    connServer(device);

                }
                if (title != null) {
                    title.setText("设备扫描中，请稍后。。。");
                }
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                if (title != null) {
                    title.setText("请选择对应的的设备连接！");
                }
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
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
                    progress.dismiss();
                    dialog.dismiss();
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
        //设置广播信息过滤
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);//每搜索到一个设备
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);//搜索结束
        //注册蓝牙广播监听
        registerReceiver(receiver, intentFilter);
        // A reader stopped by onPause is started again on the connected socket.
        if (readerPause.resume()) {
            mysocket();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //注销广播
        unregisterReceiver(receiver);
        mIsRunning = false;
        readerPause.pause();
    }

}
