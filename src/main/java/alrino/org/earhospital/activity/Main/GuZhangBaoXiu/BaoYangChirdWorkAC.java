/*
 * Shows the equipment rows of one task and records each row's completion, either from the server
 * or, in offline mode, from the JSON text passed in by the caller. Tapping an unfinished row opens
 * the QR scanner; the scan result opens the detail screen, and a saved result stamps the row and
 * updates the cached offline copy. A finished row opens the exception screen only when it is
 * flagged. onItemClick1 stores the tapped row's index and ids in fields, and onActivityResult
 * reads them back later. Network callbacks do no UI work: they post Messages to handler, which
 * updates the screen.
 */
package alrino.org.earhospital.activity.Main.GuZhangBaoXiu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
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
import alrino.org.earhospital.activity.Main.dayWork.XunJianException_activity;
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

public class BaoYangChirdWorkAC extends AppCompatActivity {
    /**
     * Rows built by setData, one map per equipment item. The adapter holds the same list, and the
     * stored `position` indexes into it.
     */
    private ArrayList<Map<String, Object>> list;
    private XunJianChirldAdapter adapter;

    private CustomProgressDialog progress;
    private ArrayList<Uri> photoUris;
    private String aesStr;
    private String task_id;

    private TextView pepol_name;
    /**
     * JSON array text handed over by the caller and used as the offline data source. An empty
     * string or "[]" counts as no data, both here and in the timeout fallback.
     */
    private String nextPagerData;

    @Override
    @SuppressLint("SimpleDateFormat")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_yang_chird_work);
        progress = CustomProgressDialog.createDialog(this);
        // requireNonNull throws if the activity is started without extras. The lines below reuse
        // the same bundle without checking it again.
        route_id = Objects.requireNonNull(getIntent().getExtras()).getString("route_id");
        startTime = getIntent().getExtras().getString("startTime");
        paraterPosition = getIntent().getExtras().getInt("position");
        // Produces the log_time stamp that onActivityResult writes into both the row and the
        // cache.
        formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        task_name = getIntent().getExtras().getString("task_name");
        aesStr = getIntent().getExtras().getString("aesStr");
        task_id = getIntent().getExtras().getString("task_id");
        nextPagerData = getIntent().getExtras().getString("nextPagerData");
        initUI();
        // With offline mode on, the list is built straight from nextPagerData and no request is
        // sent. With it off, data is only requested when a network connection is present.
        if (MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
            if (!"".equals(nextPagerData) && !"[]".equals(nextPagerData)) {
                setData(nextPagerData);
            } else {
                Toast.makeText(this, "下载数据为空", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                initData();
            } else {
                Toast.makeText(this, "暂无网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }

    private void initUI() {
        TextView time = findViewById(R.id.time);
        TextView shebei_1 = findViewById(R.id.shebei_1);
        TextView start_time_1 = findViewById(R.id.start_time_1);
        //时间
        if (startTime.length() > 10) {
            time.setText(startTime.substring(0, 10));
        } else {
            time.setText(startTime);
        }
        start_time_1.setText(startTime);
        shebei_1.setText(task_name);
        MyListView listView = findViewById(R.id.listView);
        scrollView = findViewById(R.id.scrollView);
        list = new ArrayList<>();
        adapter = new XunJianChirldAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // String concatenation turns a missing log_time into the text "null", never a null
                // reference. A blank log_time means the row is unfinished and goes to the scanner.
                // A finished row reacts only when it is flagged as an exception, and taps on other
                // finished rows are ignored.
                boolean anEmpty = ObjectUtil.isBlank("" + list.get(position).get("log_time"));
                if (anEmpty) {
                    onItemClick1(position, false);
                } else {
                    // The cast relies on setData storing isException as an Integer.
                    if ((int) list.get(position).get("isException") != 0) {
                        onItemClick1(position, true);
                    }
                }
            }
        });
        pepol_name = findViewById(R.id.pepol_name);
    }

    private void initData() {
        progress.startProgressDialog();
        // The request asks for task_id with type "3". The JSON body and the stored token each pass
        // through SendUtil.send before posting, and the reply is reversed with SendUtil.receive in
        // the handler.
        Map<String, Object> datas = new HashMap<>();
        datas.put("type", "3");
        datas.put("id", task_id);
        JSONObject json = new JSONObject(datas);
        String str1 = json.toString();
        String JSONString = SendUtil.send(str1);
        Map<String, Object> map = new HashMap<>();
        map.put("data", JSONString);
        map.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        System.out.println(JSONString);
        // The callbacks only build Messages for handler. Screen updates happen in handleMessage on
        // the looper the handler was created with, the activity's main thread.
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "tblTask/getTaskById", map, new okhttp3.Callback() {// 建立网络连接对象回调
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Only a socket timeout falls back to offline data. Any other failure shows a
                // retry toast.
                if (e instanceof SocketTimeoutException) {//判断超时异常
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

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response.isSuccessful()) {// 得到服务器返回的具体内容
                    // The body is read once into a string. requireNonNull throws if the response
                    // has no body.
                    String responseData = Objects.requireNonNull(response.body()).string();
                    Message message = new Message();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = responseData;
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

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SEND_HTTP_ERROR_LIXIAN) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "请求超时，已转为离线操作", Toast.LENGTH_SHORT).show();
                // The offline fallback needs two things: offline mode switched on and non-empty
                // downloaded data. Otherwise it only explains why nothing is shown.
                if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                    Toast.makeText(getApplicationContext(), "没有开启离线模式，无法保存数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("".equals(nextPagerData) || "[]".equals(nextPagerData)) {
                    Toast.makeText(getApplicationContext(), "无下载数据，请先连接网络下载数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                setData(nextPagerData);
            }
            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                String str = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObj = new JSONObject(str);
                    // Status 0 means success, and "data" then holds the JSON array text for
                    // setData. For any other status "msg" is shown, and one specific message also
                    // opens the login screen.
                    if (jsonObj.getInt("status") == 0) {
                        String dataStr = jsonObj.getString("data");
                        setData(dataStr);
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObj.getString("msg"))) {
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
     * Rebuilds the rows from a JSON array. It clears the existing list instead of replacing it, so
     * the adapter's reference stays valid. Every key except equipmentThresho must exist: a missing
     * one throws JSONException, which stops the loop and leaves only the rows parsed so far. The
     * catch then just refreshes the adapter.
     */
    private void setData(String dataStr) {
        try {
            JSONArray dataArr = new JSONArray(dataStr);
            list.clear();
            for (int i = 0; i < dataArr.length(); i++) {
                Map<String, Object> itemMap = new HashMap<>();
                JSONObject dataObj = dataArr.getJSONObject(i);
                itemMap.put("route_id", dataObj.getString("route_id"));
                itemMap.put("equipmentName", dataObj.getString("equipmentName"));
                itemMap.put("id", dataObj.getString("id"));
                itemMap.put("equipment_sequence", dataObj.getString("equipment_sequence"));
                itemMap.put("equipment_id", dataObj.getString("equipment_id"));
                itemMap.put("isException", dataObj.getInt("isException"));
                itemMap.put("log_time", dataObj.getString("log_time"));
                itemMap.put("userName", dataObj.getString("userName"));
                itemMap.put("exceptionStr", dataObj.getString("exceptionStr"));
                // A JSON null threshold is stored as "" rather than as the text org.json would
                // return for it. That keeps the value passed to the detail screen empty.
                if (dataObj.isNull("equipmentThresho")) {
                    itemMap.put("equipmentThresho", "");
                } else {
                    itemMap.put("equipmentThresho", "" + dataObj.getString("equipmentThresho"));
                }
                list.add(itemMap);
            }
            if (list.size() > 0) {
                String executeUserName = "" + list.get(0).get("executeUserName");
                if (ObjectUtil.isBlank(executeUserName)) {
                    pepol_name.setText(MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU, "无"));
                } else {
                    pepol_name.setText(executeUserName);
                }
            } else {
                // With no rows, the header falls back to the stored user value, or "无" if none is
                // saved.
                pepol_name.setText(MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU, "无"));
            }
            adapter.setList(list);
            adapter.notifyDataSetChanged();
            // Scrolls back to the top after each reload.
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Request code for the scanner. Its result carries the decoded text under "codedContent".
     */
    private final int REQUEST_CODE_SCAN = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The decoded text goes to the detail screen together with the task id and the row ids
        // saved by onItemClick1. The detail screen is started for a result under
        // REQUEST_CODE_SAVE.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String toZxingID = data.getExtras().getString("codedContent");//扫描结果
                Intent intent = new Intent(this, BaoYangDetileActivity.class);
                intent.putExtra("result", toZxingID);
                intent.putExtra("taskId", task_id);
                intent.putExtra("routeId", route_id);
                intent.putExtra("equipmentId", equipment_id);
                intent.putExtra("equipmentName", equipmentName);
                intent.putExtra("equipmentThresho", "" + list.get(position).get("equipmentThresho"));
                intent.putExtra("state", 0);
                startActivityForResult(intent, REQUEST_CODE_SAVE);
            }
        } else if (requestCode == REQUEST_CODE_SAVE && resultCode == REQUEST_CODE_SAVE) {
            Map<String, Object> mItem = list.get(position);
            String log_time = formater.format(new Date());
            int isExcept = data.getIntExtra("isException", 1);
            saveBenDiData(isExcept, log_time);
            mItem.put("log_time", log_time);
            mItem.put("isException", isExcept);
            list.set(position, mItem);
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates the cached offline task list "baoyanglixian". It finds the task at paraterPosition,
     * parses its taskDetail string and stamps the row at `position`. It then counts rows whose
     * log_time is not blank and sets the task state: all rows stamped gives 2, none gives 0, and
     * some gives 1. For example, 2 of 3 stamped gives state 1. Both indexes assume the cache has
     * the same order as the screen. A missing or empty cache is skipped silently.
     */
    private void saveBenDiData(int isException, String routeTime) {
        //保存本地
        ACache mCache = ACache.get(this);
        JSONArray dataArr = mCache.getAsJSONArray("baoyanglixian");
        if (dataArr != null) {
            if (dataArr.length() > 0) {
                try {
                    JSONObject dataObj = dataArr.getJSONObject(paraterPosition);
                    String taskDetail = dataObj.getString("taskDetail");
                    JSONArray taskDetailArr = new JSONArray(taskDetail);

                    taskDetailArr.getJSONObject(position).put("isException", isException);
                    taskDetailArr.getJSONObject(position).put("log_time", routeTime);
                    int wcShu = 0;
                    for (int i = 0; i < taskDetailArr.length(); i++) {
                        String log_time = taskDetailArr.getJSONObject(i).getString("log_time");
                        if (!ObjectUtil.isBlank(log_time)) {
                            wcShu++;
                        }
                    }
                    if (wcShu == taskDetailArr.length()) {
                        dataArr.getJSONObject(paraterPosition).put("state", 2);
                    } else {
                        if (wcShu == 0) {
                            // wcShu is 0 in this branch, so the state written is 0.
                            dataArr.getJSONObject(paraterPosition).put("state", wcShu);
                        } else {
                            dataArr.getJSONObject(paraterPosition).put("state", 1);
                        }
                    }
                    // taskDetail is written back as a JSON array, although it was read as a
                    // string.
                    dataArr.getJSONObject(paraterPosition).put("taskDetail", taskDetailArr);
                    mCache.put("baoyanglixian", dataArr);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private String startTime;
    private String equipment_id;
    private String equipmentName;
    /**
     * Index of the row last tapped. It is set in onItemClick1 and read when results come back and
     * when the cache is saved.
     */
    private int position;
    /**
     * Index of this task within the cached offline array, taken from the "position" extra.
     */
    private int paraterPosition;
    private String route_id;
    private String task_name;

    private Intent mIntent;
    private ScrollView scrollView;
    private SimpleDateFormat formater;
    /**
     * Message codes shared by the network callback and handler.
     */
    private final int SEND_HTTP_ERROR_LIXIAN = 15;
    private final int SEND_HTTP_ERROR = 1;
    private final int SEND_HTTP_SUCCESS = 2;
    /**
     * Used both as the request code for the detail screen and as the result code it must return.
     */
    private final int REQUEST_CODE_SAVE = 233;


    /**
     * Stores the tapped row's index, equipment id, name and route id for onActivityResult. A
     * flagged row opens the exception screen without waiting for a result. An unfinished row opens
     * the configured scanner for a result, with the equipment id passed along as "toZxingID".
     */
    private void onItemClick1(int position, boolean isException) {
        equipment_id = "" + list.get(position).get("equipment_id");
        this.position = position;
        equipmentName = "" + list.get(position).get("equipmentName");
        route_id = "" + list.get(position).get("route_id");
        if (isException) {
            Intent intent = new Intent(this, XunJianException_activity.class);
            intent.putExtra("id", equipment_id);
            intent.putExtra("equipmentName", "" + list.get(position).get("equipmentName"));
            startActivity(intent);
        } else {
            //二维码扫码
            //ZXing配置
            ZxingConfig config = new ZxingConfig();
            config.setPlayBeep(true);//是否播放扫描声音
            config.setShake(true);//是否震动
            config.setDecodeBarCode(false);//是否扫描条形码
            config.setReactColor(R.color.blue_color);//设置扫描框四个角的颜色
            config.setFrameLineColor(R.color.white_color);//设置扫描框边框颜色
            config.setFullScreenScan(false);//是否全屏扫描
            config.setShowFlashLight(true);//是否显示闪光灯按钮
            config.setShowAlbum(true);//是否显示相册按钮
            config.setShowbottomLayout(false);
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.putExtra("zxingConfig", config);
            intent.putExtra("toZxingID", equipment_id);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }
    }

}
