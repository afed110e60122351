/*
 * Shows the list of maintenance tasks and opens a detail screen for a tapped task. The list comes
 * either from the server or from a locally cached offline copy. onCreate picks the source from the
 * offline-mode setting. Online, it posts to the task-list endpoint; offline, it either downloads a
 * fresh offline copy (when the launching intent carries a specific taskId) or reads the cache.
 * Network callbacks only build a Message and send it to the shared handler, which parses the
 * reply, fills the shared row list and refreshes the adapter. onResume reloads from the same
 * source on each return after the first.
 */
package alrino.org.earhospital.activity.Main.GuZhangBaoXiu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.parentView.PullToRefreshBase;
import alrino.org.earhospital.parentView.PullToRefreshListView;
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
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保养业务
 */
public class BaoYangWorkVC extends AppCompatActivity {

    /**
     * Empty-state view, shown when there are no rows or loading fails and hidden once rows are
     * shown.
     */
    private LinearLayout ll_no_data;
    /**
     * 保养任务列表
     */
    private PullToRefreshListView listView;
    /**
     * Rows shown by the adapter, one map per task. The same instance is handed to the adapter and
     * refilled in place, and item clicks read it by position, so it must stay in step with what
     * the adapter displays.
     */
    private List<Map<String, Object>> list;
    private ListView lv_orderlist;
    private BaoYangAdapter adapter;
    /**
     * 1 for the initial load and set to 2 by a pull-down refresh. The handler closes the refresh
     * header and stamps the time only when this is not 1.
     */
    private int index;
    private Intent mIntent;
    private CustomProgressDialog progress;

    /**
     * Message codes sent by the network callbacks and tested in handleMessage; each must stay
     * distinct.
     */
    private final int SAVE_XUN_JIAN_SUCCESS = 5;
    private final int SEND_HTTP_ERROR = 1;
    private final int SEND_HTTP_SUCCESS = 2;
    private final int SEND_HTTP_ERROR_LIXIAN = 15;
    private int SAVE_LIXIAN_DATA = 241;
    private final int SEND_HTTP_ERROR_LIXIAN_1 = 4;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEND_HTTP_ERROR_LIXIAN_1) {
                Toast.makeText(BaoYangWorkVC.this, "缓存离线数据失败！", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SAVE_XUN_JIAN_SUCCESS) {
                // Offline download reply: the data array is first written to the cache under
                // baoyanglixian and then read back. What is shown is therefore exactly what later
                // offline loads will read.
                ACache mCache = ACache.get(getApplicationContext());
                try {
                    String result = SendUtil.receive(msg.obj + "");
                    JSONObject json = new JSONObject(result);
                    // A status of 0 means success throughout this class. Any other value shows a
                    // failure toast and leaves the cache untouched.
                    if (json.getInt("status") == 0) {
                        String data = json.getString("data");
                        mCache.put("baoyanglixian", new JSONArray(data));
                        org.json.JSONArray list = mCache.getAsJSONArray("baoyanglixian");
                        if (list != null && list.length() > 0) {
                            setData(list);
                        } else {
                            ll_no_data.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), "下载数据为空", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "巡检数据下载失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ll_no_data.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "保养数据下载失败", Toast.LENGTH_SHORT).show();
                }
            }
            // Sent only by a timeout in initData. Falls back to the cached offline copy, but only
            // when offline mode is on and the cache holds at least one task; otherwise it stops
            // after a toast.
            if (msg.what == SEND_HTTP_ERROR_LIXIAN) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "请求超时，已转为离线操作", Toast.LENGTH_SHORT).show();
                boolean isByxj = MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false);
                if (!isByxj) {
                    Toast.makeText(getApplicationContext(), "暂无网络，没有开启离线模式，无法保存数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                ACache mCache = ACache.get(BaoYangWorkVC.this.getApplicationContext());
                org.json.JSONArray list = mCache.getAsJSONArray("baoyanglixian");
                if (list == null || list.length() <= 0) {
                    Toast.makeText(BaoYangWorkVC.this.getApplicationContext(), "暂无网络，并无下载数据，请先连接网络下载数据", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    BaoYangWorkVC.this.setData(list);
                }
            }
            // Generic failure; msg.obj carries the text shown in the final toast.
            if (msg.what == SEND_HTTP_ERROR) {
                ll_no_data.setVisibility(View.VISIBLE);
                progress.stopProgressDialog();
                // Only after a pull-down refresh: the header is closed, more data is allowed again
                // and the update time is refreshed.
                if (index != 1) {
                    listView.onPullDownRefreshComplete();
                    listView.onPullUpRefreshComplete();
                    listView.setHasMoreData(true);
                    setLastUpdateTime();
                    Toast.makeText(BaoYangWorkVC.this, "刷新失败", Toast.LENGTH_SHORT).show();
                }
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                if (index != 1) {
                    listView.onPullDownRefreshComplete();
                    listView.onPullUpRefreshComplete();
                    listView.setHasMoreData(true);
                    setLastUpdateTime();
                }
                // The raw body passes through SendUtil.receive before parsing, matching the
                // SendUtil.send wrapping on the request side.
                String result = SendUtil.receive(msg.obj.toString());

                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getInt("status") == 0) {
                        String data = jo.getString("data");
                        JSONArray ja = new JSONArray(data);
                        // Old rows are cleared before the size check, so an empty reply empties
                        // the list and notifies the adapter before returning.
                        list.clear();
                        if(ja.length() <= 0){
                            ll_no_data.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        ll_no_data.setVisibility(View.GONE);
                        for (int i = 0; i < ja.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            JSONObject jsonObject = ja.getJSONObject(i);
                            map.put("execute_start_time", jsonObject.getString("execute_start_time"));
                            map.put("task_name", jsonObject.getString("task_name"));
                            map.put("id", jsonObject.getString("id"));
                            map.put("executeUserName", jsonObject.getString("executeUserName"));
                            map.put("execute_user_id", jsonObject.getString("execute_user_id"));
                            map.put("count", jsonObject.getInt("count"));
                            map.put("route_id", jsonObject.getString("route_id"));
                            map.put("remarks", jsonObject.getString("remarks"));
                            // Online rows carry no task detail, only the text of an empty JSON
                            // array, whereas setData stores the cached JSONArray itself. The item
                            // click calls toString on either, so the detail screen always receives
                            // JSON text.
                            map.put("taskDetail", new JSONArray().toString());
                            map.put("execute_end_time", jsonObject.getString("execute_end_time"));
                            map.put("state", jsonObject.getInt("state"));
                            list.add(map);
                        }
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplicationContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Only a msg exactly equal to this text opens the login screen. Any other
                        // text, even slightly different, shows the empty state instead.
                        if ("用户信息验证失败".equals(jo.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        } else {
                            ll_no_data.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ll_no_data.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Labels the refresh header with the current month-day and 24-hour time.
     */
    private void setLastUpdateTime() {
        String text = new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
        listView.setLastUpdatedLabel(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_yang_work);
        progress = CustomProgressDialog.createDialog(this);
        // Must run before any loading, because it creates list and adapter, which setData and the
        // handler both use.
        initUI();
        index = 1;
        // Offline mode off: load from the server if a network is available; otherwise only a toast
        // is shown and the list stays empty.
        boolean isByxj = MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false);
        if (!isByxj) {
            if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                initData();
            } else {
                Toast.makeText(this, "暂无网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                // getExtras returns null when the activity was started without extras. The
                // exception this causes is caught, and control goes on to the cache load below.
                Bundle extras = getIntent().getExtras();
                String taskId = extras.getString("taskId");
                // Only a taskId equal to "100" triggers a fresh offline download. A blank, missing
                // or different value shows the cached copy.
                if (!ObjectUtil.isBlank(taskId) && taskId.equals("100")) {
                    initLixian();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ACache cache = ACache.get(this);
            JSONArray asJSONArray = cache.getAsJSONArray("baoyanglixian");
            if (asJSONArray != null && asJSONArray.length() > 0) {
                setData(asJSONArray);
            } else {
                ll_no_data.setVisibility(View.VISIBLE);
                Toast.makeText(this, "下载数据为空", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads the full offline task copy. The request body matches initData's apart from the
     * endpoint: a type field wrapped by SendUtil.send, plus the stored token, also wrapped. The
     * literal fallback is sent when no token is saved. Unlike initData, it starts no progress
     * dialog and gives a timeout no special handling.
     */
    private void initLixian() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "3");
        JSONObject jso = new JSONObject(map);
        String data = SendUtil.send(jso.toString());
        Map<String, String> map1 = new HashMap<>();
        map1.put("data", data);
        map1.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "tblTask/offlineDownload", map1, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                e.printStackTrace();
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = "下载保养离线数据失败，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A successful body is handed to the handler as SAVE_XUN_JIAN_SUCCESS, which
                // caches and displays it.
                if (response.isSuccessful()) {
                    String str = response.body().string();
                    Message msg = new Message();
                    msg.what = SAVE_XUN_JIAN_SUCCESS;
                    msg.obj = str;
                    handler.sendMessage(msg);
                } else {
                    // The unread body is closed before the failure is reported.
                    response.close();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "下载保养离线数据失败，请重试！";
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            if (isFirst) {
                isFirst = false;
            } else {
                boolean isByxj = MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false);
                if (isByxj) {
                    ACache cache = ACache.get(this);
                    org.json.JSONArray jsonArray = cache.getAsJSONArray("baoyanglixian");
                    setData(jsonArray);
                } else {
                    if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                        initData();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds list from a cached task array, with the same fields as the online path except that
     * taskDetail keeps the nested array. An empty array shows the empty state and returns without
     * notifying the adapter. ja must not be null.
     */
    private void setData(org.json.JSONArray ja) {
        list.clear();
        if (ja.length() <= 0) {
            ll_no_data.setVisibility(View.VISIBLE);
            return;
        }
        try {
            ll_no_data.setVisibility(View.GONE);
            for (int i = 0; i < ja.length(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                JSONObject jsonObject = ja.getJSONObject(i);
                map.put("execute_start_time", jsonObject.getString("execute_start_time"));
                map.put("task_name", jsonObject.getString("task_name"));
                map.put("id", jsonObject.getString("id"));
                map.put("execute_user_id", jsonObject.getString("execute_user_id"));
                map.put("executeUserName", jsonObject.getString("executeUserName"));
                map.put("count", jsonObject.getInt("count"));
                map.put("route_id", jsonObject.getString("route_id"));
                map.put("remarks", jsonObject.getString("remarks"));
                map.put("execute_end_time", jsonObject.getString("execute_end_time"));
                map.put("state", jsonObject.getInt("state"));
                map.put("taskDetail", jsonObject.getJSONArray("taskDetail"));
                list.add(map);
            }
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isFirst = true;//首次 onResume 时跳过，onCreate 已加载过数据

    /**
     * Fetches the live task list. The progress dialog started here is stopped by the handler on
     * SEND_HTTP_SUCCESS, SEND_HTTP_ERROR or SEND_HTTP_ERROR_LIXIAN, the only codes this request
     * sends.
     */
    private void initData() {
        progress.startProgressDialog();
        Map<String, String> map = new HashMap<>();
        map.put("type", "3");
        JSONObject jso = new JSONObject(map);
        String data = SendUtil.send(jso.toString());
        Map<String, String> map1 = new HashMap<>();
        map1.put("data", data);
        map1.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "tblTask/TaskList", map1, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                e.printStackTrace();
                // A timeout triggers the offline fallback; any other I/O failure is reported as a
                // plain error.
                if (e instanceof SocketTimeoutException) {
                    //判断超时异常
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
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    String str = response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = str;
                    handler.sendMessage(msg);
                } else {
                    // Non-success status: the body is only logged and closed, and a generic error
                    // is reported.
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

    private void initUI() {
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        ll_no_data.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Pull-down, pull-up and scroll loading are all switched off here, so the refresh listener
        // below fires only if pull-down refresh is enabled again.
        listView.setPullLoadEnabled(false);
        listView.setPullRefreshEnabled(false);
        listView.setScrollLoadEnabled(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Marks the reload as a refresh so the handler closes the header when the reply
                // arrives.
                index = 2;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        lv_orderlist = listView.getRefreshableView();
        lv_orderlist.setDividerHeight(0);
        lv_orderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens BaoYangChirdWorkAC for the tapped row, passing its route, task id,
                // position, start and end times, name and task detail as JSON text.
                mIntent = new Intent(BaoYangWorkVC.this, BaoYangChirdWorkAC.class);
                Bundle bundle = new Bundle();
                bundle.putString("route_id", list.get(position).get("route_id") + "");
                bundle.putString("task_id", list.get(position).get("id") + "");
                bundle.putInt("position", position);
                bundle.putString("startTime", list.get(position).get("execute_start_time") + "");
                bundle.putString("endTime", list.get(position).get("execute_end_time") + "");
                bundle.putString("task_name", list.get(position).get("task_name") + "");
                bundle.putString("nextPagerData", list.get(position).get("taskDetail").toString());
                mIntent.putExtras(bundle);
                startActivity(mIntent);
            }
        });
        // list and adapter are created only here, and the adapter receives this same list instance
        // that setData and the handler later refill.
        list = new ArrayList<>();
        adapter = new BaoYangAdapter(this, list);
        lv_orderlist.setAdapter(adapter);

    }


    /**
     * Public and taking a View, so it can be bound as a click handler by view id. The back icon
     * closes the activity, while the three filter ids only show a toast.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.ll_xuanze:
                Toast.makeText(BaoYangWorkVC.this, "搜索筛选", Toast.LENGTH_SHORT).show();
                break;
            case R.id.sousuo_shaixuan:
                Toast.makeText(BaoYangWorkVC.this, "搜索筛选", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rili_shaixuan:
                Toast.makeText(BaoYangWorkVC.this, "日历筛选", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

}
