/*
 * Shows the child rows of one alarm or equipment task and lets the user open a row to record its
 * result. onCreate reads the task from the intent extras and builds the header and adapter in
 * initUI. It then either posts a request through initData or, in offline mode, parses the cached
 * JSON passed in "nextPagerData". Server replies come back through the handler to setData, which
 * refills the shared list. A row tap records its index in position and starts a detail screen;
 * onActivityResult uses that index to update the row and the offline cache in saveBenDiData.
 */
package alrino.org.earhospital.activity.Main.catch9.baoJingWork;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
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

public class BaoJingWorkChiledActivity extends AppCompatActivity implements BaoJingChirldAdapter.IOnItemClick {
    private String task_name;
    private String route_id;
    private String startTime;
    private String type;
    private String executeUserName;
    private String equipment_id;
    private BaseAdapter adapter;
    private SimpleDateFormat formater;
    private TextView pepol_name;
    private ArrayList<Map<String, Object>> list;
    private String task_id;
    /**
     * Index of this task inside the cached "baojinglixian" array, taken from the intent's
     * "position" extra; saveBenDiData uses it to find the task whose details it rewrites.
     */
    private int paraterPosition;
    // 扫码command的请求码
    private final int REQUEST_CODE_SCAN = 100;

    private String nextPagerData;//离线的时候所有的数据
    /**
     * Row last tapped, stored by OnItemClicked and read back when a detail screen returns, so it
     * must still refer to the same row when the result arrives.
     */
    private int position;
    private CustomProgressDialog progress;
    /**
     * Used both as the request code for detail screens and as the result code they must return to
     * count as a save.
     */
    private final int REQUEST_CODE_SAVE = 233;
    /**
     * Created on the UI thread, so messages posted from the OkHttp callback threads are handled on
     * the main thread. Codes: SEND_HTTP_ERROR shows an error toast, SEND_HTTP_SUCCESS carries the server reply,
     * SEND_HTTP_ERROR_LIXIAN is the timeout.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            //请求超时时，开启了离线模式就改用离线数据显示
            if (msg.what == SEND_HTTP_ERROR_LIXIAN) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "请求超时，已转为离线操作", Toast.LENGTH_SHORT).show();
                // The timeout fallback only applies when offline mode is on in
                // MyApplication.mSettings; otherwise the user is told nothing can be saved.
                if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                    Toast.makeText(getApplicationContext(), "没有开启离线模式，无法保存数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Cached data of "" or "[]" has no rows, so the screen stays empty instead of
                // calling setData.
                if ("".equals(nextPagerData) || "[]".equals(nextPagerData)) {
                    Toast.makeText(getApplicationContext(), "无下载数据，请先连接网络下载数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                setData(nextPagerData);

            }

            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                // 对数据进行解析
                String result = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject json = new JSONObject(result);
                    // A status of 0 means "data" holds the JSON array of rows; any other status
                    // shows the server's "msg".
                    if (json.getInt("status") == 0) {
                        String data = json.getString("data");
                        setData(data);
                    } else {
                        Toast.makeText(getApplicationContext(), json.getString("msg") + "", Toast.LENGTH_SHORT).show();
                        // Only this exact failure text opens the login screen; other failure
                        // messages just show the toast.
                        if ("用户信息验证失败".equals(json.getString("msg"))) {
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
     * Message codes shared by the OkHttp callbacks and the handler; each callback sets one of them
     * as msg.what.
     */
    private int SEND_HTTP_ERROR_LIXIAN = 15;
    private final int SEND_HTTP_ERROR = 1;
    private final int SEND_HTTP_SUCCESS = 2;

    /**
     * Turns a JSON array string into row maps in list and pushes them to the adapter; both the
     * server reply and the offline cache use this path.
     */
    private void setData(String data) {
        try {
            JSONArray dataJson = new JSONArray(data);
            // Clearing first makes each call replace the rows instead of appending, which matters
            // when both the cache and a reply arrive.
            list.clear();
            for (int i = 0; i < dataJson.length(); i++) {
                Map<String, Object> map = new HashMap<>();
                JSONObject task = dataJson.getJSONObject(i);
                // Type "7" rows are alarm records and keep a different set of keys from equipment
                // rows; the adapter for each type reads only its own keys.
                if (type.equals("7")) {
                    //报警任务的数据
                    map.put("content", task.getString("content"));
                    map.put("id", task.getString("id"));
                    map.put("execute_user_id", task.getString("execute_user_id"));
                    map.put("task_name", task.getString("task_name"));
                    map.put("mwInfo_id", task.getString("mwInfo_id"));
                    map.put("type", task.getString("type"));
                    map.put("code_num", task.getString("code_num"));
                    if (!task.isNull("equipmentThresho")) {
                        map.put("equipmentThresho", task.getString("equipmentThresho"));
                    } else {
                        map.put("equipmentThresho", "");
                    }
                    // "is_jiedan" is true once a row has a non-blank log_time, so a row counts as
                    // accepted as soon as a log time is recorded.
                    if (ObjectUtil.isBlank(task.getString("log_time"))) {
                        map.put("is_jiedan", false);
                    } else {
                        map.put("is_jiedan", true);
                    }
                    list.add(map);
                } else {
                    //正常的数据的
                    map.put("route_id", task.getString("route_id"));
                    map.put("equipmentName", task.getString("equipmentName"));
                    // task_log_id is stored only when present, so readers of the map must allow
                    // the key to be missing.
                    if (!task.isNull("task_log_id")) {
                        map.put("task_log_id", task.getString("task_log_id"));
                    }
                    map.put("id", task.getString("id"));
                    map.put("equipment_id", task.getString("equipment_id"));
                    map.put("isException", task.getInt("isException"));
                    map.put("log_time", task.getString("log_time"));
                    if (ObjectUtil.isBlank(task.getString("log_time"))) {
                        map.put("is_jiedan", false);
                    } else {
                        map.put("is_jiedan", true);
                    }
                    map.put("userName", task.getString("userName"));
                    map.put("exceptionStr", task.getString("exceptionStr"));
                    // A null threshold becomes "", so the "" + value concatenation in
                    // OnItemClicked and onActivityResult never produces "null" for this key.
                    if (!task.isNull("equipmentThresho")) {
                        map.put("equipmentThresho", task.getString("equipmentThresho"));
                    } else {
                        map.put("equipmentThresho", "");
                    }
                    list.add(map);
                }

            }
            // The cast must match the adapter class chosen in initUI, which uses the same type
            // test.
            if (type.equals("7")) {
                ((YiFeiBaoJingChirldAdapter) adapter).setList(list);
                adapter.notifyDataSetChanged();
            } else {
                ((BaoJingChirldAdapter) adapter).setList(list);
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_jing_work_chiled);
        // requireNonNull fails early if the launching intent has no extras; the later getExtras
        // calls rely on that check.
        route_id = Objects.requireNonNull(getIntent().getExtras()).getString("route_id");
        startTime = getIntent().getExtras().getString("startTime");
        paraterPosition = getIntent().getExtras().getInt("position");
        formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        task_name = getIntent().getExtras().getString("task_name");
        type = getIntent().getExtras().getString("type");
        executeUserName = getIntent().getExtras().getString("executeUserName");
        task_id = getIntent().getExtras().getString("task_id");
        //系统缓存的数据
        nextPagerData = getIntent().getExtras().getString("nextPagerData");
        progress = CustomProgressDialog.createDialog(this);
        initUI();
        // With offline mode off, data is fetched only when a network is present. With it on, the
        // cache is always used and no request is made.
        if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
            if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {//有网络
                initData();
            } else {//无网络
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

    /**
     * Handles the back image; clicks on any other view id do nothing.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            finish();
        }
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        TextView time = findViewById(R.id.time);
        TextView shebei_1 = findViewById(R.id.shebei_1);
        TextView shebei = findViewById(R.id.shebei);
        TextView start_time_1 = findViewById(R.id.start_time_1);
        // A start time such as "yyyy-MM-dd HH:mm:ss" shows only its first ten characters, the date
        // part, in the short field, and the full value in start_time_1.
        if (startTime.length() > 10) {
            time.setText(startTime.substring(0, 10));
        } else {
            time.setText(startTime);
        }

        start_time_1.setText(startTime);
        shebei_1.setText(task_name);


        MyListView listView = findViewById(R.id.listView);

        list = new ArrayList<Map<String, Object>>();

        // The adapter class chosen here fixes which casts in setData and onActivityResult are
        // valid for the life of the screen.
        if ("7".equals(type)) {
            shebei.setText("报警任务");
            adapter = new YiFeiBaoJingChirldAdapter(this, BaoJingWorkChiledActivity.this, list);
            listView.setAdapter(adapter);
        } else {
            shebei.setText("设备任务");
            adapter = new BaoJingChirldAdapter(this, BaoJingWorkChiledActivity.this, list);
            listView.setAdapter(adapter);
        }

        pepol_name = findViewById(R.id.pepol_name);
        // A blank executor name falls back to a fixed placeholder label.
        pepol_name.setText(ObjectUtil.isBlank(executeUserName) ? "未知人员" : executeUserName);
    }


    /**
     * Posts {"type","id"} for this task to tblTask/getTaskById. The JSON and the stored token both
     * pass through SendUtil.send first. Results reach the handler as messages rather than touching
     * views from the callback.
     */
    private void initData() {
        progress.startProgressDialog();
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("type", type);
        dataMap.put("id", task_id);
        JSONObject jsonObject = new JSONObject(dataMap);
        String result = SendUtil.send(jsonObject.toString());
        Map<String, String> params = new HashMap<>();
        params.put("data", result);
        // A missing token falls back to the literal "无" before encoding, so the request still
        // carries a token field.
        params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        System.out.println(result);
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "tblTask/getTaskById", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                // Only a socket timeout leads to the offline fallback; any other IOException is
                // reported as a plain network error.
                if (e instanceof SocketTimeoutException) {
                    //判断超时异常
                    e.printStackTrace();
                    //发送消息，子线程不能控制UI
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

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                // Non-2xx replies are closed and reported with the same error text as a failed
                // call; only successful bodies are read and forwarded.
                if (response.isSuccessful()) {
                    //回调的方法执行在子线程。
                    String body = response.body().string();
                    Message message = new Message();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = body;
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
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result opens the detail screen for the equipment and row chosen by the last
        // OnItemClicked call, in the not-yet-accepted state 0.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String result = data.getExtras().getString("codedContent");
                Intent intent = new Intent(this, BaoJingWorkDetileActivity.class);
                intent.putExtra("result", result);
                intent.putExtra("taskId", task_id);
                intent.putExtra("routeId", route_id);
                intent.putExtra("equipmentId", equipment_id);
                intent.putExtra("state", 0);//未接单的状态
                intent.putExtra("equipmentThresho", "" + list.get(position).get("equipmentThresho"));
                BaoJingWorkChiledActivity.this.startActivityForResult(intent, REQUEST_CODE_SAVE);
            }
        } else if (requestCode == REQUEST_CODE_SAVE && resultCode == REQUEST_CODE_SAVE) {
            //保存成功的操作
            Map<String, Object> objectMap = list.get(position);
            // The save time is taken here, and the same value is written both to the cache and to
            // the row map, so both show the same log time.
            String time = formater.format(new Date());
            //是否有异常，缺省为1
            int isException = data.getIntExtra("isException", 1);
            //保存数据的操作
            saveBenDiData(isException, time);
            // Writing log_time and is_jiedan into the existing map makes the row show as accepted
            // without refetching from the server.
            objectMap.put("log_time", time);
            objectMap.put("isException", isException);
            objectMap.put("is_jiedan", true);
            // Set back at the same index, so the adapter's list is refreshed in place before
            // notifyDataSetChanged.
            list.set(position, objectMap);
            if (type.equals("7")) {
                ((YiFeiBaoJingChirldAdapter) adapter).setList(list);
                adapter.notifyDataSetChanged();
            } else {
                ((BaoJingChirldAdapter) adapter).setList(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 用来保存本地的数据的操作
     */
    private void saveBenDiData(int isException, String time) {
        // Rewrites the cached task at paraterPosition. The detail at the clicked row index gets
        // the new isException and log_time, and the task's state is recomputed from how many
        // details have a log time.
        ACache aCache = ACache.get(this);
        //获取所有的本地的数据
        JSONArray taskJsonArray = aCache.getAsJSONArray("baojinglixian");
        // With no cache, nothing is written, so saves made with offline mode off only change the
        // on-screen row.
        if (taskJsonArray != null && taskJsonArray.length() > 0) {
            try {
                // taskDetail is stored as a string or array inside each task; it is re-parsed here
                // and the array is put back at the end.
                String taskDetail = taskJsonArray.getJSONObject(paraterPosition).getString("taskDetail");
                JSONArray deiverJsonArray = new JSONArray(taskDetail);
                deiverJsonArray.getJSONObject(position).put("isException", isException);
                deiverJsonArray.getJSONObject(position).put("log_time", time);
                //统计已填写的数量
                int sum = 0;
                // Counts details with a non-blank log_time, including the one just updated.
                for (int i = 0; i < deiverJsonArray.length(); i++) {
                    if (!ObjectUtil.isBlank(deiverJsonArray.getJSONObject(i).getString("log_time"))) {
                        sum++;
                    }
                }

                // For example, 3 details with 3 filled give state 2, 2 filled give state 1, and 0
                // filled give state 0.
                if (sum == deiverJsonArray.length()) {
                    //全部的都完全了
                    taskJsonArray.getJSONObject(paraterPosition).put("state", 2);
                } else if (sum == 0) {
                    taskJsonArray.getJSONObject(paraterPosition).put("state", sum);
                } else {
                    taskJsonArray.getJSONObject(paraterPosition).put("state", 1);
                }

                taskJsonArray.getJSONObject(paraterPosition).put("taskDetail", deiverJsonArray);
                // The whole array is put back under the same key, replacing the previous cache
                // entry.
                aCache.put("baojinglixian", taskJsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void OnItemClicked(int position) {
        // Stored before the detail screen starts because onActivityResult and saveBenDiData only
        // receive the index through this field.
        this.position = position;
        // Alarm rows pass their whole map to the detail screen inside ArrayBeanUtil; equipment
        // rows pass only ids.
        if (type.equals("7")) {
            Intent intent = new Intent(this, YiFeiBaoJingDetialActivity.class);
            Map<String, Object> stringObjectMap = list.get(position);
            ArrayBeanUtil arrayBeanUtil = new ArrayBeanUtil();
            arrayBeanUtil.setmMap(stringObjectMap);
            // Alarm row maps built in setData hold no "route_id" key, so this concatenation yields
            // the text "null" for them.
            route_id = list.get(position).get("route_id") + "";
            intent.putExtra("arrayBean", arrayBeanUtil);
            intent.putExtra("state", 0);
            intent.putExtra("type", type);
            intent.putExtra("equipmentThresho", "" + list.get(position).get("equipmentThresho"));
            BaoJingWorkChiledActivity.this.startActivityForResult(intent, REQUEST_CODE_SAVE);
        } else {
            Intent intent = new Intent(this, BaoJingWorkDetileActivity.class);
            // equipment_id is kept in a field because the scan branch of onActivityResult reuses
            // it for the same row.
            equipment_id = list.get(position).get("equipment_id") + "";
            route_id=list.get(position).get("route_id") + "";
            //taskId 任务id, routeId 巡更路线id,equipmentId 设备（终端id）
            intent.putExtra("taskId", task_id);
            intent.putExtra("routeId", route_id);
            intent.putExtra("equipmentId", equipment_id);
            intent.putExtra("equipmentThresho", "" + list.get(position).get("equipmentThresho"));
            intent.putExtra("state", 0);
            intent.putExtra("type", type);
            BaoJingWorkChiledActivity.this.startActivityForResult(intent, REQUEST_CODE_SAVE);
        }

    }
}
