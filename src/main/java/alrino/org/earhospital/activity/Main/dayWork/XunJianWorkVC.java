/*
 * Shows the daily inspection task list and opens a task's detail screen when a row is tapped. In
 * online mode initData posts to tblTask/TaskList. In offline mode rows come from the ACache entry
 * "xunjianlixian", which initLixian fills from tblTask/offlineDownload when the launching intent
 * carries taskId "100". The network callbacks touch no views; they post Message objects to
 * handler, which updates list, adapter and the empty-state view on the main thread. The field list
 * is shared by the adapter and the row click listener, so it is cleared and refilled in place and
 * then followed by notifyDataSetChanged.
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
import android.widget.FrameLayout;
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

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 日常巡检模块
 */
public class XunJianWorkVC extends AppCompatActivity {
    /**
     * Row data, one map per task; the same instance is handed to the adapter and read by position
     * in the click listener, so it is never replaced, only cleared and refilled.
     */
    private List<Map<String, Object>> list;
    private XuanJianLstAdapter adapter;
    private PullToRefreshListView listView;

    /**
     * Empty-state view; shown on errors, empty downloads and empty caches, hidden by initUI and by
     * setData when rows exist.
     */
    private LinearLayout ll_no_data;
    private CustomProgressDialog progress;
    private FrameLayout frame;

    /**
     * Message.what codes that the network callbacks use to tell handler which branch to run;
     * SEND_HTTP_ERROR_LIXIAN (15) is declared further down.
     */
    private final int  SAVE_XUN_JIAN_SUCCESS = 3;
    private final int SEND_HTTP_ERROR = 1;
    private final int SEND_HTTP_SUCCESS = 2;

    /**
     * Set to 1 in onCreate and to 2 by a pull-down refresh; handler only finishes the
     * pull-to-refresh header and updates its time label when it is not 1.
     */
    private int index;
    private Intent mIntent;
    private ListView lv_orderlist;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Failure path: hides the spinner, shows the empty state and toasts the text carried
            // in msg.obj.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                ll_no_data.setVisibility(View.VISIBLE);
                if (index != 1) {
                    listView.onPullDownRefreshComplete();
                    listView.onPullUpRefreshComplete();
                    listView.setHasMoreData(false);
                    setLastUpdateTime();
                    Toast.makeText(XunJianWorkVC.this, "刷新失败", Toast.LENGTH_SHORT).show();
                }
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();

            }
            // Offline download result: the decoded payload's data array is written to the cache
            // and then read back from the cache, so the list shows exactly what a later offline
            // launch would show.
            if (msg.what == SAVE_XUN_JIAN_SUCCESS) {
                ACache mCache = ACache.get(getApplicationContext());
                try {

                    // The raw response body passes through SendUtil.receive before JSON parsing;
                    // any parse or cache error lands in the catch below and only prints a stack
                    // trace.
                    String jmString = SendUtil.receive(msg.obj + "");
                    JSONObject obj = new JSONObject(jmString);
                    if (obj.getInt("status") == 0) {//判断返回结果状态
                        String data = obj.getString("data");
                        mCache.put("xunjianlixian", new JSONArray(data));
                        JSONArray jsArray = mCache.getAsJSONArray("xunjianlixian");
                        if(jsArray !=null && jsArray.length()>0){
                            setData(jsArray);
                        }else{
                            ll_no_data.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), "下载数据为空", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "巡检数据下载失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Sent only when initData's request fails with SocketTimeoutException; the cached
            // offline rows are shown, but only if offline mode is switched on.
            if (msg.what == SEND_HTTP_ERROR_LIXIAN) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "请求超时，已转为离线操作", Toast.LENGTH_SHORT).show();
                boolean isFlag = MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false);
                if (isFlag) {
                    ACache mCache = ACache.get(getApplicationContext());
                    JSONArray jsonArray = mCache.getAsJSONArray("xunjianlixian");
                     if(jsonArray !=null && jsonArray.length()>0){
                         setData(jsonArray);
                     }else{
                         Toast.makeText(getApplicationContext(), "暂无网络，并无下载数据，请先连接网络下载数据", Toast.LENGTH_SHORT).show();
                     }
                } else {
                    Toast.makeText(getApplicationContext(), "暂无网络，没有开启离线模式，无法保存数据", Toast.LENGTH_SHORT).show();
                }
            }


            // Online task list result; rows are mapped field by field, so a missing key throws
            // JSONException and leaves list partly filled without notifying the adapter.
            if (msg.what == SEND_HTTP_SUCCESS) {

                progress.stopProgressDialog();
                if (index != 1) {
                    listView.onPullDownRefreshComplete();
                    listView.onPullUpRefreshComplete();
                    listView.setHasMoreData(false);
                    setLastUpdateTime();
                }

                String receive = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject obj = new JSONObject(receive);
                    if (obj.getInt("status")==0) {
                        String data = obj.getString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        // Cleared before the length check so that an empty server reply empties
                        // the visible list once notifyDataSetChanged runs.
                        list.clear();
                        if(jsonArray.length()>0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> mMap = new HashMap<String, Object>();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                mMap.put("execute_start_time", jsonObject.getString("execute_start_time"));
                                mMap.put("task_name", jsonObject.getString("task_name"));
                                mMap.put("id", jsonObject.getString("id"));
                                mMap.put("execute_user_id", jsonObject.getString("execute_user_id"));
                                mMap.put("count", jsonObject.getInt("count"));
                                mMap.put("route_id", jsonObject.getString("route_id"));
                                mMap.put("remarks", jsonObject.getString("remarks"));
                                // Online rows carry an empty detail array as a string; setData
                                // stores the cached JSONArray instead, and onItemClick passes
                                // either one on through toString.
                                mMap.put("taskDetail", new JSONArray().toString());

                                mMap.put("execute_end_time", jsonObject.getString("execute_end_time"));
                                mMap.put("state", jsonObject.getInt("state"));
                                list.add(mMap);
                            }
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                        }else {
                            adapter.notifyDataSetChanged();
                            ll_no_data.setVisibility(View.VISIBLE);
                        }

                    }else {
                        Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(obj.getString("msg"))) {
                            Intent shenghuoIntent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(shenghuoIntent);
                        }else{
                            ll_no_data.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // 设置最后更新时间
    private void setLastUpdateTime() {
        // Pattern gives two-digit month and day followed by 24-hour time, with no year or seconds.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        String text = format.format(new Date(System.currentTimeMillis()));
        listView.setLastUpdatedLabel(text);
    }

    /**
     * Code for the timeout case; handler reads this field when a message arrives, so declaring it
     * after the handler is fine.
     */
    private int SEND_HTTP_ERROR_LIXIAN = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_xun_jian_work);
            progress = CustomProgressDialog.createDialog(this);
            initUI();
            // Marks the first load so that handler skips the pull-to-refresh completion calls.
            index = 1;
            // Offline flag chosen in app settings, default false; it selects the cache path over
            // the network path here, in onResume and in the timeout branch.
            boolean isFlag = MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false);
            if (isFlag) {
                try {
                    // If the activity was started without extras, bundle is null and getString
                    // throws; the inner catch swallows it and execution falls through to reading
                    // the cache.
                    Bundle bundle = getIntent().getExtras();
                    String taskId = bundle.getString("taskId");
                    if (!ObjectUtil.isBlank(taskId)) {
                        // taskId "100" asks for a fresh offline download; return skips the cache
                        // read because the download's handler branch fills the list itself.
                        if (taskId.equals("100")) {
                            initLixian();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ACache mCache = ACache.get(XunJianWorkVC.this);
                JSONArray jsArray = mCache.getAsJSONArray("xunjianlixian");
                if(jsArray !=null && jsArray.length()>0){
                    setData(jsArray);
                }else{
                    ll_no_data.setVisibility(View.VISIBLE);
                    Toast.makeText(XunJianWorkVC.this, "下载数据为空", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Online mode without a connection only toasts; the list stays empty and the
                // empty-state view stays hidden.
                if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                    initData();
                } else {
                    Toast.makeText(XunJianWorkVC.this, "暂无网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the offline task bundle with the same request shape as initData but a different
     * endpoint, and starts no progress dialog; results reach handler as SAVE_XUN_JIAN_SUCCESS or
     * SEND_HTTP_ERROR.
     */
    private void initLixian() {

        Map<String, Object> mRequestMap = new HashMap<String, Object>();
        // The request JSON ({"type":"1"}) goes through SendUtil.send and is posted as the "data"
        // form field.
        mRequestMap.put("type", "1");

        JSONObject js = new JSONObject(mRequestMap);
        String wenziStr = js.toString();
        String jiamiguohou = SendUtil.send(wenziStr);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("data", jiamiguohou);
        // The stored token also goes through SendUtil.send; the fallback string is sent when no
        // token is saved.
        map.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));

        Common mCommon = new Common();
        String requstUrl = mCommon.getRequstUrl() + "tblTask/offlineDownload";
        OkHttp3Utils.doSynPost(requstUrl, map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());

                e.printStackTrace();
                Message mMessage = new Message();
                mMessage.what = SEND_HTTP_ERROR;
                mMessage.obj = "下载巡检离线数据失败，请重试！";
                handler.sendMessage(mMessage);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once with string() only on success; unsuccessful responses are
                // closed explicitly before the error message is posted.
                if (response.isSuccessful()) {
                    String data = response.body().string();
                    Message mMessage = new Message();
                    mMessage.what = SAVE_XUN_JIAN_SUCCESS;
                    mMessage.obj = data;
                    handler.sendMessage(mMessage);

                } else {
                    Message mMessage = new Message();
                    mMessage.what = SEND_HTTP_ERROR;
                    mMessage.obj = "下载巡检离线数据失败，请重试！";
                    response.close();
                    handler.sendMessage(mMessage);
                }

            }
        });
    }

    /**
     * Keeps onResume from reloading right after onCreate, which already started a load.
     */
    private boolean isFirst = true;
    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
        } else {
            // Later resumes, such as returning from the detail screen, reload from the cache or
            // the server so that edits made there show up.
            boolean isFlag = MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false);
            if (isFlag) {
                ACache mCache = ACache.get(this);
                JSONArray jsonArray = mCache.getAsJSONArray("xunjianlixian");
                // No null or empty check here because setData handles both by showing the empty
                // state.
                setData(jsonArray);
            } else {
                if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                    initData();
                }
            }


        }
    }

    /*
     * 设置数据
     */
    private void setData(JSONArray jsonArray) {
        // Clearing first means that a null or empty array leaves an empty, refreshed list rather
        // than stale rows.
        list.clear();
        if(jsonArray != null && jsonArray.length()>0) {
            ll_no_data.setVisibility(View.GONE);
        }else{
            adapter.notifyDataSetChanged();
            ll_no_data.setVisibility(View.VISIBLE);
            return;
        }


        try {

            // Cached rows also need executeUserName and a taskDetail array; getString or
            // getJSONArray throws on a missing key, leaving list partly built and the adapter not
            // refreshed.
            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String, Object> mMap = new HashMap<String, Object>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                mMap.put("execute_start_time", jsonObject.getString("execute_start_time"));
                mMap.put("task_name", jsonObject.getString("task_name"));
                mMap.put("id", jsonObject.getString("id"));
                mMap.put("execute_user_id", jsonObject.getString("execute_user_id"));
                mMap.put("executeUserName", jsonObject.getString("executeUserName"));
                mMap.put("count", jsonObject.getInt("count"));
                mMap.put("route_id", jsonObject.getString("route_id"));
                mMap.put("remarks", jsonObject.getString("remarks"));
                mMap.put("execute_end_time", jsonObject.getString("execute_end_time"));
                mMap.put("state", jsonObject.getInt("state"));
                mMap.put("taskDetail", jsonObject.getJSONArray("taskDetail"));

                list.add(mMap);
            }
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the task list from the server, starting the spinner that each handler branch for this
     * request stops; index decides whether pull-to-refresh state is also reset.
     */
    private void initData() {
        progress.startProgressDialog();
        Map<String, Object> mRequestMap = new HashMap<String, Object>();

        mRequestMap.put("type", "1");
        JSONObject js = new JSONObject(mRequestMap);
        String wenziStr = js.toString();
        String jiamiguohou = SendUtil.send(wenziStr);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("data", jiamiguohou);

        map.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        Common mCommon = new Common();
        //获取所有执行的巡检项

        String requstUrl = mCommon.getRequstUrl() + "tblTask/TaskList";
        OkHttp3Utils.doSynPost(requstUrl, map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());

                // Only a timeout triggers the offline fallback branch; any other IO failure is
                // reported as a plain network error.
                if (e instanceof SocketTimeoutException) {
                    e.printStackTrace();
                    Message mMessage = new Message();
                    mMessage.what = SEND_HTTP_ERROR_LIXIAN;
                    mMessage.obj = "";
                    handler.sendMessage(mMessage);
                } else {
                    Message mMessage = new Message();
                    mMessage.what = SEND_HTTP_ERROR;
                    mMessage.obj = "请求网络错误，请重试！";
                    handler.sendMessage(mMessage);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    String data = response.body().string();
                    Message mMessage = new Message();
                    mMessage.what = SEND_HTTP_SUCCESS;
                    mMessage.obj = data;
                    handler.sendMessage(mMessage);

                } else {
                    Message mMessage = new Message();
                    mMessage.what = SEND_HTTP_ERROR;
                    mMessage.obj = "请求网络错误，请重试！";
                    // Logs the body object itself rather than its content; the body is then
                    // released by response.close().
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(mMessage);
                }
            }
        });

    }

    /*
     * 初始化UI
     */
    private void initUI() {
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        ll_no_data.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Pull-down, pull-up and scroll loading are all switched off here, so onPullDownToRefresh
        // only runs if one of them is enabled elsewhere.
        listView.setPullLoadEnabled(false);
        listView.setPullRefreshEnabled(false);
        listView.setScrollLoadEnabled(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Marking a refresh makes handler finish the header and update the timestamp once
                // the request returns.
                index = 2;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // Clicks and the adapter are attached to the inner ListView rather than the
        // pull-to-refresh wrapper.
        lv_orderlist = listView.getRefreshableView();
        lv_orderlist.setDividerHeight(0);
        // 列表项点击，进入巡检详情
        lv_orderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(XunJianWorkVC.this, XunJianChirdWorkAC.class);
                Bundle bundle = new Bundle();
                // position indexes list directly, which holds only while the adapter shows list in
                // the same order; values are stringified with + "" so null becomes the text
                // "null".
                bundle.putString("route_id", list.get(position).get("route_id") + "");
                bundle.putInt("position", position);
                bundle.putString("task_id", list.get(position).get("id") + "");
                bundle.putString("startTime", list.get(position).get("execute_start_time") + "");
                bundle.putString("endTime", list.get(position).get("execute_end_time") + "");
                bundle.putString("task_name", list.get(position).get("task_name") + "");
                // taskDetail is a JSON string for online rows and a JSONArray for cached rows;
                // toString gives JSON text in both cases.
                bundle.putString("nextPagerData", list.get(position).get("taskDetail").toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });

        // Created after the listeners are attached, which is safe because no click can arrive
        // before the adapter below is set.
        list = new ArrayList<Map<String, Object>>();

        // The adapter gets the same list instance that handler and setData later refill; the
        // meaning of the third argument, 1, is set by XuanJianLstAdapter.
        adapter = new XuanJianLstAdapter(XunJianWorkVC.this, list, 1);
        lv_orderlist.setAdapter(adapter);
    }

    /*
     * 点击事件处理
     */
    public void onClick(View v) {
        // Back closes the screen; the three filter cases only show a toast.
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.ll_xuanze:

                Toast.makeText(XunJianWorkVC.this, "搜索筛选", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rili_shaixuan:

                Toast.makeText(XunJianWorkVC.this, "日历筛选", Toast.LENGTH_SHORT).show();
                break;
            case R.id.sousuo_shaixuan:

                Toast.makeText(XunJianWorkVC.this, "搜索筛选", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
