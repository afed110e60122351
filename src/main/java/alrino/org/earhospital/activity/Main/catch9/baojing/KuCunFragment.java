/*
 * Shows a paged list of spare-part stock alarms and lets the user dismiss an alarm with a reason.
 * initData encodes the current pageIndex into a request body and posts it. Its callback turns the
 * outcome into a Message for handler, which reads index to decide whether to replace or append
 * rows and which refresh or load-more animation to finish. The dismiss flow runs from
 * showCustomAlertDialog through createOrder back into the same handler, and SAVE_DATA_SUCCESS in
 * what or arg1 keeps its replies apart from list replies. mList, pageIndex, totalPage and index
 * are shared between the pull listeners, initData and handler.
 */
package alrino.org.earhospital.activity.Main.catch9.baojing;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.NetWorkUtils;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;
import alrino.org.earhospital.util.UpData;
import alrino.org.earhospital.util.UpDataUtil;

import java.io.IOException;
import java.util.ArrayList;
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
 * 备件库存报警列表
 */
public class KuCunFragment extends Fragment {

    private View ll_no_data;//无数据提示
    private AlertDialog alertDialog;
    /**
     * Set by the cast in onAttach; finished after a successful dismiss or after an offline save.
     */
    private BaoJingListActivity activity;//父布局的Activity
    private final int SEND_HTTP_ERROR = 1;//请求网络失败
    private final int SEND_HTTP_SUCCESS = 2;//请求网络成功
    /**
     * onCreateView's first request leaves it at -1, which the success branch treats like
     * load-more: rows are appended to the still-empty list and finishLoadmore(true) is called.
     */
    private int index = -1;//区别数据类型：1是首次加载，2是刷新，3是加载更多
    private RefreshLayout refreshLayout;//刷新加载的布局
    private ListView listView;
    private KuCunAdapter mAdapter;
    private List<Map<String, Object>> mList;
    private CustomProgressDialog progress;//请求网络时提示等待
    /**
     * Serves both as the what of a dismiss reply and as arg1 on dismiss errors, so the error
     * branch can tell them from list failures (what 1 and 2).
     */
    private final int SAVE_DATA_SUCCESS = 1234;//忽略订单成功回调
    /**
     * 1-based and sent as pageNo; raised by load-more, reset by refresh, lowered again when a
     * load-more fails.
     */
    private int pageIndex = 1;
    /**
     * Taken from the last successful list reply; it stays 0 until then, so a load-more pulled
     * before the first reply fails at once.
     */
    private int totalPage;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies can arrive after the fragment is detached; they are dropped because Toast
            // and startActivity need the activity.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == SEND_HTTP_ERROR) {//回调错误
                progress.stopProgressDialog();
                // Shown on every list failure, paging included. A later load with rows sets it back to GONE.
                if (msg.arg1 != SAVE_DATA_SUCCESS) {
                    ll_no_data.setVisibility(View.VISIBLE);
                }
                if (msg.arg1 == SAVE_DATA_SUCCESS) {//忽略订单失败
                    Toast.makeText(getActivity(), "" + msg.obj, Toast.LENGTH_SHORT).show();
                } else if (index == 2) {
                    refreshLayout.finishRefresh(false);//刷新失败
                    Toast.makeText(getActivity(), "刷新失败", Toast.LENGTH_SHORT).show();
                } else if (index == 3) {
                    // Undoes the increment from onLoadmore so a retry asks for the same page: a
                    // failed page 2 drops back to 1, and the next pull requests 2 again.
                    pageIndex--;
                    refreshLayout.finishLoadmore(false);
                    Toast.makeText(getActivity(), "加载更多失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "" + msg.obj, Toast.LENGTH_SHORT).show();
                }
            }
            if (msg.what == SAVE_DATA_SUCCESS) {//忽略订单回调
                progress.stopProgressDialog();
                // The raw body goes through SendUtil.receive before parsing, pairing with
                // SendUtil.send on the request side.
                String mString = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject mObject = new JSONObject(mString);
                    // Status 0 means the dismiss was accepted; the host activity then closes,
                    // taking this list with it.
                    if (mObject.getInt("status") == 0) {//创建成功
                        Toast.makeText(getActivity(), "" + mObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        activity.finish();
                    } else {//创建失败
                        Toast.makeText(getActivity(), mObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Only a message equal to this fixed text opens the login screen; other
                        // failures only show the toast.
                        if ("用户信息验证失败".equals(mObject.getString("msg"))) {
                            Intent intent = new Intent(getActivity(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    // Any parse error is only logged; the progress dialog has already been stopped
                    // above.
                    e.printStackTrace();
                }
            }
            if (msg.what == SEND_HTTP_SUCCESS) {//列表数据回调
                progress.stopProgressDialog();
                String mString = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject mObject = new JSONObject(mString);
                    if (mObject.getInt("status") == 0) {
                        // Read as a string and parsed again; getString returns the JSON text of an
                        // array value.
                        String mData = mObject.getString("data");
                        JSONArray mArray = new JSONArray(mData);
                        // Read before the rows so onLoadmore can compare the next page against it.
                        totalPage = mObject.getInt("totalPage");
                        // Rows are cleared only on a successful reply, so a failed refresh keeps
                        // the old rows on screen.
                        if (index == 1) {//首次加载
                            mList.clear();
                        } else if (index == 2) {//刷新
                            mList.clear();
                            refreshLayout.finishRefresh(true);
                        } else {//加载更多
                            refreshLayout.finishLoadmore(true);
                        }

                        if (mArray.length() > 0) {
                            for (int i = 0; i < mArray.length(); i++) {
                                Map<String, Object> mMap = new HashMap<>();
                                JSONObject mItemObject = mArray.getJSONObject(i);
                                // getString and getInt throw JSONException on a missing key, which
                                // ends the loop; rows added before that item stay in mList.
                                mMap.put("serviceProviderName", mItemObject.getString("serviceProviderName"));
                                mMap.put("sparesClassifyName", mItemObject.getString("sparesClassifyName"));
                                mMap.put("alarmNumber", mItemObject.getInt("alarmNumber"));
                                mMap.put("sparesNumber", mItemObject.getInt("sparesNumber"));
                                mMap.put("updateDate", mItemObject.getString("updateDate"));
                                mMap.put("sparesTypeName", mItemObject.getString("sparesTypeName"));
                                mMap.put("sparesModel", mItemObject.getString("sparesModel"));
                                mList.add(mMap);
                            }
                            ll_no_data.setVisibility(View.GONE);
                            // The same list instance the adapter was built with is passed back
                            // before redrawing.
                            mAdapter.setList(mList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page shows the no-data view; a refresh's cleared rows leave.
                            ll_no_data.setVisibility(View.VISIBLE);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(getActivity(), mObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(mObject.getString("msg"))) {
                            Intent intent = new Intent(getActivity(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    // Redraws whatever rows were added before the parse error.
                    mAdapter.notifyDataSetChanged();
                    e.printStackTrace();
                }
            }
        }
    };

    public KuCunFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onCreateView starts the first request.
        progress = CustomProgressDialog.createDialog(getActivity());//初始化进度框
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_an_fang_bao_jing, container, false);
        ll_no_data = view.findViewById(R.id.ll_no_data);
        // Kept hidden until a reply decides whether there are rows.
        ll_no_data.setVisibility(View.GONE);
        listView = view.findViewById(R.id.listView);
        refreshLayout = view.findViewById(R.id.refreshLayout);//刷新加载
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh starts again from page 1, and index 2 makes the handler clear the list
                // before adding the new rows.
                pageIndex = 1;
                index = 2;//刷新
                initData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                pageIndex++;
                // pageIndex is raised before the check and is not rolled back when past totalPage. With totalPage 3
                // and page 3 shown, the next pull makes it 4, sends nothing and fails the load;
                // another pull makes it 5. Only a refresh resets it to 1.
                if (pageIndex <= totalPage) {
                    index = 3;
                    initData();
                } else {
                    refreshlayout.finishLoadmore(false);
                }
            }
        });
        // Built before the adapter; adapter and handler share this one list.
        mList = new ArrayList<>();
        mAdapter = new KuCunAdapter(getActivity(), mList);
        listView.setAdapter(mAdapter);
        initData();
        return view;
    }

    /**
     * 获取数据
     */
    private void initData() {
        // Every handler branch stops this dialog, whether the list request succeeds or fails.
        progress.startProgressDialog();
        Map<String, String> mParams = new HashMap<>();
        // Fixed query fields; pageSize 20 sets the page length that totalPage counts against.
        mParams.put("date", "2");
        mParams.put("pageSize", "20");
        mParams.put("pageNo", String.valueOf(pageIndex));
        String mJsonString = new JSONObject(mParams).toString();
        // Only this encoded text is posted, under "data"; the stored token is encoded the same
        // way, and "无" is used when none is saved.
        String crypt = SendUtil.send(mJsonString);

        Map<String, String> map = new HashMap<>();
        map.put("data", crypt);
        map.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));

        Common com = new Common();
        String requstUrl = com.getRequstUrl();
        // Callback results are passed to handler as Messages so views are changed only on the
        // thread that created handler.
        OkHttp3Utils.doSynPost(requstUrl + "alarmSpares", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Alder", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = "请求网络错误，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is reported with the same message as a network failure, and its
                // body is closed.
                if (response.isSuccessful()) {
                    // The body is read once here as text and handed to the handler.
                    String aa = response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = aa;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    response.body().close();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity.
        activity = (BaoJingListActivity) context;
    }

    /**
     * 忽略弹出dialog
     */
    public void showCustomAlertDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.weixiu_baogao_item, null);
        // The dialog is shown before its views are looked up; they come from dialogView, which is
        // already inflated.
        alertDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
        alertDialog.show();
        TextView tv_title = dialogView.findViewById(R.id.tv_title);
        final TextView et_dialog_content = dialogView.findViewById(R.id.et_dialog_content);
        tv_title.setText("忽略该报警原因");//修改标题
        et_dialog_content.setHint("请填写忽略原因");//修改输入框
        Button btn_cacl = dialogView.findViewById(R.id.btn_cacl);
        btn_cacl.setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        Button btn_ok = dialogView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {//忽略
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The text is read at click time, so an empty field passes an empty string.
                createOrder(et_dialog_content.getText().toString());
            }
        });
    }

    /**
     * 提交网络，忽略该订单
     *
     * @param remarks 忽略原因
     */
    private void createOrder(String remarks) {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("id", "1");
        String mJsonString = new JSONObject(mParams).toString();
        String crypt = SendUtil.send(mJsonString);
        Map<String, String> map = new HashMap<>();
        map.put("data", crypt);
        map.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));

        Common com = new Common();
        String requstUrl = com.getRequstUrl();
        // Checked before the progress dialog starts, so the offline paths never show a spinner.
        if (!NetWorkUtils.isNetworkConnected(getActivity())) {//没有网络
            boolean isOpen = MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN,
                    false);
            // With offline mode on, the encoded parameters, state "0", a title, the current time
            // in milliseconds and the base URL are stored through UpDataUtil.setJSON, and the host
            // activity closes.
            if (isOpen) {
                UpData upData = new UpData();
                upData.setParames(crypt);
                upData.setState("0");
                upData.setTitle("巡检任务:");
                upData.setUpdataTime(System.currentTimeMillis() + "");
                upData.setUrl(requstUrl);
                UpDataUtil.setJSON(upData);
                Toast.makeText(getActivity(), "暂无网络，已保存至本地，请及时上传数据", Toast.LENGTH_SHORT)
                        .show();
                activity.finish();
            } else {
                Toast.makeText(getActivity(), "暂无网络，没有开启离线模式，无法报错数据", Toast.LENGTH_SHORT)
                        .show();
            }
            // Both offline branches end here without a network request.
            return;
        }
        progress.startProgressDialog();
        OkHttp3Utils.doSynPost(requstUrl + "", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Alder", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                // The arg1 tag makes the handler show msg.obj and leave the no-data view, paging
                // and refresh animations alone.
                msg.arg1 = SAVE_DATA_SUCCESS;
                msg.obj = "请求网络错误，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String aa = response.body().string();
                    Message msg = new Message();
                    // A 2xx reply is parsed by the dismiss branch of the handler, not the list
                    // branch.
                    msg.what = SAVE_DATA_SUCCESS;
                    msg.obj = aa;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.arg1 = SAVE_DATA_SUCCESS;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    response.body().close();
                    handler.sendMessage(msg);
                }
            }
        });
    }

}
