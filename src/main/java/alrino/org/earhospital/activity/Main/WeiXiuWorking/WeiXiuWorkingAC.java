/*
 * Shows the repair task list and opens each task's work screen, taking rows either from the server
 * or from an offline cache. onCreate picks the source. With offline mode off, it posts to TaskList
 * when the network is up. With offline mode on, a taskId extra of "100" downloads the offline set
 * through initLixian, and any other case shows the cached "weixiulixian" array. The OkHttp
 * callbacks build a Message and hand it to handler, whose branches update the views and end in
 * setData, which rebuilds mList and clemList. clemList mirrors the rows the adapter shows, so taps
 * and filters index into it, and onActivityResult reacts to the work screen's result codes by
 * removing the tapped row or reloading.
 */
package alrino.org.earhospital.activity.Main.WeiXiuWorking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the adapter's item-click listener, so row taps arrive in onItemClick1.
 */
public class WeiXiuWorkingAC extends AppCompatActivity  implements  WeiXiuWorkAdapter.IItemClick
{
    private PullToRefreshListView listView;
    private LinearLayout ll_no_data,ll_shaixuan;
    private ListView lv_orderlist;
    private TextView tv_shaixuan;
    private FrameLayout frame;
    private CustomProgressDialog progress;

    private WeiXiuWorkAdapter mAdapter;
    private List<Map<String, Object>> mList;
    /**
     * Refresh-origin flag: it starts at 0 and pull-down refresh sets it to 2. handler only toasts
     * when it is 1; for any other value it also closes the pull-to-refresh states and stamps the
     * update time.
     */
    private int index;
    private Intent mIntent;
    /**
     * The tapped row's id and check_state as strings, kept so the RESULT_OK path of
     * onActivityResult can reopen the work screen with them.
     */
    private String id,check_state;
    /**
     * Message codes the network callbacks send to handler; they must stay distinct because handler
     * tests each with its own if block.
     */
    private final int SEND_HTTP_ERROR_LIXIAN_1 = 11;// 缓存离线数据失败
    private final int SAVE_XUN_JIAN_SUCCESS = 12;// 离线数据下载成功
    private final int SEND_HTTP_ERROR_LIXIAN = 15;// 请求超时 从离线中查找
    private final int SEND_HTTP_ERROR = 1;// 发送请求错误
    private final int SEND_HTTP_SUCCESS = 2;// 发送请求成功
    private boolean isFirst = true;
    /**
     * Index into clemList of the last tapped row; the 2001 result path and setType both read it.
     */
    private int position;//记录位置
    /**
     * Holds whichever array was assigned last: setData leaves the final row's array here,
     * onItemClick1 sets the tapped row's, and the RESULT_OK path sends it on.
     */
    private JSONArray taskDetail;
    /**
     * Created on the thread that builds the activity, so callbacks post here instead of touching
     * views directly; each what code has its own block and a message matches at most one.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEND_HTTP_ERROR_LIXIAN_1) {// 缓存离线数据失败
                Toast.makeText(getApplicationContext(),"缓存离线数据失败！",Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SAVE_XUN_JIAN_SUCCESS) {// 离线数据下载成功，缓存到本地
                String dataStr = "" + msg.obj;
                ACache mAcache = ACache.get(getApplicationContext());
                try {
                    // The body goes through SendUtil.receive before parsing; only status 0 counts
                    // as success, and data carries a JSON array as text that is parsed a second
                    // time.
                    String  keyRes = SendUtil.receive(dataStr);
                    JSONObject demo = new JSONObject(keyRes);
                    if(demo.getInt("status") == 0){
                        String data = demo.getString("data");
                        JSONArray array = new JSONArray(data);
                        // Stored first and then read back, so the list shows exactly what the
                        // cache now holds, the same array a later offline start will read.
                        mAcache.put("weixiulixian", array);
                        //从本地缓存读取数据
                        JSONArray weixiulixian = mAcache.getAsJSONArray("weixiulixian");
                        if (weixiulixian == null || weixiulixian.length() <= 0) {// 数据异常
                            ll_no_data.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(),"下载数据为空",Toast.LENGTH_SHORT).show();
                        } else {// 解析数据并加载
                            setData(weixiulixian);
                        }
                    }else{
                        Toast.makeText(getApplicationContext(),"巡检数据下载失败",Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"维修数据下载失败",Toast.LENGTH_SHORT).show();
                }

            }
            if (msg.what == SEND_HTTP_ERROR_LIXIAN) {// 请求超时 从离线中查找
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(),"请求超时，已转为离线操作",Toast.LENGTH_SHORT).show();
                // The timeout fallback loads only when offline mode is on; otherwise the user is
                // told and the list stays as it was.
                if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {// 没有开启离线
                    Toast.makeText(getApplicationContext(),"暂无网络，没有开启离线模式，无法保存数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                ACache mAcache = ACache.get(getApplicationContext());
                JSONArray weixiulixian = mAcache.getAsJSONArray("weixiulixian");
                if (weixiulixian == null || weixiulixian.length() <= 0) {// 数据异常
                    Toast.makeText(getApplicationContext(),"暂无网络，并无下载数据，请先连接网络下载数据", Toast.LENGTH_SHORT).show();
                } else {// 解析数据并加载
                    setData(weixiulixian);
                }
            }
            if (msg.what == SEND_HTTP_ERROR) {// 网络错误
                progress.stopProgressDialog();
                ll_no_data.setVisibility(View.VISIBLE);
                // Value 1 only toasts; any other value also resets both pull-to-refresh states and
                // stamps the update time before the toast.
                if (index == 1) {
                    Toast.makeText(WeiXiuWorkingAC.this, "刷新失败", Toast.LENGTH_SHORT).show();
                } else {
                    listView.onPullDownRefreshComplete();
                    listView.onPullUpRefreshComplete();
                    listView.setHasMoreData(true);
                    setLastUpdateTime();
                    Toast.makeText(WeiXiuWorkingAC.this, "刷新失败", Toast.LENGTH_SHORT).show();
                }
                // The second toast shows the reason text the callback placed in msg.obj.
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SEND_HTTP_SUCCESS) {// 请求成功
                progress.stopProgressDialog();
                // Same refresh bookkeeping as the error branch, done before parsing so it still
                // runs when the body fails to parse.
                if (index == 1) {
                    Toast.makeText(WeiXiuWorkingAC.this, "刷新成功", Toast.LENGTH_SHORT).show();
                } else {
                    listView.onPullDownRefreshComplete();
                    listView.onPullUpRefreshComplete();
                    listView.setHasMoreData(true);
                    setLastUpdateTime();
                }

                String keyRes = SendUtil.receive(msg.obj.toString());
                JSONObject demo = null;
                try {
                    demo = new JSONObject(keyRes);
                    if (demo.getInt("status") == 0) {
                        String data = demo.getString("data");
                        JSONArray array = new JSONArray(data);
                        setData(array);
                    }else{
                        Toast.makeText(getApplicationContext(),demo.getString("msg"),Toast.LENGTH_SHORT).show();
                        // Compared exactly with the server's login-failure message; the login
                        // screen opens on top and this screen stays beneath it.
                        if("用户信息验证失败".equals(demo.getString("msg"))){
                            Intent intent_set = new Intent(getApplicationContext(),LonginActivity.class);
                            startActivity(intent_set);
                        }
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON leaves both lists and the adapter as they
                    // were.
                    e.printStackTrace();
                }
            }
        }
    };

    private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Rebuilds the rows from a task array, one map per element. If an element lacks any key read
     * below, the loop is aborted. Rows already added stay in mList, and the adapter is notified.
     * An empty array shows ll_no_data and hides the list.
     */
    private void setData(JSONArray array) {
        try {
            // Both lists are cleared and filled together so clemList keeps mirroring mList; the
            // same map object goes into each, so a change to a row shows in both.
            mList.clear();
            clemList.clear();
            if (array.length() > 0) {
                ll_no_data.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                for (int i = 0; i < array.length(); i++) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    JSONObject jsonObject = array.getJSONObject(i);
                    item.put("execute_start_time", jsonObject.getString("execute_start_time"));
                    item.put("task_name", jsonObject.getString("task_name"));
                    item.put("id", jsonObject.getString("id"));
                    item.put("execute_user_id", jsonObject.getString("execute_user_id"));
                    // count and state are read as ints; a value that cannot be read as a number
                    // aborts the loop just like a missing key.
                    item.put("count", jsonObject.getInt("count"));
                    item.put("route_id", jsonObject.getString("route_id"));
                    item.put("execute_end_time", jsonObject.getString("execute_end_time"));
                    item.put("state", jsonObject.getInt("state"));
                    item.put("repair_no", jsonObject.getString("repair_no"));
                    item.put("content", jsonObject.getString("content"));
                    item.put("report_man", jsonObject.getString("report_man"));
                    item.put("report_tel", jsonObject.getString("report_tel"));
                    item.put("report_time", jsonObject.getString("report_time"));
                    item.put("remarks", jsonObject.getString("remarks"));
                    // isNull is also true for an absent key, so both cases give an empty array.
                    // Each row keeps its own copy, which its order screen opens with.
                    if(jsonObject.isNull("taskDetail")){
                        taskDetail = new JSONArray();
                    }else{
                        taskDetail = jsonObject.getJSONArray("taskDetail");
                    }
                    item.put("taskDetail", taskDetail);
                    //获取检查状态，没有值时记为0
                    Object checkState = jsonObject.get("check_state");
                    // For example, "9" is parsed to 9, which the yifenpei filter then matches;
                    // text that is not a number throws and ends the loop through the catch.
                    if(checkState==null || ObjectUtil.isBlank(""+checkState)){
                        item.put("check_state",0);
                    }else{
                        item.put("check_state",Integer.valueOf(""+checkState));
                    }

                    mList.add(item);
                    clemList.add(item);
                }
                // The adapter gets the full mList back, which also drops any filter that was
                // active.
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
            } else {
                ll_no_data.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Labels the pull-to-refresh header with the current time as month-day hour:minute.
     */
    private void setLastUpdateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        String lastUpdate = sdf.format(new Date(System.currentTimeMillis()));
        listView.setLastUpdatedLabel(lastUpdate);
    }

    /**
     * initUI must run before any data path, because setData and the handler use the views, the
     * adapter and mList that it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_wei_xiu_working_ac);
            progress = CustomProgressDialog.createDialog(this);
            initUI();
            // 判断是否开启了离线模式
            if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {// 没有开启离线
                if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                    initData();
                } else {
                    Toast.makeText(WeiXiuWorkingAC.this,"暂无网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
                }
                // Keeps the offline paths below from running while offline mode is off.
                return;
            }
            try {
                // A missing extras bundle throws here and is caught, so the code falls through to
                // loading the cache.
                String taskId = getIntent().getExtras().getString("taskId");
                if(!ObjectUtil.isBlank(taskId) && taskId.equals("100")){ // 请求离线数据
                    initLixian();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Offline mode with any other taskId shows the cached array without a network call.
            ACache mAcache = ACache.get(WeiXiuWorkingAC.this);
            JSONArray weixiulixian = mAcache.getAsJSONArray("weixiulixian");
            if (weixiulixian == null || weixiulixian.length() <= 0) {// 数据异常
                ll_no_data.setVisibility(View.VISIBLE);
                Toast.makeText(WeiXiuWorkingAC.this,"下载数据为空", Toast.LENGTH_SHORT).show();
            } else {// 解析数据并加载
                setData(weixiulixian);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the same type 2 request as initData, but to offlineDownload. Success goes to
     * SAVE_XUN_JIAN_SUCCESS, which caches and shows the rows; an IO failure or a non-2xx reply
     * becomes SEND_HTTP_ERROR. No progress dialog is started here.
     */
    private void initLixian() {// 发送请求，请求离线数据
        Map<String, String> map = new HashMap<>();// 创建一个集合
        map.put("type", "2");
        String json = new JSONObject(map).toString();
        String data = SendUtil.send(json);
        Map<String, String> params = new HashMap<>();// 创建一个集合
        params.put("data", data);
        // The saved token, or the default "无" when none is stored, goes through SendUtil.send like
        // the data field.
        params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));

        String url = new Common().getRequstUrl() + "tblTask/offlineDownload";
        OkHttp3Utils.doSynPost(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                e.printStackTrace();
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = "下载维修离线数据失败，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    Message msg = new Message();
                    msg.what = SAVE_XUN_JIAN_SUCCESS;
                    msg.obj = res;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "下载维修离线数据失败，请重试！";
                    // The body is not read on this branch, so the response is closed to release
                    // it.
                    response.close();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the progress dialog, which each handler branch for this request stops, then posts to
     * TaskList. A socket timeout goes to SEND_HTTP_ERROR_LIXIAN for the cache fallback; other IO
     * failures and non-2xx replies go to SEND_HTTP_ERROR.
     */
    private void initData() {
        progress.startProgressDialog();
        Map<String, String> map = new HashMap<>();// 创建一个集合
        map.put("type", "2");
        String json = new JSONObject(map).toString();
        String data = SendUtil.send(json);
        Map<String, String> params = new HashMap<>();// 创建一个集合
        params.put("data", data);
        params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));

        String url = new Common().getRequstUrl() + "tblTask/TaskList";
        OkHttp3Utils.doSynPost(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                e.printStackTrace();
                if (e instanceof SocketTimeoutException) {//判断超时异常
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR_LIXIAN;
                    msg.obj = "";
                    handler.sendMessage(msg);
                }else{
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = res;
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
     * Finds the views, hides the filter panel, its overlay and the empty view, and binds the
     * adapter to mList with this activity as its click listener.
     */
    private void initUI() {
        ll_shaixuan = (LinearLayout) findViewById(R.id.ll_shaixuan);
        ll_shaixuan.setVisibility(View.GONE);
        frame = (FrameLayout) findViewById(R.id.frame);
        frame.setVisibility(View.GONE);

        tv_shaixuan = (TextView) findViewById(R.id.tv_shaixuan);
        //用来控制listView展示的布局，如果listView为空展示的为ll_no_data否则展示listview
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        ll_no_data.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // All three pull gestures are disabled; the listener is still attached, and a pull-down
        // would mark index 2 and refetch.
        listView.setPullLoadEnabled(false);
        listView.setPullRefreshEnabled(false);
        listView.setScrollLoadEnabled(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                index = 2;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        lv_orderlist = listView.getRefreshableView();
        lv_orderlist.setDividerHeight(0);

        // The adapter starts on this same list object and setData fills it in place, so new rows
        // appear once notifyDataSetChanged runs.
        mList = new ArrayList<Map<String, Object>>();
        mAdapter = new WeiXiuWorkAdapter(WeiXiuWorkingAC.this, this, mList);
        lv_orderlist.setAdapter(mAdapter);
    }
    /**
     * Handles the back button, the filter toggle, the overlay and the two filter options; the
     * filter panel and the frame overlay are always shown and hidden together.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.tv_shaixuan:
                if(ll_shaixuan.getVisibility()==View.GONE){
                    frame.setVisibility(View.VISIBLE);
                    ll_shaixuan.setVisibility(View.VISIBLE);
                }else{
                    frame.setVisibility(View.GONE);
                    ll_shaixuan.setVisibility(View.GONE);
                }
                break;
            case R.id.frame:
                frame.setVisibility(View.GONE);
                ll_shaixuan.setVisibility(View.GONE);
                break;
            case R.id.weixiuzhong:// 筛选检查状态为1
                // Filtering replaces clemList but leaves mList intact, so later taps index the
                // filtered rows and a reload brings every row back.
                List<Map<String, Object>> list_no = getList(1);
                mAdapter.setList(list_no);
                mAdapter.notifyDataSetChanged();
                ll_shaixuan.setVisibility(View.GONE);
                frame.setVisibility(View.GONE);
                break;
            case R.id.yifenpei:// 筛选检查状态为9
                List<Map<String, Object>> list_yes = getList(9);
                mAdapter.setList(list_yes);
                mAdapter.notifyDataSetChanged();
                ll_shaixuan.setVisibility(View.GONE);
                frame.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * The rows the adapter currently shows, in the same order; onItemClick1 and the 2001 result
     * path index it with the adapter position.
     */
    private List<Map<String, Object>> clemList = new ArrayList<>();//临时list
    /**
     * Builds a fresh clemList of rows whose check_state, compared as text, equals state; a row
     * stored with Integer 1 gives "1" and passes getList(1). The returned list is the new clemList
     * itself.
     */
    private List<Map<String, Object>> getList(int state){//按检查状态筛选
        clemList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            if(String.valueOf(state).equals(mList.get(i).get("check_state")+"")){
                clemList.add(mList.get(i));
            }
        }
        return clemList;
    }

    /**
     * Request code for every WiteWorkVC launch from this screen.
     */
    private final int REQUEST_CODE_SCAN = 2001;//二维码扫描跳转Code

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK with data reopens the work screen for the last tapped row, using the stored
        // id, check_state and taskDetail fields.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {//扫描跳转回来的
            if (data != null) {
                data.getExtras().getString("codedContent");
                Intent intent = new Intent(this,WiteWorkVC.class);
                intent.putExtra("taskId",id);
                intent.putExtra("source","weixiu");
                intent.putExtra("check_state",check_state);
                intent.putExtra("equipmentThresho",taskDetail.toString());
                WeiXiuWorkingAC.this.startActivityForResult(intent, REQUEST_CODE_SCAN);
            }
        }
        // A result code of 2001 removes the tapped row, looked up in the list the adapter showed,
        // from mList and shows all remaining rows again. The cached offline array is left
        // unchanged.
        if(requestCode==REQUEST_CODE_SCAN && resultCode==REQUEST_CODE_SCAN){
            Map<String, Object> doneRow = clemList.get(position);
            mList.remove(doneRow);
            clemList = new ArrayList<>(mList);
            mAdapter.setList(mList);
            mAdapter.notifyDataSetChanged();
        }

        // Result code 2000 reloads, from the cache when offline mode is on, otherwise from the
        // server if the network is up; with neither, nothing changes.
        if(requestCode==REQUEST_CODE_SCAN && resultCode==2000){
            if (MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {// 开启了离线模式
                setData(ACache.get(WeiXiuWorkingAC.this).getAsJSONArray("weixiulixian"));
            } else {
                if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {// 网络连接正常
                    initData();
                }
            }
        }
    }
    /*设置备注与状态同步方法*/
    private void setType(String remarks,int state){
        // Writes remarks and check_state into the cached offline array at index position, then
        // stores the whole array back; position is the adapter row last tapped, used directly as
        // the cache index. Nothing is written when the cache is missing or empty.
        ACache mAcache = ACache.get(WeiXiuWorkingAC.this);
        JSONArray xunjian = mAcache.getAsJSONArray("weixiulixian");
        if (xunjian != null && xunjian.length() > 0){
            try {
                JSONObject obj = xunjian.getJSONObject(position);
                obj.put("remarks",remarks);
                obj.put("check_state",state);
                mAcache.put("weixiulixian",xunjian);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Remembers the row position for later removal, reads id, check_state and taskDetail from
     * clemList, and opens WiteWorkVC with them.
     */
    @Override
    public void onItemClick1(int position) {

        // Stored before launching so the result handler can find this row in clemList again.
        this.position = position;
        id =  clemList.get(position).get("id")+"";
        check_state =  clemList.get(position).get("check_state")+"";
        // The shared taskDetail field now holds this row's array, which the RESULT_OK path sends
        // again.
        taskDetail = (JSONArray) clemList.get(position).get("taskDetail");
        mIntent = new Intent(WeiXiuWorkingAC.this,WiteWorkVC.class);
        mIntent.putExtra("taskId",id);
        mIntent.putExtra("source","weixiu");
        mIntent.putExtra("equipmentThresho",clemList.get(position).get("taskDetail").toString());
        mIntent.putExtra("check_state",check_state);
        WeiXiuWorkingAC.this.startActivityForResult(mIntent, REQUEST_CODE_SCAN);
    }

}
