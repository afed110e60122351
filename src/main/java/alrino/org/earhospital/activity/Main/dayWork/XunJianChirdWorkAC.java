/*
 * Shows the checkpoints of one inspection task as a list and lets the user scan each one and
 * record its result. The list comes from the server, or in offline mode from the JSON string the
 * caller passes in as nextPagerData. Tapping an item that has not been scanned opens a QR scanner;
 * the scanned text goes to a detail screen, and when that screen returns the list is reloaded
 * online, or the tapped item and the cached offline task are stamped. Network callbacks send
 * message codes to a Handler, and the server path and the offline path both end in setData, which
 * rebuilds the shared list. The position field ties the tapped item to the result that arrives
 * later.
 */
package alrino.org.earhospital.activity.Main.dayWork;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.dayWork.adapter.XunJianChirldAdapter;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.parentView.MyListView;
import alrino.org.earhospital.util.ACache;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.NetWorkUtils;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Category 日常工作-巡检-巡检子任务
 */
public class XunJianChirdWorkAC extends AppCompatActivity {

    private SimpleDateFormat formater;
    private String task_name;
    private TextView pepol_name;
    private String task_id;
    private String nextPagerData;
    /**
     * Index of this task inside the cached offline array "xunjianlixian"; saveBenDiData uses it to
     * find the record it rewrites.
     */
    private int paraterPosition;//第几个子任务(离线保存用到)

    private String startTime;
    private ArrayList<Map<String, Object>> list;
    private XunJianChirldAdapter adapter;
    private String route_id;
    private String equipment_id;
    private CustomProgressDialog progress;
    private final int REQUEST_CODE_SCAN = 100;//每个item的二维码扫描
    /**
     * onActivityResult checks this value as both the request code and the result code, so the
     * detail screen must finish with result code 233 for the save branch to run.
     */
    private final int REQUEST_CODE_SAVE = 233;//每个item的二维码扫描结果

    /**
     * Index of the last tapped item, set in onItemClick1 and read when the scan and save results
     * come back, so it must still point at the same entry of list by then.
     */
    private int position;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xun_jian_chird_work);
        Bundle bundle = getIntent().getExtras();
        // requireNonNull throws at once if the screen was started without extras; the later
        // getExtras calls rely on this check having passed.
        route_id = Objects.requireNonNull(bundle).getString("route_id");
        startTime = getIntent().getExtras().getString("startTime");
        paraterPosition = getIntent().getExtras().getInt("position");
        formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        task_name = getIntent().getExtras().getString("task_name");
        task_id = getIntent().getExtras().getString("task_id");
        nextPagerData = getIntent().getExtras().getString("nextPagerData");
        progress = CustomProgressDialog.createDialog(this);
        initUI();
        // Online mode loads only when a network is connected. Offline mode uses the data passed
        // in, and treats an empty string or "[]" as nothing downloaded.
        if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
            if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                initData();
            } else {
                Toast.makeText(this, "暂无网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
            }
        } else {
            if ("".equals(nextPagerData) || "[]".equals(nextPagerData)) {
                Toast.makeText(this, "下载数据为空", Toast.LENGTH_SHORT).show();
            } else {
                setData(nextPagerData);
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }

    private void initUI() {
        TextView day = (TextView) findViewById(R.id.time);
        TextView task = (TextView) findViewById(R.id.shebei_1);
        TextView start_time_1 = (TextView) findViewById(R.id.start_time_1);
        // A value longer than 10 characters, such as one shaped "yyyy-MM-dd HH:mm:ss", shows only
        // its first 10 (the yyyy-MM-dd part) in the day field.
        if (startTime.length() > 10) {
            day.setText(startTime.substring(0, 10));
        } else {
            day.setText(startTime);
        }
        start_time_1.setText(startTime);
        task.setText(task_name);
        MyListView listView = findViewById(R.id.listView);
        list = new ArrayList<>();
        adapter = new XunJianChirldAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Empty log_time means the checkpoint has not been scanned, so the scanner opens.
                // A scanned item with non-zero isException opens the exception view, and a scanned
                // item with isException 0 does nothing. The int cast works because both setData
                // and the offline update store isException as an int.
                if (ObjectUtil.isBlank(list.get(position).get("log_time") + "")) {
                    onItemClick1(position, false);/*没扫描过二维码*/
                } else if ((int) list.get(position).get("isException") != 0) {
                    onItemClick1(position, true);/*有异常，就填写异常*/
                }
            }
        });
        pepol_name = (TextView) findViewById(R.id.pepol_name);
    }

    // android Handler处理机制
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every outcome branch stops the progress dialog that initData started.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT)
                        .show();
            }
            // A request timeout falls back to the passed-in offline data, but only when offline
            // mode is on and that data is not empty.
            if (msg.what == SEND_HTTP_ERROR_LIXIAN) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "请求超时，已转为离线操作", Toast.LENGTH_SHORT)
                        .show();
                if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                    Toast.makeText(getApplicationContext(), "没有开启离线模式，无法保存数据", Toast.LENGTH_SHORT).show();
                } else {
                    if ("".equals(nextPagerData) || "[]".equals(nextPagerData)) {
                        Toast.makeText(getApplicationContext(), "无下载数据，请先连接网络下载数据", Toast.LENGTH_SHORT).show();
                    } else {
                        setData(nextPagerData);
                    }
                }
            }
            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                // The body is decoded with SendUtil.receive. A status of 0 carries the checkpoint
                // array in "data"; any other status shows msg, and the user-verification-failure
                // msg also opens the login screen.
                String result = SendUtil.receive(msg.obj.toString());
                // 解析json对象
                JSONObject itemObject = null;
                try {
                    itemObject = new JSONObject(result);
                    if (itemObject.getInt("status") == 0) {
                        String data = itemObject.getString("data");
                        setData(data);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                itemObject.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                        if (("用户信息验证失败").equals(itemObject
                                .getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(),
                                    LonginActivity.class);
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
     * Clears list before parsing, so each load replaces the entries instead of appending.
     * task_log_id is stored only when present and not null, and equipmentThresho defaults to "".
     * Any other missing field throws in getString; the catch then leaves list holding the entries
     * built so far, and the adapter is not notified.
     */
    private void setData(String data) {
        JSONArray arry_root = null;
        try {
            arry_root = new JSONArray(data);
            list.clear();
            for (int i = 0; i < arry_root.length(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                JSONObject object = arry_root.getJSONObject(i);
                map.put("route_id", object.getString("route_id"));
                map.put("equipmentName", object.getString("equipmentName"));
                if (!object.isNull("task_log_id")) {
                    map.put("task_log_id", object.getString("task_log_id"));
                }
                map.put("id", object.getString("id"));
                map.put("equipment_sequence", object.getString("equipment_sequence"));
                map.put("equipment_id", object.getString("equipment_id"));
                map.put("isException", object.getInt("isException"));
                map.put("log_time", object.getString("log_time"));
                map.put("userName", object.getString("userName"));
                map.put("exceptionStr", object.getString("exceptionStr"));
                if (!object.isNull("equipmentThresho")) {
                    map.put("equipmentThresho", object.getString("equipmentThresho"));
                } else {
                    map.put("equipmentThresho", "");
                }
                list.add(map);
            }
            // The person label uses the first entry's userName, or the stored user id when that is
            // blank or the list is empty, with "无" as the last fallback.
            if (list.size() > 0) {
                String userName = list.get(0).get("userName") + "";
                userName = ObjectUtil.isBlank(userName) ? MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU, "无") : userName;
                pepol_name.setText(userName);
            } else {
                pepol_name.setText(MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU, "无"));
            }
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message codes the network callbacks send to handler; the 15 code marks a socket timeout that
     * should switch to offline data.
     */
    private int SEND_HTTP_ERROR_LIXIAN = 15;//网络请求超时进行本地保存
    private final int SEND_HTTP_ERROR = 1;// 表示发送失败
    private final int SEND_HTTP_SUCCESS = 2;// 表示发送成功

    /**
     * Sends type "1" and the task id as a JSON object, then encodes it and the stored token with
     * SendUtil.send before posting to tblTask/getTaskById. The result reaches handler as a
     * message, not a return value.
     */
    private void initData() {
        progress.startProgressDialog();
        Map<String, String> httpMap = new HashMap<String, String>();
        Map<String, String> paramter = new HashMap<String, String>();
        paramter.put("type", "1");/*子任务*/
        paramter.put("id", task_id);
        JSONObject rootObject = new JSONObject(paramter);
        String data = rootObject.toString();
        data = SendUtil.send(data);
        httpMap.put("data", data);
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        token = SendUtil.send(token);
        httpMap.put("token", token);
        System.out.println(data);
        // 使用okhttp框架拿到服务器数据
        String path = new Common().getRequstUrl() + "tblTask/getTaskById";
        OkHttp3Utils.doSynPost(path, httpMap, new okhttp3.Callback() {

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                // A response with a non-success status gets a generic error text, and the response
                // is closed before the message is sent.
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    Message message = new Message();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = s;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // 写错误的响应方法
                Log.d("Dong", "IOException:" + call.request().body().toString());
                // Only a SocketTimeoutException triggers the offline fallback; any other IO
                // failure shows the generic error.
                if (e instanceof SocketTimeoutException) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR_LIXIAN;
                    message.obj = "";
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // First stage: the scanned text is passed on to the detail screen together with the ids
        // recorded at tap time, state 0, and the threshold of the tapped item.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getExtras().getString("codedContent");
                Intent intent = new Intent(this, XunJianDetileActivity.class);
                intent.putExtra("result", content);
                intent.putExtra("taskId", task_id);
                intent.putExtra("routeId", route_id);
                intent.putExtra("equipmentId", equipment_id);
                intent.putExtra("state", 0);
                intent.putExtra("equipmentThresho", list.get(position).get("equipmentThresho") + "");
                startActivityForResult(intent, REQUEST_CODE_SAVE);
            }
        } else if (requestCode == REQUEST_CODE_SAVE && resultCode == REQUEST_CODE_SAVE) {
            if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                    initData();
                } else {
                    Toast.makeText(this, "暂无网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
                }
            } else {/*离线保存*/
                // The current time becomes log_time, and isException defaults to 1 when the detail
                // screen sent none. The cache is written first, then the in-memory map, which
                // makes the item show as scanned.
                Map<String, Object> map = list.get(position);
                Date date = new Date(System.currentTimeMillis());
                String time = formater.format(date);
                int isException = data.getIntExtra("isException", 1);
                saveBenDiData(isException, time);
                map.put("log_time", time);
                map.put("isException", isException);
                list.set(position, map);
                adapter.setList(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 离线保存巡检数据
     */
    private void saveBenDiData(int isException, String log_time) {
        // Does nothing when the offline cache is missing or empty, so offline edits are kept only
        // for data that was downloaded earlier.
        ACache mCache = ACache.get(this);
        JSONArray asJSONArray = mCache.getAsJSONArray("xunjianlixian");
        if (null != asJSONArray && asJSONArray.length() > 0) {
            try {
                // taskDetail is read as text and indexed by position, so its order must match the
                // list built from nextPagerData.
                String taskDetail = asJSONArray.getJSONObject(paraterPosition).getString("taskDetail");
                JSONArray taskDetailArr = new JSONArray(taskDetail);

                taskDetailArr.getJSONObject(position).put("isException", isException);
                taskDetailArr.getJSONObject(position).put("log_time", log_time);
                // Counts entries with a non-blank log_time to derive the task state: all stamped
                // gives 2, none gives 0, anything else gives 1. For example, 2 of 3 stamped gives
                // 1, and 3 of 3 gives 2.
                int count = 0;
                for (int i = 0; i < taskDetailArr.length(); i++) {
                    if (!ObjectUtil.isBlank(taskDetailArr.getJSONObject(i).getString("log_time"))) {
                        count++;
                    }
                }
                if (count == taskDetailArr.length()) {/*巡检终止*/
                    asJSONArray.getJSONObject(paraterPosition).put("state", 2);
                } else if (count == 0) {/*未开始*/
                    asJSONArray.getJSONObject(paraterPosition).put("state", count);
                } else {/*进行中*/
                    asJSONArray.getJSONObject(paraterPosition).put("state", 1);
                }
                // Written back as an array; getString on the next read returns its JSON text, so
                // the parse above still works.
                asJSONArray.getJSONObject(paraterPosition).put("taskDetail", taskDetailArr);
                mCache.put("xunjianlixian", asJSONArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the tapped index and its ids for onActivityResult. flag false opens the scanner; flag
     * true opens the exception view.
     */
    private void onItemClick1(int position, boolean flag) {
        this.position = position;
        equipment_id = list.get(position).get("equipment_id") + "";
        // Replaces the route id taken from the extras with the tapped item's own route id.
        route_id = list.get(position).get("route_id") + "";
        if (!flag) {
            ZxingConfig config = new ZxingConfig();
            config.setPlayBeep(true);//是否播放扫描声音
            config.setShake(true);//是否震动
            // Barcode decoding is off, so only QR codes are read; the item's equipment id goes to
            // the scanner as the toZxingID extra.
            config.setDecodeBarCode(false);//是否扫描条形码
            config.setReactColor(R.color.blue_color);//设置扫描框四个角的颜色
            config.setFrameLineColor(R.color.white_color);//设置扫描框边框颜色
            config.setFullScreenScan(false);//是否全屏扫描
            config.setShowFlashLight(true);//是否显示闪光灯
            config.setShowAlbum(true);//是否显示相册
            config.setShowbottomLayout(false);//是否显示底部布局
            Intent intent = new Intent(this, com.yzq.zxinglibrary.android.CaptureActivity.class);
            intent.putExtra("zxingConfig", config);
            intent.putExtra("toZxingID", equipment_id);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        } else {
            // The exception view needs task_log_id, which the server sends only after a record has
            // been submitted. Items stamped only offline get a prompt instead.
            if (list.get(position).containsKey("task_log_id") && !ObjectUtil.isBlank(list.get(position).get("task_log_id") + "")) {
                String id = list.get(position).get("task_log_id") + "";
                Intent intent = new Intent(this, XunJianException_activity.class);
                intent.putExtra("id", id);
                intent.putExtra("equipmentName", list.get(position).get("equipmentName") + "");
                startActivity(intent);
            } else {
                Toast.makeText(this, "请先提交服务器", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
