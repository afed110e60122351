/*
 * Shows a pull-to-refresh list of alarm records fetched from the server, and lets the user ignore
 * one alarm with a typed reason or open a details screen. onCreate wires the list to the shared
 * mList and calls initData, which posts an encoded request. Both network callbacks only hand their
 * result to handler as a Message, so all view changes happen there. The message code picks the
 * branch: list load success, list load failure, ignore success or ignore failure. Ignoring goes
 * through showCustomAlertDialog and createOrder, which either posts at once or, when offline mode
 * is on, saves the request for later upload and closes the screen.
 */
package alrino.org.earhospital.activity.Main.catch9.baojing;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.IAdapterClick;
import alrino.org.earhospital.util.NetWorkUtils;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;
import alrino.org.earhospital.util.UpData;
import alrino.org.earhospital.util.UpDataUtil;

import java.io.IOException;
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
 * 报警列表界面
 */
public class AnFangBaoJingActivity extends AppCompatActivity implements IAdapterClick {

    /**
     * The list view. It is its own refreshable view, so it holds the adapter itself and draws the
     * pull-down refresh header above the rows.
     */
    private PullToRefreshListView listView;
    /**
     * Row adapter. It is given mList itself, so clearing or refilling mList in the handler changes
     * what it shows once notifyDataSetChanged runs.
     */
    private AnFangAdapter mAdapter;

    /**
     * Loading dialog, started before every request and stopped in each handler branch.
     */
    private CustomProgressDialog progress;
    /**
     * Empty-state view. It is hidden at start and shown when a load fails or returns an empty
     * array.
     */
    private View ll_no_data;
    /**
     * Rows as maps of five string fields copied from each alarm object. createOrder reads the
     * clicked row's id from here by position.
     */
    private List<Map<String, Object>> mList;
    /**
     * Message codes for handler. Together with SAVE_DATA_SUCCESS all four values differ, so each
     * message matches exactly one of the separate if blocks.
     */
    private final int SEND_HTTP_ERROR = 1;
    private final int SEND_HTTP_SUCCESS = 2;
    private final int SAVE_DATA_ERROR = 3;


    /**
     * Set to 2 by a pull-down, and only then does handler close the refresh header and stamp the
     * update time. It is never set back, so after the first pull every later load result also runs
     * those steps.
     */
    private int index = -1;
    /**
     * Dialog from the latest showCustomAlertDialog call. Its button listeners dismiss it through
     * this field.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_an_fang_bao_jing);
        progress = CustomProgressDialog.createDialog(this);
        ll_no_data = findViewById(R.id.ll_no_data);
        ll_no_data.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Only pull-down refresh is used. Pull-up and scroll loading are off, which is why
        // onPullUpToRefresh stays empty.
        listView.setPullLoadEnabled(false);
        listView.setScrollLoadEnabled(false);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //顶部刷新
                index = 2;

                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // The adapter goes on the inner ListView that the refresh wrapper holds.
        ListView lv_orderlist = listView.getRefreshableView();
        mList = new ArrayList<>();
        mAdapter = new AnFangAdapter(this, this, mList);
        lv_orderlist.setAdapter(mAdapter);

        // The first load runs with index still -1, so the refresh-header steps are skipped for it.
        initData();
    }

    private void initData() {

        progress.startProgressDialog();
        // The request body is the JSON text of date set to "2", passed through SendUtil.send and
        // sent as the data field. The token is passed through SendUtil.send too, and a missing
        // token is sent as the default string.
        Map<String, String> pmap = new HashMap<String, String>();
        pmap.put("date", "2");
        JSONObject jsonObject = new JSONObject(pmap);
        String data1 = jsonObject.toString();
        String data = SendUtil.send(data1);
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", data);
        params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        // 服务器地址
        String requstUrl = new Common().getRequstUrl();
        // Both callbacks only build a Message and post it, and handler does all the UI work.
        OkHttp3Utils.doSynPost(requstUrl + "alarmAsset", params, new Callback() {
            @Override
            public void onFailure( Call call,  IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = "请求网络错误，请重试！！！";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse( Call call,  Response response) throws IOException {
                // The body is read once into a string. Only an HTTP success goes to the success
                // branch; any other status sends a fixed error text instead.
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    Message message = new Message();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = res;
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
                // Shows the empty state even if earlier rows are still in the list.
                ll_no_data.setVisibility(View.VISIBLE);
                if (index == 2) {
                    listView.onPullDownRefreshComplete();
                    listView.onPullUpRefreshComplete();
                    listView.setHasMoreData(true);
                    setLastUpdateTime();
                    Toast.makeText(AnFangBaoJingActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
                }

                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SAVE_DATA_ERROR) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            // Result of an ignore request. Status 0 closes this screen; any other status opens
            // login only for the auth-failure message. Both cases then toast the server msg. A
            // parse failure or a missing field is swallowed, with no toast.
            if (msg.what == SAVE_DATA_SUCCESS) {
                progress.stopProgressDialog();
                String result = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 0) {
                        finish();
                    } else {
                        String msgs = jsonObject.getString("msg");
                        if ("用户信息验证失败".equals(msgs)) {
                            //重新登录
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                    Toast.makeText(AnFangBaoJingActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                } catch (Exception e) {

                }

            }

            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                if (index == 2) {
                    listView.onPullDownRefreshComplete();
                    listView.onPullUpRefreshComplete();
                    listView.setHasMoreData(true);
                    setLastUpdateTime();
                }
                // The response text goes through SendUtil.receive before JSON parsing. The data
                // field holds the array as text, so it is read with getString and parsed a second
                // time.
                String result = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 0) {
                        String msgs = jsonObject.getString("data");
                        JSONArray array = new JSONArray(msgs);
                        // Old rows are dropped before the empty check, so an empty array also
                        // clears the list on screen.
                        mList.clear();
                        if (array.length() <= 0) {
                            ll_no_data.setVisibility(View.VISIBLE);
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                        ll_no_data.setVisibility(View.GONE);
                        // Each field is copied as a string. A missing key throws JSONException,
                        // which stops the loop and keeps the rows added so far.
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            JSONObject object = array.getJSONObject(i);
                            map.put("alarmSolveStatus", object.getString("alarmSolveStatus"));
                            map.put("alarmLastOccureTime", object.getString("alarmLastOccureTime"));
                            map.put("alarmName", object.getString("alarmName"));
                            map.put("alarmConfirmStatus", object.getString("alarmConfirmStatus"));
                            map.put("id", object.getString("id"));
                            mList.add(map);
                        }
                        // mList is the list the adapter already holds, so this keeps the same
                        // reference.
                        mAdapter.setList(mList);
                        mAdapter.notifyDataSetChanged();

                    } else {
                        String msgs = jsonObject.getString("msg");
                        Toast.makeText(getApplicationContext(), msgs, Toast.LENGTH_SHORT).show();
                        // Only this exact server message sends the user to login. Other failures
                        // just toast.
                        if ("用户信息验证失败".equals(msgs)) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }


                    }

                } catch (JSONException e) {
                    // On bad JSON the adapter is still refreshed, so a cleared list or the rows
                    // added before the failing element are shown.
                    mAdapter.notifyDataSetChanged();
                    e.printStackTrace();
                }


            }

        }
    };
    /**
     * Code for a successful ignore request. It differs from the other three codes.
     */
    private final int SAVE_DATA_SUCCESS = 1234;

    /**
     * 实现一些事件
     *
     * @param position
     * @param isIgnore
     */
    @Override
    public void onItemClick(int position, boolean isIgnore) {
        // isIgnore comes from the adapter's click. True opens the reason dialog for that row.
        // False opens SelectorNameActivity with no extras, so that screen gets no row data from
        // here.
        if (isIgnore) {
            showCustomAlertDialog(position);
        } else {//查看详情
            startActivity(new Intent(this, SelectorNameActivity.class));
        }

    }

    /**
     * Builds the ignore-reason dialog from weixiu_baogao_item. It is kept in alertDialog so both
     * buttons can dismiss it. Each call replaces the field. OK ignores the row at position.
     */
    public void showCustomAlertDialog(final int position) {
        //加载布局文件
        View view = LayoutInflater.from(this).inflate(R.layout.weixiu_baogao_item, null);
        //0.自定义布局
        //1.生成builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //2.设置布局
        builder.setView(view);
        //3.得到对话框
        alertDialog = builder.create();
        //4.显示对话框
        alertDialog.show();

        // The lookups use the inflated view itself, so they work whether they run before or after
        // show().
        TextView tv_title = view.findViewById(R.id.tv_title);

        TextView et_dialog_content = view.findViewById(R.id.et_dialog_content);

        tv_title.setText("忽略该报警原因");
        et_dialog_content.setHint("请填写忽略原因");

        Button btn_cacl = view.findViewById(R.id.btn_cacl);
        btn_cacl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消
                alertDialog.dismiss();
            }
        });

        // OK dismisses first, then sends whatever text was typed, which may be empty, together
        // with the row position.
        Button btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //确定
                alertDialog.dismiss();
                //网络请求数据

                createOrder(et_dialog_content.getText().toString(), position);

            }
        });


    }

    /**
     * Online, posts the row's id and the reason to ignoreAlarmAssetDetail and shows progress.
     * Offline, the same encoded payload is queued through UpDataUtil, but only when offline mode
     * is on. Otherwise it toasts and the screen stays open.
     */
    private void createOrder(String content, int position) {
        Map<String, String> zijianmap = new HashMap<String, String>();
        // Concatenating "" turns a missing id into the text "null". position must still be a valid
        // index into mList.
        zijianmap.put("id", mList.get(position).get("id") + "");
        zijianmap.put("ignoreCause", content);
        JSONObject object = new JSONObject(zijianmap);
        String data2 = object.toString();
        // This encoded payload is reused as it is for the offline record.
        String datass = SendUtil.send(data2);
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", datass);
        params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        Common common = new Common();

        // 服务器地址

        String add = common.getRequstUrl() + "ignoreAlarmAssetDetail";
        // Connectivity is checked once, here. After that, the online path relies on the network
        // callbacks to report errors.
        if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
            progress.startProgressDialog();

            OkHttp3Utils.doSynPost(add + "", params, new Callback() {
                @Override
                public void onFailure(Call  call, IOException e) {
                    Log.d("Dong", "IOException:" + call.request().body().toString());
                    Message message = new Message();
                    // Ignore failures use SAVE_DATA_ERROR, which only stops the dialog and toasts.
                    // The list and the empty-state view are left as they are.
                    message.what = SAVE_DATA_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    if (response.isSuccessful()) {
                        String getreturndata = response.body().string();
                        Message message = new Message();
                        message.what = SAVE_DATA_SUCCESS;
                        message.obj = getreturndata;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = SAVE_DATA_ERROR;
                        message.obj = "请求网络错误，请重试！";
                        Log.d("response", response.body().toString());
                        response.close();
                        handler.sendMessage(message);
                    }
                }
            });


        } else {
            // The offline-mode flag defaults to false, so nothing is saved unless the setting has
            // been stored as true.
            boolean isOpen = MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false);
            if (!isOpen) {

                Toast.makeText(AnFangBaoJingActivity.this, "暂无网络，没有开启离线模式，无法报错数据", Toast.LENGTH_SHORT).show();
                return;
            }

            //缓存数据
            UpData upData = new UpData();
            // Stores the encoded payload, and setUrl below stores the full URL, so the saved
            // record carries both the target and the body.
            upData.setParames(datass);//参数

            upData.setState("0");
            upData.setTitle("巡检任务:");
            // Save time as milliseconds since the epoch, kept as text.
            upData.setUpdataTime(System.currentTimeMillis() + "");
            upData.setUrl(add);
            UpDataUtil.setJSON(upData);

            Toast.makeText(AnFangBaoJingActivity.this, "暂无网络，已保存至本地，请及时上传数据", Toast.LENGTH_SHORT).show();
            // The online path waits for the server status before closing. The offline path closes
            // the screen right after saving.
            finish();

        }


    }


    /**
     * Called only from handler's refresh steps. It labels the pull header with the current time.
     */
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        listView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // Zero gives an empty label. setLastUpdateTime never passes zero, because it uses the
        // current clock.
        if (0 == time) {
            return "";
        }

        // The pattern shows month-day and hour:minute in the default time zone, with no year and
        // no seconds.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        return mDateFormat.format(new Date(time));
    }

}
