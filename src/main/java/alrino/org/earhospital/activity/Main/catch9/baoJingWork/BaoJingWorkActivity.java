/*
 * Shows a list of tasks for this screen, loaded either from the server endpoint tblTask/TaskList
 * or from a JSON array cached under the ACache key "baojinglixian", and opens
 * BaoJingWorkChiledActivity for a tapped row. The MyApplication.IS_OPEN_LIXIAN setting picks the
 * source. Network callbacks never touch views: they post Messages with a what code to the handler,
 * which parses the reply and fills the shared list that the adapter displays. With the setting on,
 * the cache is filled by initLixian's download and read back by onCreate, onResume and the timeout
 * branch.
 */
package alrino.org.earhospital.activity.Main.catch9.baoJingWork;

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

/**
 * 报警工作界面
 */
public class BaoJingWorkActivity  extends AppCompatActivity {
    private Intent mIntent;
    private FrameLayout frame;
    /**
     * Pull-to-refresh wrapper; the ListView that actually shows the rows is taken from it in
     * initUI and kept in lv_orderlist.
     */
    private PullToRefreshListView listView;
    private ListView lv_orderlist;
    /**
     * Empty-state view, made visible whenever there are no rows to show or loading or parsing
     * fails.
     */
    private LinearLayout ll_no_data;
    /** 数据结构*/
    private List<Map<String, Object>> list;
    /** 自定义适配器 */
    private XuanJianLstAdapter adapter;

    /** 自定义等待框*/
    private CustomProgressDialog progress;

    /** 标记： 1，首次加载。2，下拉刷新*/
    private int index;
    /** 保存巡检数据成功标记位*/
    private final int SAVE_XUN_JIAN_SUCCESS = 3;
    /** 网络失败*/
    private final int SEND_HTTP_ERROR = 1;
    /** 网络成功*/
    private final int SEND_HTTP_SUCCESS = 2;
    /** 请求超时，转为离线操作*/
    private int SEND_HTTP_ERROR_LIXIAN = 15;
    /***
     * 主线程消息处理
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        // Each what code is checked by its own if rather than else-if, so exactly one branch runs
        // per message; the handler is built on the activity's thread, so all view updates here are
        // on that thread.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // When index is not 1 (a pull-down refresh), the refresh animations are also ended and
            // the label is updated; on the first load only the dialog and empty view change.
            if (msg.what == SEND_HTTP_ERROR)
            {
                progress.stopProgressDialog();
                ll_no_data.setVisibility(View.VISIBLE);
                if (index != 1)
                {
                    listView.onPullDownRefreshComplete();
                    listView.onPullUpRefreshComplete();
                    listView.setHasMoreData(true);
                    setLastUpdateTime();
                    Toast.makeText(BaoJingWorkActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
                }
                // msg.obj holds the error text set by the callback, for example "请求网络错误，请重试！";
                // appending "" turns it into a String.
                Toast.makeText(getApplicationContext(), msg.obj+"", Toast.LENGTH_SHORT).show();
            }
            // Result of initLixian: the reply is checked, stored in the cache and then shown.
            if (msg.what == SAVE_XUN_JIAN_SUCCESS)
            {
                //下载巡检数据
                ACache cache = ACache.get(getApplicationContext());
                try {
                    // The raw body goes through SendUtil.receive before parsing; the result must
                    // be a JSON object whose integer "status" is 0 on success and whose "data" is
                    // the text of a JSON array.
                    String result = SendUtil.receive(msg.obj+"");
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 0) {
                        String test = jsonObject.getString("data");
                        // Writing under "baojinglixian" replaces the offline copy that onCreate,
                        // onResume and the timeout branch later read.
                        cache.put("baojinglixian",new JSONArray(test));

                        // Reading back from the cache, not from the parsed array, means the list
                        // shows exactly what was stored.
                        JSONArray asJSONArray = cache.getAsJSONArray("baojinglixian");
                        if(asJSONArray==null||asJSONArray.length()<=0){
                            ll_no_data.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), "下载数据为空", Toast.LENGTH_SHORT).show();
                        }else {
                            setData(asJSONArray);
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), "巡检数据下载失败", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "巡检数据下载失败", Toast.LENGTH_SHORT).show();
                }
            }
            // Sent by initData only on a socket timeout; falls back to cached rows, but only when
            // the offline setting is on and the cache holds at least one item.
            if (msg.what == SEND_HTTP_ERROR_LIXIAN)
            {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "请求超时，已转为离线操作", Toast.LENGTH_SHORT).show();
                if(!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN,false)){
                    Toast.makeText(getApplicationContext(), "暂无网络，没有开启离线模式，无法保存数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray test = ACache.get(getApplicationContext()).getAsJSONArray("baojinglixian");
                if(test==null||test.length()<=0){
                    Toast.makeText(getApplicationContext(), "暂无网络，并无下载数据，请先连接网络下载数据", Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    setData(test);
                }
            }
            // Normal reply to initData; the reply is turned into one map per task and handed to
            // the adapter.
            if (msg.what == SEND_HTTP_SUCCESS)
            {
                progress.stopProgressDialog();
                if (index != 1)
                {
                    listView.onPullDownRefreshComplete();
                    listView.onPullUpRefreshComplete();
                    listView.setHasMoreData(true);
                    setLastUpdateTime();
                }
                JSONObject jsonObject;
                try {
                    String result = SendUtil.receive(msg.obj.toString());
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 0) {
                        String list_data = jsonObject.getString("data");
                        JSONArray listData = new JSONArray(list_data);

                        // The adapter was given this same list in initUI, so clearing it also
                        // empties what the adapter shows until the new rows are added.
                        list.clear();
                        if (listData.length() <= 0) {
                            ll_no_data.setVisibility(View.VISIBLE);
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            ll_no_data.setVisibility(View.GONE);
                            Map<String, Object> map;
                            JSONObject orderObject;
                            for (int i = 0; i < listData.length(); i++) {
                                map = new HashMap<String, Object>();
                                orderObject = listData.getJSONObject(i);
                                map.put("execute_start_time", orderObject.getString("execute_start_time"));
                                map.put("task_name", orderObject.getString("task_name"));
                                map.put("id", orderObject.getString("id"));
                                map.put("execute_user_id", orderObject.getString("execute_user_id"));
                                // count and state are read as ints and every other field as a
                                // string; a task missing any of these keys throws JSONException,
                                // and the catch below then empties the whole list.
                                map.put("count", orderObject.getInt("count"));
                                map.put("route_id", orderObject.getString("route_id"));
                                map.put("remarks", orderObject.getString("remarks"));
                                // Online rows get the text "[]" as taskDetail, while setData
                                // stores the cached JSONArray; onItemClick calls toString on
                                // either, so the next screen receives "[]" for online rows.
                                map.put("taskDetail", new JSONArray().toString());
                                map.put("execute_end_time", orderObject.getString("execute_end_time"));
                                map.put("executeUserName", orderObject.getString("executeUserName"));
                                map.put("type", orderObject.getString("type"));
                                map.put("state", orderObject.getInt("state"));
                                list.add(map);
                            }

                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // The server message is compared as an exact string; on a match the login
                        // screen is opened and this activity is not finished, so it stays on the
                        // back stack.
                        if("用户信息验证失败".equals(jsonObject.getString("msg"))){
                            Intent outIntent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(outIntent);
                        }else {
                            ll_no_data.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    list.clear();
                    adapter.notifyDataSetChanged();
                    ll_no_data.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * 显示刷新时间
     */
    private void setLastUpdateTime()
    {
        // Builds a month-day hour:minute label from the current time for the list's last-updated
        // text.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        listView.setLastUpdatedLabel(str);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The outer try makes any failure during setup only print a stack trace, leaving the
            // screen as built so far.
            setContentView(R.layout.activity_bao_jing_work);
            progress = CustomProgressDialog.createDialog(this);
            initUI();
            // index 1 marks the first load, so the handler skips the refresh-widget calls that
            // only apply to a pull-down refresh.
            index = 1;
            // With the offline setting off, only the network is used; the cache is never read on
            // this path.
            if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                if(NetWorkUtils.isNetworkConnected(getApplicationContext())){
                    initData();
                }else{
                    Toast.makeText(this, "暂无网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            try {
                // getExtras can be null when the intent has no extras; the resulting exception is
                // caught below and control falls through to loading the cache.
                Bundle bundle = getIntent().getExtras();
                String taskId = bundle.getString("taskId");
                if(!ObjectUtil.isBlank(taskId)){
                    // Only an extra taskId equal to "100" triggers a fresh offline download; any
                    // other value, or none, shows whatever is already cached.
                    if(taskId.equals("100")){
                        initLixian();
                        return;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Offline mode with no download request: show cached rows, or the empty view and a
            // toast if the cache is missing or empty.
            JSONArray test = ACache.get(this).getAsJSONArray("baojinglixian");
            if(test==null||test.length()<=0){
                ll_no_data.setVisibility(View.VISIBLE);
                Toast.makeText(this, "下载数据为空", Toast.LENGTH_SHORT).show();
            }else {
                setData(test);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    
    /**
     * 下载离线数据
     */
    private void initLixian(){
        // The request body is the JSON {"type":"4"} passed through SendUtil.send, sent as the form
        // field data together with the stored token (default "无") also passed through
        // SendUtil.send.
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "4");
        JSONObject jsonObject = new JSONObject(map);
        String str = jsonObject.toString();
        String encode = SendUtil.send(str);

        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("data", encode);
        String token_ = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN,"无"));
        mapData.put("token", token_);

        // Unlike initData, no progress dialog is started here; both failure paths post
        // SEND_HTTP_ERROR and success posts SAVE_XUN_JIAN_SUCCESS with the raw body.
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "tblTask/offlineDownload", mapData, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                e.printStackTrace();
                Message msg = new Message();
                /** 网络失败*/
                msg.what = SEND_HTTP_ERROR;
                msg.obj = "下载报警离线数据失败，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    Message msg = new Message();
                    /** 下载成功*/
                    msg.what = SAVE_XUN_JIAN_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    // A non-successful response is closed before the failure is reported, since
                    // its body is not read.
                    response.close();
                    Message msg = new Message();
                    /** 网络失败*/
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "下载报警离线数据失败，请重试！";
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, which has already loaded the list, so the first
        // call only clears the flag; later calls reload when the user returns to this screen.
        if(isFirst){
            //第一次加载,初始化走initData()
            isFirst = false;
        }else{
            //说明加载过了
            if (MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)){
                // The cache may return null; setData treats null like an empty array and shows the
                // empty view.
                JSONArray test = ACache.get(this).getAsJSONArray("baojinglixian");
                setData(test);
            }else {
                // With the offline setting off and no network, nothing is reloaded and the
                // previous rows stay on screen.
                if(NetWorkUtils.isNetworkConnected(getApplicationContext())){
                    initData();
                }
            }
        }
    }

    /**
     * 解析数据赋值到适配器
     *
     * @param listData 离线任务数据
     */
    private void setData(JSONArray listData) {
        // Fills the shared list from cached task objects with the same fields as the online parse,
        // except that taskDetail is kept as the JSONArray itself; a task without a taskDetail
        // array throws and the catch empties the list.
        list.clear();
        JSONObject orderObject;
        // On null or empty input the list is only cleared and the adapter notified, without
        // calling setList, because the adapter already holds this list.
        if (listData == null || listData.length() <= 0) {
            ll_no_data.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            ll_no_data.setVisibility(View.GONE);
            try {
                for (int i = 0; i < listData.length(); i++) {
                    Map<String,Object> map = new HashMap<String, Object>();
                    orderObject = listData.getJSONObject(i);
                    map.put("execute_start_time",orderObject.getString("execute_start_time"));
                    map.put("task_name",orderObject.getString("task_name"));
                    map.put("id",orderObject.getString("id"));
                    map.put("execute_user_id",orderObject.getString("execute_user_id"));
                    map.put("executeUserName",orderObject.getString("executeUserName"));
                    map.put("type",orderObject.getString("type"));
                    map.put("count",orderObject.getInt("count"));
                    map.put("route_id",orderObject.getString("route_id"));
                    map.put("remarks",orderObject.getString("remarks"));
                    map.put("execute_end_time",orderObject.getString("execute_end_time"));
                    map.put("state",orderObject.getInt("state"));

                    map.put("taskDetail", orderObject.getJSONArray("taskDetail"));
                    list.add(map);
                }
                adapter.setList(list);
                adapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
                list.clear();
                adapter.notifyDataSetChanged();
                ll_no_data.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), "离线数据解析失败", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * True until the first onResume, which lets onResume skip the reload that onCreate has already
     * done.
     */
    private boolean isFirst = true;

    /**
     * 网络请求从服务器端拉取最新数据
     */
    private void initData() {
        // Starts the dialog that every handler branch answering this request stops: error, timeout
        // and success.
        progress.startProgressDialog();
        Map<String, String> map = new HashMap<String, String>();
        // The body {"type":"4,7"} is passed through SendUtil.send and sent as the form field data
        // with the passed-through token, the same way as in initLixian.
        map.put("type", "4,7");
        JSONObject jsonObject = new JSONObject(map);
        String str = jsonObject.toString();
        String encode = SendUtil.send(str);

        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("data", encode);
        String token_ = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN,"无"));
        mapData.put("token", token_);
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "tblTask/TaskList", mapData, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                // A timeout goes to the offline fallback branch with an empty message; any other
                // IOException is shown as a general network error.
                if(e instanceof SocketTimeoutException){
                    e.printStackTrace();
                    Message msg = new Message();
                    /** 请求超时*/
                    msg.what = SEND_HTTP_ERROR_LIXIAN;
                    msg.obj = "";
                    handler.sendMessage(msg);
                }else{
                    Message msg = new Message();
                    /** 网络失败*/
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    handler.sendMessage(msg);
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    Message msg = new Message();
                    /** 网络成功*/
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    /** 网络失败*/
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    // This logs the body object's toString, not the response content, and the
                    // response is closed before the message is sent.
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        ll_no_data = findViewById(R.id.ll_no_data);
        ll_no_data.setVisibility(View.GONE);

        listView = findViewById(R.id.listView);

        // With pull-down, pull-up and scroll loading all disabled, the listener below only runs if
        // refreshing is enabled again.
        listView.setPullLoadEnabled(false);//加载更多是否可用
        listView.setPullRefreshEnabled(false);//刷新是否可用
        listView.setScrollLoadEnabled(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // index 2 tells the handler to end the refresh animation and update the time label
                // when the reply arrives.
                index = 2;
                /* 下拉刷新的动作 */
                initData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                /* 上啦更多的动作 */
            }
        });
        lv_orderlist = listView.getRefreshableView();
        lv_orderlist.setDividerHeight(0);
        // Reads the row map at the tapped position and passes each field as a string; taskDetail
        // is passed through toString, giving "[]" for online rows or the cached array's JSON text
        // for offline rows.
        lv_orderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                Intent intent = new Intent(BaoJingWorkActivity.this, BaoJingWorkChiledActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("route_id",list.get(position).get("route_id")+"");
                bundle.putInt("position",position);
                bundle.putString("task_id",list.get(position).get("id")+"");
                bundle.putString("type",list.get(position).get("type")+"");
                bundle.putString("startTime", list.get(position).get("execute_start_time")+"");
                bundle.putString("endTime", list.get(position).get("execute_end_time")+"");
                bundle.putString("executeUserName", list.get(position).get("executeUserName")+"");
                bundle.putString("task_name", list.get(position).get("task_name")+"");
                bundle.putString("nextPagerData", list.get(position).get("taskDetail").toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The list and adapter are created here, so initUI must run before any path that calls
        // setData or posts to the handler, which onCreate keeps by calling it first.
        list = new ArrayList<Map<String, Object>>();
        adapter = new XuanJianLstAdapter(this, list,2);
        lv_orderlist.setAdapter(adapter);
    }

    /**
     * imgBack closes the screen; the other ids only show a short toast, and ll_xuanze shows the
     * same text as sousuo_shaixuan.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.rili_shaixuan:
                Toast.makeText(BaoJingWorkActivity.this,"日历筛选",Toast.LENGTH_SHORT).show();
                break;
            case R.id.sousuo_shaixuan:
                Toast.makeText(BaoJingWorkActivity.this,"搜索筛选",Toast.LENGTH_SHORT).show();
                break;
                
            case R.id.ll_xuanze:
                Toast.makeText(BaoJingWorkActivity.this,"搜索筛选",Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
