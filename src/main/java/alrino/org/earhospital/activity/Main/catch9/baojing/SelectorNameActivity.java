/*
 * Lets the user pick, from a server-supplied roster grouped by name, the people who will handle an
 * alarm, then submits those picks with the identifiers passed in the launching intent. onCreate
 * wires the views and starts the roster request. Both network callbacks hand their outcome to
 * handler as a Message, and handler parses the reply and updates the views. groupList and
 * list_item are index-aligned and shared with the adapter: onItemClick edits their isSelector
 * flags, rebuilds the shown names and checkedID, then refreshes the list. createOrder sends
 * whatever checkedID holds when the submit button is pressed.
 */
package alrino.org.earhospital.activity.Main.catch9.baojing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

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

//确认警情之后，选择当班警情的负责人
public class SelectorNameActivity extends AppCompatActivity implements SelectorNameExpandabaleAdapter.IExtentionAdapterClick {
    private ExpandableListView listView;
    private LinearLayout no_data;
    private RelativeLayout re_data;
    private SelectorNameExpandabaleAdapter mAdapter;
    private List<Map<String, Object>> groupList;//二级列表行数组
    private List<List<Map<String, Object>>> list_item;//二级列表列数组
    private TextView tv_selector_names;
    private CustomProgressDialog progress;
    /**
     * Read once in onCreate from the "equipmentName" extra and only used as a field of the submit
     * body in createOrder.
     */
    private String equipmentName;
    private String equipmentId;
    /**
     * Read from the "Id" intent extra and sent back unchanged under the same key when the picks
     * are submitted.
     */
    private String Id;

    /**
     * msg.what codes are 1 for a request failure, 2 for the member list loaded and 3 for the
     * submit answered.
     */
    private final int SAVE_DATA_SUCCESS = 3;
    /**
     * A Handler built with no Looper argument binds to the thread that constructs the activity, so
     * the HTTP callbacks reach the views only through sendMessage, whatever thread runs them.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A failure from either request ends here. Only a failed load (arg1 not
            // SAVE_DATA_SUCCESS) switches to the empty view; a failed submit keeps the list.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                if (msg.arg1 != SAVE_DATA_SUCCESS) {
                    no_data.setVisibility(View.VISIBLE);
                    re_data.setVisibility(View.GONE);
                }
                // msg.obj holds the fixed retry text set by the callback; appending "" turns it
                // into a String for the toast.
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SAVE_DATA_SUCCESS) {//提交数据成功
                progress.stopProgressDialog();
                //.根据 data获得对应的返回值
                String data = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Status 0 means the submit was accepted: the server's message is shown and
                    // the activity closes. Any other status keeps the screen open, so the user can
                    // change the picks and retry.
                    if (jsonObject.getInt("status") == 0) {
                        Toast.makeText(SelectorNameActivity.this, jsonObject.getString("msg") + "", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // A reply carrying exactly this message text opens the login screen; this
                        // activity is not finished, so it stays on the back stack.
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            //跳转到登录界面 重新登录
                            Intent it = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(it);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                //.根据 data获得对应的返回值
                String data = SendUtil.receive(msg.obj.toString());//获取的是应答人的数据
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("status") == 0) {
                        // "data" is read as a string and parsed again, which works whether the
                        // server sends a JSON array or a string holding one.
                        String data1 = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(data1);
                        // Both lists are cleared before the emptiness check, so an empty reply
                        // also drops any earlier roster; they are the same list objects the
                        // adapter holds.
                        list_item.clear();
                        groupList.clear();
                        // An empty array shows the no-data view and returns early, so no adapter
                        // is created for that reply.
                        if (jsonArray.length() > 0) {
                            no_data.setVisibility(View.GONE);
                            re_data.setVisibility(View.VISIBLE);
                        } else {
                            no_data.setVisibility(View.VISIBLE);
                            re_data.setVisibility(View.GONE);
                            return;
                        }
                        // Each element is expected to be an object keyed by group name, mapping to
                        // an array of members; e.g.
                        // {"A":[{"columns":{"id":"7","office_id":"2","name":"X"}}]} yields group
                        // "A" with one child whose id is "7".
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Only the first key returned by keys() is used; any further keys in
                            // the same object are ignored.
                            String key_chang = object.keys().next();
                            JSONArray array = object.getJSONArray(key_chang);
                            // A group whose member array is empty is added to neither list, so
                            // index i in groupList and index i in list_item always describe the
                            // same group.
                            if (array.length() != 0) {
                                Map<String, Object> groupItem = new HashMap<>();
                                groupItem.put("name", key_chang);
                                // Every flag starts as false. The adapter and onItemClick cast
                                // isSelector to a boolean, so each group and child map must carry
                                // it.
                                groupItem.put("isSelector", false);

                                groupList.add(groupItem);
                                List<Map<String, Object>> listChanItemlist = new ArrayList<>();
                                for (int j = 0; j < array.length(); j++) {
                                    Map<String, Object> childItem = new HashMap<>();
                                    JSONObject columns = array.getJSONObject(j).getJSONObject("columns");
                                    childItem.put("id", columns.getString("id"));
                                    childItem.put("office_id", columns.getString("office_id"));
                                    childItem.put("name", columns.getString("name"));
                                    childItem.put("isSelector", false);
                                    listChanItemlist.add(childItem);
                                }
                                list_item.add(listChanItemlist);//二级列表item 加入到大集合中


                            }

                        }
                        // A new adapter is built on each non-empty load, pointing at the shared
                        // lists; the activity passes itself as the listener, so check-icon taps
                        // come back to onItemClick.
                        mAdapter = new SelectorNameExpandabaleAdapter(getApplicationContext(), SelectorNameActivity.this, list_item, groupList);
                        listView.setAdapter(mAdapter);
                        // Groups are expanded only after the adapter is set, because expandGroup
                        // works on the adapter's current group count.
                        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }


                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            //跳转到登录界面 重新登录
                            Intent it = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(it);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    };
    private final int SEND_HTTP_ERROR = 1;
    private final int SEND_HTTP_SUCCESS = 2;
    /**
     * Comma-separated ids of all selected members, rebuilt from scratch on each onItemClick. It
     * keeps a trailing comma, e.g. "7,9," for two picks, and stays empty when nothing is picked.
     */
    private StringBuilder checkedID = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector_name);

        equipmentName = getIntent().getStringExtra("equipmentName");
        equipmentId = getIntent().getStringExtra("equipmentId");
        Id = getIntent().getStringExtra("Id");
        // The dialog must exist before initData, which shows it at once.
        progress = CustomProgressDialog.createDialog(this);
        // initUI runs before initData because it creates groupList and list_item, which the load
        // reply clears and fills.
        initUI();
        initData();

    }

    //点击事件监听
    public void onClick(View view) {

        // Dispatches on the view id; any other id does nothing.
        switch (view.getId()) {
            case R.id.btn_smt:
                createOrder();
                break;
            case R.id.imgBack:
                finish();
                break;
        }
    }

    /**
     * Submits the current picks; with nothing picked, userIds is sent as an empty string.
     */
    private void createOrder() {
        //将数据转换成json格式
        progress.startProgressDialog();
        Map<String, String> map = new HashMap<>();
        map.put("Id", Id);
        map.put("equipmentName", equipmentName);
        map.put("equipmentId", equipmentId);
        map.put("userIds", checkedID.toString());
        String postString = new JSONObject(map).toString();
        // The JSON body is encoded by SendUtil.send and posted under the "data" form key. The
        // stored token, or the fallback "无" when none is saved, is encoded the same way under
        // "token".
        String data = SendUtil.send(postString);//经 SendUtil 处理后的请求数据
        Map<String, String> map1 = new HashMap<>();
        map1.put("data", data);
        map1.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "respSucAssetDetail", map1, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                // Setting arg1 to SAVE_DATA_SUCCESS marks this failure as coming from the submit,
                // so the handler keeps the roster visible instead of switching to the empty view.
                msg.arg1 = SAVE_DATA_SUCCESS;
                msg.obj = "请求网络错误，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read here inside the callback; only the resulting string crosses
                    // to the handler.
                    String responses = response.body().string();
                    Message msg = new Message();
                    msg.what = SAVE_DATA_SUCCESS;
                    msg.obj = responses;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.arg1 = SAVE_DATA_SUCCESS;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    // The failed response is closed explicitly, while the success path releases
                    // its body by reading it fully with string().
                    response.close();
                    handler.sendMessage(msg);
                }
            }
        });

    }

    private void initUI() {      //班员信息
        listView = (ExpandableListView) findViewById(R.id.over_list_view);
        no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        re_data = (RelativeLayout) findViewById(R.id.re_data);
        tv_selector_names = (TextView) findViewById(R.id.tv_selector_names);
        // Group and child rows share one divider; the default group indicator is removed because
        // the header layout draws its own up/down arrow.
        listView.setChildDivider(getResources().getDrawable(R.drawable.list_divider));
        listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
        listView.setGroupIndicator(null);

        // The no-data view shows until a load returns at least one group.
        re_data.setVisibility(View.GONE);
        no_data.setVisibility(View.VISIBLE);
        list_item = new ArrayList<>();
        groupList = new ArrayList<>();
    }

    /**
     * 获取数据
     */
    private void initData() {
        progress.startProgressDialog();
        Map<String, String> map = new HashMap<>();
        map.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        // The roster request carries only the encoded token.
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "respondAlarmAssetDetail", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                // arg1 keeps its default 0 here, so the handler treats this as a load failure and
                // switches to the empty view.
                msg.what = SEND_HTTP_ERROR;
                msg.obj = "请求网络错误错误，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responses = response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = responses;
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
     * 选中了一二级列表
     *
     * @param groupPosition 一级列表坐标
     * @param childPosition 二级列表坐标*/
    @Override
    public void onItemClick(int groupPosition, int childPosition, boolean isSelected, boolean isGroupClick) {
        // A group tap sets the group flag and every child flag to isSelected, so ticking a group
        // selects all its members and unticking clears them.
        if (isGroupClick) {
            if (isSelected) {
                groupList.get(groupPosition).put("isSelector", true);
            } else {
                groupList.get(groupPosition).put("isSelector", false);
            }
            if (list_item.get(groupPosition).size() > 0) {
                for (int i = 0; i < list_item.get(groupPosition).size(); i++) {
                    list_item.get(groupPosition).get(i).put("isSelector", isSelected);

                }
            }

        } else {
            if (isSelected) {
                list_item.get(groupPosition).get(childPosition).put("isSelector", true);
            } else {
                list_item.get(groupPosition).get(childPosition).put("isSelector", false);
            }
            // After a child tap, the group flag is recomputed as true only when every child in
            // that group is selected; e.g. with three members, ticking two leaves the group
            // unticked and ticking the third ticks it.
            boolean isSelectorAll = true;
            for (int i = 0; i < list_item.get(groupPosition).size(); i++) {
                boolean isSelector = (boolean) list_item.get(groupPosition).get(i).get("isSelector");
                if (!isSelector) {
                    isSelectorAll = false;
                }
            }
            if (isSelectorAll) {
                groupList.get(groupPosition).put("isSelector", true);
            } else {
                groupList.get(groupPosition).put("isSelector", false);
            }
        }


        // The names and the ids are rebuilt over all groups in list order, so both follow the
        // displayed order, not the order of taps.
        StringBuilder chcekString = new StringBuilder();
        checkedID.setLength(0);
        for (int i = 0; i < list_item.size(); i++) {
            for (int j = 0; j < list_item.get(i).size(); j++) {
                boolean isSelector = (boolean) list_item.get(i).get(j).get("isSelector");
                if (isSelector) {
                    // Names are joined with single spaces, leaving a trailing space.
                    chcekString.append(list_item.get(i).get(j).get("name"));
                    chcekString.append(" ");
                    checkedID.append(list_item.get(i).get(j).get("id"));
                    checkedID.append(",");

                }
            }
        }

        tv_selector_names.setText(chcekString.toString());
        // setData hands back the same lists the adapter already holds; notifyDataSetChanged then
        // redraws the rows so every check icon matches the updated flags.
        mAdapter.setData(list_item, groupList);
        mAdapter.notifyDataSetChanged();
    }


}
