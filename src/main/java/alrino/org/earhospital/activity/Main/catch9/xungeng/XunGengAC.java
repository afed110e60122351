/*
 * Shows a list of tasks, filled either from the server's task-list endpoint or, in offline mode,
 * from the ACache entry under MyApplication.XUN_GENG_LIST. Network callbacks never touch views;
 * they post a Message to the activity's handler, which parses the reply, rebuilds the shared list
 * of row maps and refreshes the adapter. initUI must run before any load, because it creates the
 * list and adapter that setData and the handler write into. In offline mode a "100" taskId extra
 * first downloads the offline data and caches it, and the handler then shows it. Tapping a row
 * opens XunGengChirdWorkAc with that row's fields.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.dayWork.adapter.XuanJianLstAdapter;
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
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XunGengAC extends AppCompatActivity {
    private LinearLayout ll_no_data;
    private PullToRefreshListView listView;
    private ListView lv_orderlist;
    private String url;
    private List<Map<String, Object>> list;
    private XuanJianLstAdapter adapter;
    private Intent mIntent;
    private CustomProgressDialog progress;
    /**
     * Message codes for handler; they differ from each other and from SEND_HTTP_ERROR_LIXIAN (15),
     * so each what value selects exactly one branch below.
     */
    private final int SAVE_XUN_JIAN_SUCCESS = 4, SEND_HTTP_ERROR = 1, SEND_HTTP_SUCCESS = 2;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Sent only when the task-list request times out, so the screen falls back to
                // cached data when offline mode is on.
                if (msg.what == SEND_HTTP_ERROR_LIXIAN) {
                    progress.stopProgressDialog();
                    Toast.makeText(getApplicationContext(), "请求超时，已转为离线操作", Toast.LENGTH_SHORT).show();
                    // With offline mode off the user sees both toasts in a row and nothing is
                    // loaded.
                    if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                        Toast.makeText(getApplicationContext(), "暂无网络，没有开启离线模式，无法保存数据", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //判断缓存
                    JSONArray JXSjsonArr = ACache.get(getApplicationContext()).getAsJSONArray(MyApplication.XUN_GENG_LIST);
                    if (JXSjsonArr == null || JXSjsonArr.length() <= 0) {
                        Toast.makeText(getApplicationContext(), "暂无网络，并无下载数据，请先连接网络下载数据", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    setData(JXSjsonArr);
                }
                // Reply from the offline download: the data array is stored in the cache first and
                // then read back, so the list shows exactly what later offline loads will see.
                if (msg.what == SAVE_XUN_JIAN_SUCCESS) {
                    ACache mCache_dayWorkBean = ACache.get(getApplicationContext());
                    try {
                        // Concatenating with "" turns a null obj into the text "null" instead of
                        // throwing.
                        String responseStr = "" + msg.obj;
                        String receive = SendUtil.receive(responseStr);
                        JSONObject jb1 = new JSONObject(receive);
                        // A status of 0 marks success; any other status leaves the existing cache
                        // entry untouched.
                        if (jb1.getInt("status") == 0) {
                            String data = jb1.getString("data");
                            JSONArray ja = new JSONArray(data);
                            mCache_dayWorkBean.put(MyApplication.XUN_GENG_LIST, ja);
                            JSONArray xunJianLstArr = mCache_dayWorkBean.getAsJSONArray(MyApplication.XUN_GENG_LIST);
                            if (xunJianLstArr == null || xunJianLstArr.length() <= 0) {
                                ll_no_data.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(), "下载数据为空", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            setData(xunJianLstArr);
                        } else {
                            Toast.makeText(getApplicationContext(), "巡检数据下载失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Covers transport failures and non-2xx replies from both requests; msg.obj
                // carries the text to toast.
                if (msg.what == SEND_HTTP_ERROR) {
                    progress.stopProgressDialog();
                    ll_no_data.setVisibility(View.VISIBLE);
                    // index stays 1 until a pull-down refresh sets it to 2, so refresh indicators
                    // are only reset when a pull-down started the request.
                    if (index != 1) {
                        listView.onPullDownRefreshComplete();
                        listView.onPullUpRefreshComplete();
                        listView.setHasMoreData(true);
                        setLastUpdateTime();
                        Toast.makeText(XunGengAC.this, "刷新失败", Toast.LENGTH_SHORT).show();
                    }
                    Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
                }
                if (msg.what == SEND_HTTP_SUCCESS) {
                    progress.stopProgressDialog();
                    // Same reset as the error branch, done before parsing so the indicator stops
                    // even if the reply cannot be parsed.
                    if (index != 1) {
                        listView.onPullDownRefreshComplete();
                        listView.onPullUpRefreshComplete();
                        listView.setHasMoreData(true);
                        setLastUpdateTime();
                    }
                    String responseStr = msg.obj.toString();
                    String receive = SendUtil.receive(responseStr);
                    try {
                        JSONObject jb = new JSONObject(receive);
                        if (jb.getInt("status") == 0) {
                            String data = jb.getString("data");
                            JSONArray ja = new JSONArray(data);
                            // Cleared before the length check, so an empty array also wipes rows
                            // from an earlier load.
                            list.clear();
                            if (ja.length() <= 0) {
                                ll_no_data.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                                return;
                            }
                            ll_no_data.setVisibility(View.GONE);
                            for (int i = 0; i < ja.length(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject jObj = ja.getJSONObject(i);
                                map.put("execute_start_time", jObj.getString("execute_start_time"));
                                map.put("task_name", jObj.getString("task_name"));
                                map.put("id", jObj.getString("id"));
                                map.put("execute_user_id", jObj.getString("execute_user_id"));
                                map.put("count", jObj.getInt("count"));
                                map.put("route_id", jObj.getString("route_id"));

                                map.put("remarks", jObj.getString("remarks"));
                                // Rows from the online list always get an empty array serialized
                                // as the text "[]", while setData stores the cached JSONArray
                                // itself; onItemClick turns either into JSON text.
                                JSONArray jsonArray = new JSONArray();
                                map.put("taskDetail", jsonArray.toString());
                                map.put("execute_end_time", jObj.getString("execute_end_time"));
                                map.put("state", jObj.getInt("state"));
                                list.add(map);
                            }
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getApplicationContext(), jb.getString("msg"), Toast.LENGTH_SHORT).show();
                            String msgStr = jb.getString("msg");
                            // Only this exact server message opens the login screen; any other
                            // failure message just shows the empty-data view.
                            if ("用户信息验证失败".equals(msgStr)) {
                                Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                                startActivity(intent);
                                return;
                            }
                            ll_no_data.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        ll_no_data.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };
    /**
     * Set to 1 in onCreate and to 2 by a pull-down refresh; the handler reads it to decide whether
     * refresh indicators need completing.
     */
    private int index;

    /**
     * Rebuilds list from cached task objects; every key is read with getString or getInt or
     * getJSONArray, so an object missing any key throws JSONException and stops the loop.
     */
    private void setData(JSONArray ja) {
        try {
            list.clear();
            // An empty array shows the no-data view, and finally still notifies the adapter so
            // cleared rows disappear.
            if (ja.length() <= 0) {
                ll_no_data.setVisibility(View.VISIBLE);
                return;
            }
            ll_no_data.setVisibility(View.GONE);
            for (int i = 0; i < ja.length(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                JSONObject jObj = ja.getJSONObject(i);
                map.put("execute_start_time", jObj.getString("execute_start_time"));
                map.put("task_name", jObj.getString("task_name"));
                map.put("id", jObj.getString("id"));
                map.put("execute_user_id", jObj.getString("execute_user_id"));
                map.put("count", jObj.getInt("count"));
                map.put("route_id", jObj.getString("route_id"));

                map.put("remarks", jObj.getString("remarks"));
                map.put("execute_end_time", jObj.getString("execute_end_time"));
                map.put("state", jObj.getInt("state"));
                // Keeps the nested detail array as a JSONArray; onItemClick later turns it into
                // its JSON text for the next screen.
                map.put("taskDetail", jObj.getJSONArray("taskDetail"));
                list.add(map);
            }
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stamps the pull-to-refresh header with the current time after a refresh finishes.
     */
    private void setLastUpdateTime() {

        String text = formatDateTime(System.currentTimeMillis());
        listView.setLastUpdatedLabel(text);
    }

    /**
     * Pattern gives zero-padded month-day then 24-hour hour:minute with no year or seconds; a new
     * formatter is built on each call.
     */
    private String formatDateTime(long time) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        return mDateFormat.format(new Date(time));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.xun_geng_ac);
            progress = CustomProgressDialog.createDialog(this);
            Common com = new Common();
            // Base address reused by initData; initLixian builds its own from a new Common.
            url = com.getRequstUrl();
            initUI();
            // Must be set before any request so the first reply skips the refresh-indicator calls.
            index = 1;
            // Online mode needs a live connection; without one nothing is requested and the list
            // stays empty with the no-data view hidden.
            if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                    initData(true);
                } else {
                    Toast.makeText(this, "暂无网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    // taskId "100" asks for a fresh offline download
                    String taskId = Objects.requireNonNull(getIntent().getExtras()).getString("taskId");
                    if (!ObjectUtil.isBlank(taskId)) {
                        if (taskId.equals("100")) {
                            // Returns so the cache is not shown before the download reply replaces
                            // it.
                            initLixian();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //判断缓存
                JSONArray JXSjsonArr = ACache.get(this).getAsJSONArray(MyApplication.XUN_GENG_LIST);
                // A missing or empty cache entry shows the no-data view instead of calling
                // setData.
                if (JXSjsonArr == null || JXSjsonArr.length() <= 0) {
                    ll_no_data.setVisibility(View.VISIBLE);
                    Toast.makeText(this, "下载数据为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                setData(JXSjsonArr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the offline data set; the request body is the JSON {"type":"5"} passed through
     * SendUtil.send, plus the stored token (or the literal default) passed through the same call.
     */
    private void initLixian() {
        Map<String, String> paramsMap = new HashMap<>();
        Map<String, String> map2 = new HashMap<>();
        map2.put("type", "5");
        JSONObject item = new JSONObject(map2);
        String data = item.toString();
        data = SendUtil.send(data);
        paramsMap.put("data", data);
        paramsMap.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        // Both callbacks report only through handler messages; a successful body goes to the
        // branch that caches it.
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "tblTask/offlineDownload", paramsMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("XunGeng", "IOException:" + call.request().body().toString());
                e.printStackTrace();
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = "下载巡检离线数据失败，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body at once, so the handler receives the complete
                    // reply text.
                    String str = response.body().string();
                    Message msg = new Message();
                    msg.what = SAVE_XUN_JIAN_SUCCESS;
                    msg.obj = str;
                    handler.sendMessage(msg);
                } else {
                    // Non-2xx replies are closed and reported with the same text as a transport
                    // failure, so the user cannot tell the two apart.
                    response.close();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "下载巡检离线数据失败，请重试！";
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Lets onResume skip the first resume, since onCreate has already started the initial load.
     */
    private boolean isFirst = true;


    @Override
    protected void onResume() {
        try {
            super.onResume();
            if (isFirst) {
                isFirst = false;
                return;
            }
            // In offline mode returning to the screen only re-reads the cache; no request is made
            // even when a network is present.
            if (MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                //判断缓存
                JSONArray JXSjsonArr = ACache.get(this).getAsJSONArray(MyApplication.XUN_GENG_LIST);
                // Unlike onCreate, there is no null or empty check here; a null value makes
                // setData throw, and the catch below swallows it.
                setData(JXSjsonArr);
                return;
            }
            if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                // Reloads without touching index, so the refresh-indicator handling follows
                // whatever the last pull-down set.
                initData(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData(boolean isMask) {
        try {
            // The dialog is stopped only by the handler's SEND_HTTP_ERROR or SEND_HTTP_SUCCESS
            // branches, or right away by the timeout branch.
            progress.startProgressDialog();
            Map<String, String> res = new HashMap<>();
            Map<String, String> map2 = new HashMap<>();
            map2.put("type", "5");
            JSONObject item = new JSONObject(map2);
            String data = item.toString();
            String pjson = SendUtil.send(data);
            res.put("data", pjson);
            res.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));

            // Posts the same type "5" payload as initLixian, but to the task-list endpoint, and
            // its reply goes to the SEND_HTTP_SUCCESS branch.
            OkHttp3Utils.doSynPost(url + "tblTask/TaskList", res, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Only a timeout is treated as "no network" and leads to the offline fallback;
                    // every other IOException shows a retry toast.
                    if (e instanceof SocketTimeoutException) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = SEND_HTTP_ERROR_LIXIAN;
                        msg.obj = "";
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = SEND_HTTP_ERROR;
                        msg.obj = "请求网络错误，请重试！！";
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String str = response.body().string();
                        Message msg = new Message();
                        msg.what = SEND_HTTP_SUCCESS;
                        msg.obj = str;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = SEND_HTTP_ERROR;
                        msg.obj = "请求网络错误，请重试！";
                        // Logs the body object's toString, not its content, before closing the
                        // response.
                        Log.d("response", response.body().toString());
                        response.close();
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not final and declared after the handler, but it is a field, so it already holds 15 when any
     * message is handled.
     */
    private int SEND_HTTP_ERROR_LIXIAN = 15;

    private void initUI() {
        try {
            ll_no_data = findViewById(R.id.ll_no_data);
            ll_no_data.setVisibility(View.GONE);
            listView = findViewById(R.id.listView);
            // Pull-down, pull-up and scroll loading all start disabled; the refresh listener below
            // only runs if the list's own logic still triggers it.
            listView.setPullLoadEnabled(false);
            listView.setPullRefreshEnabled(false);
            listView.setScrollLoadEnabled(false);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Marks this load as refresh-driven so the handler will complete the pull
                    // indicators and stamp the update time.
                    index = 2;
                    initData(false);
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
                    Intent intent = new Intent(XunGengAC.this, XunGengChirdWorkAc.class);
                    Bundle bundle = new Bundle();
                    // Values are concatenated with "" so a missing key becomes the text "null"
                    // instead of throwing; position indexes list directly, which holds while the
                    // adapter shows that same list.
                    bundle.putString("route_id", "" + list.get(position).get("route_id"));
                    bundle.putString("task_id", "" + list.get(position).get("id"));
                    bundle.putInt("position", position);
                    bundle.putString("startTime", "" + list.get(position).get("execute_start_time"));
                    bundle.putString("endTime", "" + list.get(position).get("execute_end_time"));
                    bundle.putString("task_name", "" + list.get(position).get("task_name"));
                    // Online rows pass the text "[]", and cached rows pass their detail array
                    // serialized as JSON.
                    bundle.putString("nextPagerData", "" + list.get(position).get("taskDetail"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // Created after the listeners but before any load, so setData and the handler always
            // find a non-null list and adapter.
            list = new ArrayList<Map<String, Object>>();
            adapter = new XuanJianLstAdapter(this, list, 1);
            lv_orderlist.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on view id: only imgBack acts, by closing the screen; the three filter ids only
     * show a toast.
     */
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.imgBack:
                    finish();
                    break;
                case R.id.rili_shaixuan:
                    Toast.makeText(this, "日历筛选", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.ll_xuanze:
                    Toast.makeText(this, "搜索筛选", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.sousuo_shaixuan:
                    Toast.makeText(this, "搜索筛选", Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
