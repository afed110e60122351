/*
 * Shows the equipment checkpoints of one patrol task and lets the user sign in at each one by
 * scanning its QR code. onCreate reads the task from the intent extras. It then fills the list
 * from the server through initData when offline mode is off, or from the passed-in nextPagerData
 * when it is on. Network results come back through handler, which calls setData to rebuild the
 * rows. Tapping an unsigned row stores its index and equipment in fields and opens the scanner;
 * the scanned content goes to XunGengDetileActivity. When that activity returns REQUEST_CODE_SAVE,
 * the row is stamped with the current time both in memory and in the ACache copy of the task list.
 */
package alrino.org.earhospital.activity.Main.catch9.xungeng;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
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
 * 巡更 设备列表
 */
public class XunGengChirdWorkAc extends AppCompatActivity {

    private TextView pepol_name;

    /**
     * Created during construction on the main thread, so it is bound to the main looper; the
     * OkHttp callback in initData posts here so toasts, the dialog and list updates run on the UI
     * thread. Each branch stops the progress dialog that initData started.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
            }
            // A socket timeout falls back to the offline copy passed in the intent, but only if
            // offline mode is enabled and that copy holds at least one entry.
            if (msg.what == SEND_HTTP_ERROR_LIXIAN) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "请求超时，已转为离线操作", Toast.LENGTH_SHORT).show();
                if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                    Toast.makeText(getApplicationContext(), "没有开启离线模式，无法保存数据", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Same emptiness test as in onCreate: an empty string or an empty JSON array
                    // means nothing was downloaded for offline use.
                    if ("".equals(nextPagerData) || "[]".equals(nextPagerData)) {
                        Toast.makeText(getApplicationContext(), "无下载数据，请先连接网络下载数据", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    setData(nextPagerData);
                }

            }
            if (msg.what == SEND_HTTP_SUCCESS) {
                //数据请求成功
                progress.stopProgressDialog();
                // The raw body goes through SendUtil.receive before parsing, mirroring the
                // SendUtil.send applied to the request in initData.
                String retult = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(retult);
                    int state = jsonObject.getInt("status");
                    // status 0 means success; data is expected to be a JSON array string of
                    // equipment rows, which setData parses.
                    if (state == 0) {
                        String data = jsonObject.getString("data");
                        setData(data);

                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // This exact server message sends the user to the login screen; any other
                        // non-zero status only shows the message.
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };
    /**
     * Message codes shared by the HTTP callback and handler; they only need to differ from each
     * other.
     */
    private final static int SEND_HTTP_ERROR = 1;
    private final static int SEND_HTTP_SUCCESS = 2;
    private final static int SEND_HTTP_ERROR_LIXIAN = 15;
    private final int REQUEST_CODE_SCAN = 100;
    /**
     * Used both as the request code for XunGengDetileActivity and as the result code it must
     * return to mark a successful save.
     */
    private final static int REQUEST_CODE_SAVE = 255;//请求code
    private ScrollView scrollView;
    private String startTime;
    /**
     * JSON array string of this task's equipment rows, used when offline or after a request
     * timeout.
     */
    private String nextPagerData;//下载到本地的数据内容
    private String task_name, route_id, task_id, equipment_id;
    private String equipmentName;

    private ArrayList<Map<String, Object>> list;
    private XunJianChirldAdapter adapter;
    private CustomProgressDialog progress;
    /**
     * Index of the row being scanned; set in onItemClick1 and read later in onActivityResult and
     * saveBenDiData, so it must still point at the same row when the detail screen returns.
     */
    private int position;//当前点击的设备位置
    /**
     * Index of this task inside the cached XUN_GENG_LIST array; it must match the cache order or
     * the wrong task is updated.
     */
    private int paraterPosition;//任务在本地缓存列表中的位置

    private SimpleDateFormat formater;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xun_geng_chird_work_ac);
        // Extras must be present; startTime in particular is dereferenced in initUI without a null
        // check.
        route_id = Objects.requireNonNull(getIntent().getExtras()).getString("route_id");
        startTime = getIntent().getExtras().getString("startTime");
        paraterPosition = getIntent().getExtras().getInt("position");
        formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        task_name = getIntent().getExtras().getString("task_name");
        nextPagerData = getIntent().getExtras().getString("nextPagerData");
        task_id = getIntent().getExtras().getString("task_id");
        progress = CustomProgressDialog.createDialog(this);
        // initUI has to run before any setData call because it creates list, adapter, pepol_name
        // and scrollView.
        initUI();
        if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {//没有开启离线模式

            if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {//请求网络
                initData();
            } else {
                Toast.makeText(XunGengChirdWorkAc.this, "暂无网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
            }
        } else {//开启离线模式
            if ("".equals(nextPagerData) || "[]".equals(nextPagerData)) {
                Toast.makeText(XunGengChirdWorkAc.this, "下载数据为空", Toast.LENGTH_SHORT).show();
            } else {
                setData(nextPagerData);
            }


        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds list from a JSON array of equipment objects. All keys except equipmentThresho are
     * required: a missing one throws JSONException, which is caught after list was cleared and
     * partly refilled, so the adapter is not refreshed.
     */
    private void setData(String data) {
        try {
            JSONArray object = new JSONArray(data);//获取data
            list.clear();
            for (int i = 0; i < object.length(); i++) {
                Map<String, Object> map = new HashMap<>();
                JSONObject jsonObject = object.getJSONObject(i);
                map.put("route_id", jsonObject.getString("route_id"));
                map.put("equipmentName", jsonObject.getString("equipmentName"));
                map.put("id", jsonObject.getString("id"));
                map.put("equipment_sequence", jsonObject.getString("equipment_sequence"));
                map.put("equipment_id", jsonObject.getString("equipment_id"));
                map.put("isException", jsonObject.getInt("isException"));
                map.put("log_time", jsonObject.getString("log_time"));//最后一次签到时间
                map.put("userName", jsonObject.getString("userName"));
                map.put("exceptionStr", jsonObject.getString("exceptionStr"));

                // A JSON null threshold becomes an empty string, so later "" + get() never yields
                // "null" for this key.
                if (jsonObject.isNull("equipmentThresho")) {
                    map.put("equipmentThresho", "");//巡更设备阈值
                } else {
                    map.put("equipmentThresho", "" + jsonObject.getString("equipmentThresho"));//巡更设备阈值
                }


                list.add(map);
            }
            // The handler name shown is the first row's userName; when that is blank or there are
            // no rows, the stored user id is used, falling back to "无".
            if (list.size() > 0) {
                String naem = "" + list.get(0).get("userName");
                if (ObjectUtil.isBlank(naem)) {
                    naem = MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU, "无");
                }
                pepol_name.setText(naem);
            } else {
                pepol_name.setText(MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU, "无"));//处理人
            }
            adapter.setList(list);
            adapter.notifyDataSetChanged();
            // The list sits inside a ScrollView, so after a reload the view is scrolled back to
            // the top.
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the back image is handled; it closes this screen.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            default:
                break;
        }

    }

    private void initUI() {

        TextView textView = findViewById(R.id.time);
        TextView shebei_1 = findViewById(R.id.shebei_1);
        TextView start_date_1 = findViewById(R.id.start_time_1);
        // Only the date part goes in the header, e.g. a "yyyy-MM-dd HH:mm:ss" value is cut to its
        // first 10 characters "yyyy-MM-dd". Shorter values are shown as they are.
        if (startTime.length() > 10) {
            textView.setText(startTime.substring(0, 10));
        } else {
            textView.setText(startTime);
        }

        start_date_1.setText(startTime);
        shebei_1.setText(task_name);
        MyListView listView = findViewById(R.id.listView);
        scrollView = findViewById(R.id.scrollView);
        // The adapter is built on this same list instance; setData and onActivityResult mutate it
        // in place and then notify the adapter.
        list = new ArrayList<>();
        adapter = new XunJianChirldAdapter(XunGengChirdWorkAc.this, list);
        pepol_name = findViewById(R.id.pepol_name);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 只有尚未签到的设备才能扫码
                if (ObjectUtil.isBlank("" + list.get(position).get("log_time"))) {
                    // Rows that already have a log_time are ignored, so a device cannot be scanned
                    // twice from this screen.
                    onItemClick1(position);
                }

            }
        });
    }


    /**
     * Requests the task's equipment rows from tblTask/getTaskById. The body is a JSON object
     * {"type":"5","id":task_id} passed through SendUtil.send, and the stored token is encoded the
     * same way.
     */
    private void initData() {
        progress.startProgressDialog();
        Map<String, String> map = new HashMap<>();
        map.put("type", "5");
        map.put("id", task_id);
        String jointStr = new JSONObject(map).toString();
        String dataStr = SendUtil.send(jointStr);//获取加密数据
        Map<String, String> httpMap = new HashMap<>();
        httpMap.put("data", dataStr);
        String tokenStr = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        httpMap.put("token", tokenStr);
        System.out.println(dataStr);
        String url = new Common().getRequstUrl();
        OkHttp3Utils.doSynPost(url + "tblTask/getTaskById", httpMap, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only a timeout leads to the offline fallback; every other I/O failure shows a
                // generic retry message.
                if (e instanceof SocketTimeoutException) {
                    //判断超时异常
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR_LIXIAN;
                    message.obj = "";
                    handler.sendMessage(message);
                } else {
                    //其他错误
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    handler.sendMessage(message);
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx responses are treated as errors, and their body is logged for diagnosis.
                // The body is read once per branch, as an OkHttp body can only be consumed once.
                if (response.isSuccessful()) {
                    String str = response.body().string();
                    Message message = new Message();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = str;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().string());
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result opens the detail screen with the scanned text and the selected row's ids.
        // The threshold is read from the row at position, which onItemClick1 set before starting
        // the scan.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getExtras().getString("codedContent");
                Intent intent = new Intent(this, XunGengDetileActivity.class);
                intent.putExtra("result", content);
                intent.putExtra("taskId", task_id);
                intent.putExtra("routeId", route_id);
                intent.putExtra("equipmentId", equipment_id);
                intent.putExtra("equipmentName", equipmentName);
                intent.putExtra("equipmentThresho", "" + list.get(position).get("equipmentThresho"));
                startActivityForResult(intent, REQUEST_CODE_SAVE);
            }

        } else if (requestCode == REQUEST_CODE_SAVE && resultCode == REQUEST_CODE_SAVE) {

            Map<String, Object> map = list.get(position);
            String date = formater.format(new Date());
            saveBenDiData(0, date);
            map.put("log_time", date);
            map.put("isException", 0);
            list.set(position, map);
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes a sign-in into the cached task list. The entry at paraterPosition holds a taskDetail
     * array whose order is assumed to match the displayed list, so index position addresses the
     * same device. If the cache is missing or empty, nothing is written and only the on-screen row
     * changes.
     */
    private void saveBenDiData(int i, String date) {
        ACache mAcache = ACache.get(this);// 获取本地缓存数据
        JSONArray retult = mAcache
                .getAsJSONArray(MyApplication.XUN_GENG_LIST);// 获取本地保存的数据

        if (retult != null && retult.length() > 0) {
            try {
                JSONObject jsonObject = retult.getJSONObject(paraterPosition);
                // getString also accepts the JSONArray stored back at the end of this method,
                // returning its JSON text, so the value parses here on every later call.
                String taskDetail = jsonObject.getString("taskDetail");
                JSONArray jsonArray = new JSONArray(taskDetail);
                jsonArray.getJSONObject(position).put("isException", i);
                jsonArray.getJSONObject(position).put("log_time", date);
                // Counts devices with a non-blank log_time to derive the task state.
                int count = 0;
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject object = jsonArray.getJSONObject(j);
                    String logTime = object.getString("log_time");
                    if (!ObjectUtil.isBlank(logTime)) {
                        count++;
                    }

                }
                // State is 2 when every device is signed, 0 when none is, and 1 otherwise. For
                // example, 1 of 3 gives 1 and 3 of 3 gives 2.
                if (count == jsonArray.length()) {
                    retult.getJSONObject(paraterPosition).put("state", 2);
                } else if (count == 0) {
                    retult.getJSONObject(paraterPosition).put("state", count);
                } else {
                    retult.getJSONObject(paraterPosition).put("state", 1);
                }
                retult.getJSONObject(paraterPosition).put("taskDetail", jsonArray);
                // The whole array is written back under the same key. Any exception, such as an
                // index outside the cached arrays, skips the write and is only printed.
                mAcache.put(MyApplication.XUN_GENG_LIST, retult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records which row is being scanned in the fields read when the scan and detail screens
     * return. The row's route_id replaces the value that came from the intent.
     */
    private void onItemClick1(int position) {
        equipment_id = "" + list.get(position).get("equipment_id");
        this.position = position;
        equipmentName = "" + list.get(position).get("equipmentName");
        route_id = "" + list.get(position).get("route_id");
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);
        config.setShake(true);
        // Only QR codes are decoded. Flashlight and album buttons are shown, and the bottom layout
        // is hidden.
        config.setDecodeBarCode(false);
        config.setReactColor(R.color.blue_color);
        config.setFrameLineColor(R.color.white_color);
        config.setFullScreenScan(false);
        config.setShowFlashLight(true);
        config.setShowAlbum(true);
        config.setShowbottomLayout(false);
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("zxingConfig", config);
        // The expected equipment id is also passed to the scanner under toZxingID.
        intent.putExtra("toZxingID", equipment_id);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }


}
