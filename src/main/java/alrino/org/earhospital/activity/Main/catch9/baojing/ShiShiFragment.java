/*
 * Shows a paged list of alarm records from the "alarmAsset" endpoint, with pull-to-refresh and
 * load-more, and lets the user ignore an alarm with a reason or open a row in
 * SelectorNameActivity. Each request posts its JSON payload and the stored token, both passed
 * through SendUtil.send, via OkHttp3Utils. The callbacks forward results as Messages to the
 * handler, which decodes the body with SendUtil.receive and updates mList, the adapter, the
 * no-data view and the refresh layout. The listeners, initData and the handler share pageIndex,
 * totalPage and index, where index records which kind of load started and so how its reply is
 * applied.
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
import alrino.org.earhospital.util.IAdapterClick;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the IAdapterClick given to its AnFangAdapter, so both row taps and ignore taps from the
 * adapter arrive in onItemClick with the row position.
 */
public class ShiShiFragment extends Fragment implements IAdapterClick {

    private ListView listView;
    /**
     * One row per element of a reply's data array, copied key by key. The same instance goes to
     * the adapter and grows across pages, and onItemClick positions index into it.
     */
    private List<Map<String, Object>> mList;
    private AnFangAdapter mAdapter;
    private View ll_no_data;

    private CustomProgressDialog progress;
    /**
     * A list request sends SEND_HTTP_ERROR with arg1 set to 1; an ignore request leaves arg1 at
     * its default 0.
     */
    private final int SEND_HTTP_ERROR = 0x01;
    private final int SEND_HTTP_SUCCESS = 0x02;


    private RefreshLayout refreshLayout;
    /**
     * Load mode: -1 until onCreateView sets 1 for the first load or a reload, 2 for
     * pull-to-refresh, 3 for load-more. The handler reads it when the reply arrives, not when the
     * request is sent.
     */
    private int index = -1;
    /**
     * Zero until the first successful page. Each successful list reply overwrites it, and
     * load-more compares against it.
     */
    private int totalPage;

    /**
     * What code for a successful HTTP reply to the ignore request, handled separately from list
     * pages.
     */
    private final int SAVE_DATA_SUCCESS = 1234;
    private BaoJingListActivity activity;
    /**
     * One-based page number sent as pageNo.
     */
    private int pageIndex = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here because initData and createOrder both start this dialog and every
        // handler branch stops it.
        progress = CustomProgressDialog.createDialog(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_an_fang_bao_jing, container, false);

        ll_no_data = view.findViewById(R.id.ll_no_data);
        // Stays hidden until a list request fails or a successful reply brings an empty page.
        ll_no_data.setVisibility(View.GONE);

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Restarting at page 1 in mode 2 makes the handler clear the old rows before
                // adding the new ones and finish the refresh animation.
                pageIndex = 1;
                index = 2;
                initData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page is advanced before the check. With totalPage 3 and pageIndex 3, it
                // becomes 4, the load-more ends as failed and no request is sent; pageIndex stays
                // past the end until a refresh or reload resets it to 1.
                pageIndex++;
                if (pageIndex <= totalPage) {
                    index = 3;
                    initData();
                } else {
                    refreshlayout.finishLoadmore(false);
                }
            }
        });

        listView = (ListView) view.findViewById(R.id.listView);
        mList = new ArrayList<>();
        // The adapter receives the very list the handler clears and fills, so notifyDataSetChanged
        // is enough to show new rows.
        mAdapter = new AnFangAdapter(getActivity(), this, mList);
        listView.setAdapter(mAdapter);


        // Initial load of page 1 in mode 1, which clears the list and leaves the refresh layout
        // untouched.
        index = 1;
        initData();


        return view;
    }


    /**
     * A Handler built without a Looper binds to the thread constructing this fragment, where all
     * list and view updates happen. Replies that arrive after the fragment is detached are dropped
     * by the getActivity check.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {
                return;
            }
            // This branch also handles a failed ignore-alarm request (arg1 0), which shows its own
            // message only. A failed list request (arg1 1) reports by the current index.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                if (msg.arg1 == 1) {
                    ll_no_data.setVisibility(View.VISIBLE);
                }
                if (msg.arg1 != 1) {
                    Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_SHORT).show();
                } else if (index == 2) {
                    refreshLayout.finishRefresh(false);
                    Toast.makeText(getActivity(), "刷新失败", Toast.LENGTH_SHORT).show();
                } else if (index == 3) {
                    // Undoes the increment made by the load-more listener so the same page is
                    // asked for again; pageIndex 2 returns to 1 after a failed load.
                    pageIndex--;
                    refreshLayout.finishLoadmore(false);
                    Toast.makeText(getActivity(), "加载更多失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_SHORT).show();
                }
            }


            // Reply to the ignore-alarm request. On status 0 the list is reloaded from the first
            // page in mode 1, so the list is replaced.
            if (msg.what == SAVE_DATA_SUCCESS) {
                progress.stopProgressDialog();
                // The raw body is decoded by SendUtil.receive before parsing. Any parse failure is
                // only printed, and the progress dialog has already been stopped.
                String data = SendUtil.receive(msg.obj.toString());
                try {

                    JSONObject object = new JSONObject(data);
                    int status = object.getInt("status");
                    if (status == 0) {
                        pageIndex = 1;
                        index = 1;
                        initData();
                    } else {
                        Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Only this exact server message opens the login screen; any other
                        // non-zero status just shows its text.
                        if ("用户信息验证失败".equals(object.getString("msg"))) {
                            Intent intent = new Intent(getActivity(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                    // On success, the server's message is shown after the reload has already been
                    // started.
                    if (status == 0) {
                        Toast.makeText(getActivity(), object.getString("msg") + "", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                String data = SendUtil.receive(msg.obj.toString());
                try {

                    JSONObject object = new JSONObject(data);
                    int status = object.getInt("status");
                    // totalPage comes with a successful page only, so it is read after the status check.
                    if (status == 0) {
                        totalPage = object.getInt("totalPage");
                        // Modes 1 and 2 replace the list; mode 3 keeps the current rows and
                        // appends the new page below them.
                        if (index == 1) {
                            mList.clear();
                        } else if (index == 2) {
                            mList.clear();
                            refreshLayout.finishRefresh(true);
                        } else {
                            refreshLayout.finishLoadmore(true);
                        }
                        // The data field holds the array as a string, so it is parsed a second
                        // time.
                        String jsonData = object.getString("data");
                        JSONArray array = new JSONArray(jsonData);

                        // An empty page reveals the no-data view and drops the cleared rows. ll_no_data
                        // is hidden again whenever a page brings rows.
                        if (array.length() > 0) {
                            JSONObject jsonObject;
                            for (int i = 0; i < array.length(); i++) {

                                Map<String, Object> map = new HashMap<>();

                                jsonObject = array.getJSONObject(i);
                                // Keys are copied unchanged, so values keep their JSON types
                                // (String, Integer, JSONObject, JSONObject.NULL and so on), and
                                // the adapter and onItemClick read them by key.
                                Iterator<String> iterator = jsonObject.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    Object value = jsonObject.get(key);
                                    map.put(key, value);
                                }
                                mList.add(map);
                            }

                            ll_no_data.setVisibility(View.GONE);
                            mAdapter.setList(mList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ll_no_data.setVisibility(View.VISIBLE);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A failed first load (mode 1) has no refresh animation to finish, so it
                        // only shows the message.
                        if (index == 2) {
                            refreshLayout.finishRefresh(false);
                        } else if (index == 3) {
                            refreshLayout.finishLoadmore(false);
                        }
                        Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(object.getString("msg"))) {
                            Intent intent = new Intent(getActivity(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply only redraws whatever mList currently holds and logs the
                    // trace.
                    mAdapter.notifyDataSetChanged();
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Asks for one page of 20 records with date "2" and pageNo taken from pageIndex. The token
     * falls back to "无" when none is stored, and both the payload and the token are passed through
     * SendUtil.send.
     */
    private void initData() {
        progress.startProgressDialog();
        Map<String, String> parms1 = new HashMap<>();
        parms1.put("date", "2");
        parms1.put("pageSize", "20");
        parms1.put("pageNo", pageIndex + "");
        JSONObject postData = new JSONObject(parms1);
        String send = SendUtil.send(postData.toString());

        Map<String, String> parms = new HashMap<>();
        parms.put("data", send);
        parms.put("token", SendUtil.send(MyApplication.mSettings
                .getString(MyApplication.TOKEN, "无")));

        Common common = new Common();
        String url = common.getRequstUrl() + "alarmAsset";
        // Both failure paths tag the message with arg1 1 so the handler applies the mode-specific
        // failure handling.
        OkHttp3Utils.doSynPost(url, parms, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.arg1 = 1;
                message.obj = "请求网络错误，请重试！";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // OkHttp's string() reads and closes the body, so it is read here before the
                    // text is handed to the handler.
                    String body = response.body().string();
                    Message message = new Message();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = body;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    message.arg1 = 1;
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * isIgnore opens the ignore-reason dialog. Otherwise the row's id and equipment fields are
     * passed to SelectorNameActivity.
     */
    @Override
    public void onItemClick(int position, boolean isIgnore) {
        // isIgnore comes from the adapter and picks the ignore dialog over opening the detail
        // screen.
        if (isIgnore) {
            showCustomAlertDialog(position);
        } else {
            // Concatenating with "" turns a missing key into the text "null"; a row without
            // equipmentName sends "null" as that extra.
            String id = mList.get(position).get("id") + "";
            String equipmentName = mList.get(position).get("equipmentName") + "";
            String equipmentId = mList.get(position).get("equipmentId") + "";
            Intent intent = new Intent(getActivity(), SelectorNameActivity.class);
            intent.putExtra("Id", id);
            intent.putExtra("equipmentName", equipmentName);
            intent.putExtra("equipmentId", equipmentId);
            startActivity(intent);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity is not a BaoJingListActivity.
        activity = (BaoJingListActivity) context;
    }

    /**
     * Kept as a field so the dialog's button listeners can dismiss it.
     */
    private AlertDialog alertDialog;

    public void showCustomAlertDialog(int position) {
        // Inflated without a parent because AlertDialog.Builder.setView places it.
        View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.weixiu_baogao_item, null);
        alertDialog = new AlertDialog.Builder(getActivity())
                .setView(view2).create();
        alertDialog.show();

        TextView tv_title = (TextView) view2.findViewById(R.id.tv_title);
        final TextView et_dialog_content = (TextView) view2.findViewById(R.id.et_dialog_content);
        tv_title.setText("忽略该报警原因");
        et_dialog_content.setHint("请填写忽略原因");
        Button button = (Button) view2.findViewById(R.id.btn_cacl);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button button1 = (Button) view2.findViewById(R.id.btn_ok);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The reason is sent as typed, including an empty string, for the row position
                // captured when the dialog was opened.
                createOrder(et_dialog_content.getText().toString(), position);

            }
        });
    }

    /**
     * Posts the row id, date "0" and the reason to "ignoreAlarmAssetDetail". A successful HTTP
     * reply goes to the handler as SAVE_DATA_SUCCESS, which reloads page 1 when the status is 0.
     */
    private void createOrder(String ignoreCause, int position) {

        // The id is read from mList when the reason is confirmed, so the position must still point
        // at the same row.
        String id = mList.get(position).get("id") + "";

        Map<String, String> parms1 = new HashMap<>();
        parms1.put("id", id);
        parms1.put("date", "0");
        parms1.put("ignoreCause", ignoreCause);

        JSONObject jsonObject = new JSONObject(parms1);
        String csend = jsonObject.toString();
        String send = SendUtil.send(csend);

        Map<String, String> parms = new HashMap<>();
        parms.put("data", send);
        parms.put("token", SendUtil.send(MyApplication.mSettings
                .getString(MyApplication.TOKEN, "无")));


        Common common = new Common();
        String url = common.getRequstUrl() + "ignoreAlarmAssetDetail";
        progress.startProgressDialog();
        OkHttp3Utils.doSynPost(url, parms, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = "请求网络错误，请重试！";
                // arg1 stays 0, so the handler shows this text as a toast and leaves the no-data
                // view and the refresh layout unchanged.
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    Message message = new Message();
                    message.what = SAVE_DATA_SUCCESS;
                    message.obj = body;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    // Common.REQUST_ERROR is shown as the toast text for a non-successful HTTP
                    // status.
                    message.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(message);
                }
            }
        });
    }
}
