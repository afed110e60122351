/*
 * Shows repair reports in three tabs: an unassigned list, plus an assigned list and an ignored
 * list that share one second ListView and its backing list. initData and initOverData post the
 * stored token to the server, and their OkHttp callbacks only pass the raw reply or an error text
 * on to handler. handler decodes the reply with SendUtil.receive, rebuilds the matching list and
 * toggles the shared empty-state view. onClick switches tabs by setting shownOverFlag before each
 * request, and handler drops any reply whose tab is no longer shown. Tapping a row opens
 * BaoXiuDetailActivity with the row id and a source tag, and a matching result for the unassigned
 * list reloads the first tab.
 */
package alrino.org.earhospital.activity.Main.catch9.baoXiu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.baoXiu.adapter.NoOverFenPeiAdapter;
import alrino.org.earhospital.activity.Main.catch9.baoXiu.adapter.OverFenPeiAdapter;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaoXiuFenPeiActivity extends AppCompatActivity {
    private TextView tv_no_fenpei, tv_hulve;
    private View ll_no_data;
    private ListView listView;
    /**
     * Rows of the unassigned tab; each map holds "id", "title" and "time" as strings, filled only
     * by handler and read by position in the item click listener.
     */
    private ArrayList<Map<String, Object>> mList;
    private NoOverFenPeiAdapter mAdapter;
    /**
     * Shared by both click listeners; each click replaces it with a new Intent before starting the
     * detail screen.
     */
    private Intent mIntent;

    private TextView tv_over_fenpei;
    private ListView overListView;
    /**
     * Rows of whichever of the assigned or ignored tabs was loaded last; both tabs clear and
     * refill this one list.
     */
    private ArrayList<Map<String, Object>> mOverList;
    private OverFenPeiAdapter mOverAdapter;
    /**
     * Each code is used both as the request code and, in onActivityResult, as the result code the
     * detail screen must send back; only NO_OVER_CODE is checked there, so results for OVER_CODE
     * change nothing on this screen.
     */
    private static final int OVER_CODE = 0x110;//intent返回码
    private static final int NO_OVER_CODE = 0x120;//intent返回码
    /**
     * True while the ignored tab is shown; it picks "hulve" instead of "over" as the source extra
     * for rows of the shared second list.
     */
    private boolean isHuLve = false;
    /**
     * The flag of the assigned or ignored tab now shown, or -1 while the first tab is shown.
     */
    private int shownOverFlag = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_xiu_fen_pei);
        initView();
    }

    private void initView() {
        tv_no_fenpei = findViewById(R.id.tv_no_fenpei);
        tv_hulve = findViewById(R.id.tv_hulve);
        ll_no_data = findViewById(R.id.ll_no_data);
        tv_over_fenpei = findViewById(R.id.tv_over_fenpei);
        listView = findViewById(R.id.listView);
        overListView = findViewById(R.id.overListView);
        // The first tab is shown at start; the second list stays hidden until the assigned or
        // ignored tab is chosen.
        overListView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        mList = new ArrayList<>();
        mAdapter = new NoOverFenPeiAdapter(this, mList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into mList because the adapter is built over the same
                // list; appending "" turns the stored id into the String extra.
                String item_id = mList.get(position).get("id") + "";
                mIntent = new Intent(BaoXiuFenPeiActivity.this, BaoXiuDetailActivity.class);
                mIntent.putExtra("id", item_id);
                mIntent.putExtra("source", "noOver");
                startActivityForResult(mIntent, NO_OVER_CODE);
            }
        });
        // Only the unassigned list is fetched at start. mOverList is created after this call,
        // which still works because handler ignores GET_OVER_DATA_SUCCESS while shownOverFlag is
        // -1, and no request for that list is sent before a tab click.
        initData();

        mOverList = new ArrayList<>();
        mOverAdapter = new OverFenPeiAdapter(this, mOverList);
        overListView.setAdapter(mOverAdapter);
        overListView.setOnItemClickListener((parent, view, position, id) -> {
            String item_id = mOverList.get(position).get("id") + "";
            mIntent = new Intent(BaoXiuFenPeiActivity.this, BaoXiuDetailActivity.class);
            mIntent.putExtra("id", item_id);
            if (isHuLve) {
                mIntent.putExtra("source", "hulve");
            } else {
                mIntent.putExtra("source", "over");
            }
            startActivityForResult(mIntent, OVER_CODE);
        });
    }

    /**
     * Fetches the assigned list for flag 0 and the ignored list for any other flag. The flag rides
     * along in message.arg1 so handler can drop a reply after a tab switch: a flag 0 reply
     * arriving after the ignored tab was tapped meets shownOverFlag 1 and is ignored.
     */
    private void initOverData(int flag) {
        String url;
        Map<String, String> maps = new HashMap<>();
        String loginToken = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        // The saved token, or the default string when none is stored, goes through SendUtil.send
        // before it is sent as the "token" field.
        maps.put("token", SendUtil.send(loginToken));
        Common common = new Common();
        if (flag == 0) {
            url = common.getRequstUrl() + "repair/allocedList";
        } else {
            url = common.getRequstUrl() + "repair/ignoreList";
        }

        // The callback methods only build Messages; all list and view changes happen in handler,
        // which belongs to the thread that built the activity.
        OkHttp3Utils.doSynPost(url, maps, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Kell", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = "请求网络错误，请重试！";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The whole body is read as text here and handed over unchanged; decoding
                    // happens later in handler.
                    String respMessage = response.body().string();
                    Message message = new Message();
                    message.what = GET_OVER_DATA_SUCCESS;
                    message.arg1 = flag;
                    message.obj = respMessage;
                    handler.sendMessage(message);
                } else {
                    // A non-successful reply is closed without reading its body and reported with
                    // the same error toast as a network failure.
                    response.close();
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Fetches the unassigned list; handler applies the reply only while shownOverFlag is still -1,
     * so a late reply cannot change the first list while another tab is shown.
     */
    private void initData() {
        Map<String, String> maps = new HashMap<>();
        String loginToken = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        maps.put("token", SendUtil.send(loginToken));
        Common common = new Common();
        OkHttp3Utils.doSynPost(common.getRequstUrl() + "repair/unAllocList", maps, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Kell", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = "请求网络错误，请重试！";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String respMessage = response.body().string();
                    Message message = new Message();
                    message.what = GET_DATA_SUCCESS;
                    message.obj = respMessage;
                    handler.sendMessage(message);
                } else {
                    response.close();
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Message codes shared by the callbacks and handler; they must stay distinct because handler
     * tells replies apart only by msg.what.
     */
    private final int GET_DATA_SUCCESS = 21;
    private final int SEND_HTTP_ERROR = 10;
    private final int GET_OVER_DATA_SUCCESS = 30;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEND_HTTP_ERROR) {
                Toast.makeText(BaoXiuFenPeiActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == GET_DATA_SUCCESS && shownOverFlag == -1) {
                String respMessage = msg.obj.toString();
                // The JSON needs an int "status"; only 0 means "data" holds the rows.
                String result = SendUtil.receive(respMessage);
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    if (status == 0) {
                        mList.clear();
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            // Each row keeps id, content as title and reportTime as time; a row
                            // missing one of these keys sends parsing to the catch below, before
                            // the visibility and adapter updates.
                            map.put("id", array.getJSONObject(i).getString("id"));
                            map.put("title", array.getJSONObject(i).getString("content"));
                            map.put("time", array.getJSONObject(i).getString("reportTime"));
                            mList.add(map);
                        }
                        // ll_no_data is shared by both lists, so each reply sets it from its own
                        // list; with an empty data array the empty view replaces the list.
                        if (mList.size() == 0) {
                            ll_no_data.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            ll_no_data.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        String msgStr = object.getString("msg");
                        // Other non-zero statuses are ignored; only this exact server message,
                        // reporting that the user check failed, opens the login screen, and this
                        // activity stays open beneath it.
                        if ("用户信息验证失败".equals(msgStr)) {
                            Intent intent = new Intent(BaoXiuFenPeiActivity.this, LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // arg1 carries the flag the request was sent with; a reply for a tab no longer shown,
            // or any such reply while the first tab is shown with shownOverFlag -1, is dropped.
            if (msg.what == GET_OVER_DATA_SUCCESS && msg.arg1 == shownOverFlag) {
                String respMessage = msg.obj.toString();
                String result = SendUtil.receive(respMessage);
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    if (status == 0) {
                        mOverList.clear();
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", array.getJSONObject(i).getString("id"));
                            map.put("title", array.getJSONObject(i).getString("content"));
                            map.put("time", array.getJSONObject(i).getString("reportTime"));
                            mOverList.add(map);
                        }
                        if (mOverList.size() == 0) {
                            ll_no_data.setVisibility(View.VISIBLE);
                            overListView.setVisibility(View.GONE);
                        } else {
                            ll_no_data.setVisibility(View.GONE);
                            overListView.setVisibility(View.VISIBLE);
                        }
                        mOverAdapter.notifyDataSetChanged();
                    } else {
                        String msgStr = object.getString("msg");
                        if ("用户信息验证失败".equals(msgStr)) {
                            Intent intent = new Intent(BaoXiuFenPeiActivity.this, LonginActivity.class);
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
     * Each header tap restyles the three headers, swaps list visibility and sets shownOverFlag
     * before sending the request, so the reply passes handler's check. Tapping the tab already
     * shown still fetches again.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.tv_no_fenpei:
                listView.setVisibility(View.VISIBLE);
                overListView.setVisibility(View.GONE);
                tv_no_fenpei.setTextColor(getResources().getColor(R.color.white_color));
                tv_over_fenpei.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_no_fenpei.setBackgroundResource(R.drawable.left_5con_blue_shape);
                tv_over_fenpei.setBackgroundResource(R.drawable.right_5con_white_shape);
                tv_hulve.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_hulve.setBackgroundResource(R.drawable.right_0con_white_shape);
                // Going back to -1 makes handler drop any assigned or ignored reply still on its
                // way.
                shownOverFlag = -1;
                initData();
                break;
            case R.id.tv_over_fenpei:
                listView.setVisibility(View.GONE);
                overListView.setVisibility(View.VISIBLE);
                tv_over_fenpei.setTextColor(getResources().getColor(R.color.white_color));
                tv_no_fenpei.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_over_fenpei.setBackgroundResource(R.drawable.right_5con_blue_shape);
                tv_no_fenpei.setBackgroundResource(R.drawable.left_5con_white_shape);
                tv_hulve.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_hulve.setBackgroundResource(R.drawable.right_0con_white_shape);
                // isHuLve must match the tab so rows opened from the shared list carry the right
                // source.
                isHuLve = false;
                shownOverFlag = 0;
                initOverData(0);
                break;
            case R.id.tv_hulve:
                listView.setVisibility(View.GONE);
                overListView.setVisibility(View.VISIBLE);
                tv_over_fenpei.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_no_fenpei.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_over_fenpei.setBackgroundResource(R.drawable.right_5con_white_shape);
                tv_no_fenpei.setBackgroundResource(R.drawable.left_5con_white_shape);
                tv_hulve.setTextColor(getResources().getColor(R.color.white_color));
                tv_hulve.setBackgroundResource(R.drawable.right_0con_blue_shape);
                isHuLve = true;
                shownOverFlag = 1;
                initOverData(1);
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the first tab only when the detail screen opened from the unassigned list returns
     * NO_OVER_CODE; that request starts from the first tab, so shownOverFlag is -1 and handler
     * accepts the reply. Any other result leaves the screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NO_OVER_CODE && resultCode == NO_OVER_CODE) {
            listView.setVisibility(View.VISIBLE);
            overListView.setVisibility(View.GONE);
            tv_no_fenpei.setTextColor(getResources().getColor(R.color.white_color));
            tv_over_fenpei.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            tv_no_fenpei.setBackgroundResource(R.drawable.left_5con_blue_shape);
            tv_over_fenpei.setBackgroundResource(R.drawable.right_5con_white_shape);
            initData();
        }
    }
}
