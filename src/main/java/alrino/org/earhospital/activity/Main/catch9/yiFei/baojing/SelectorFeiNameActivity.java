/*
 * Lets the user pick people from a grouped, checkable list and saves the chosen ids against the
 * record named by the "Id" intent extra. onCreate binds the views, then initData posts to
 * alarmMw/respondAlarmAssetDetail. The OkHttp callbacks wrap each outcome in a Message, and the
 * handler does all view work, including rebuilding groupList, list_item and a new
 * SelectorNameExpandabaleAdapter. Checkbox events come back through onItemClick, which keeps group
 * and child flags consistent and recomputes checkedID and the names line. The save button calls
 * createOrder, which posts Id and checkedID to alarmMw/responseAlarm and closes the screen when
 * the server returns status 0.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.baojing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.baojing.SelectorNameExpandabaleAdapter;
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

public class SelectorFeiNameActivity extends AppCompatActivity implements SelectorNameExpandabaleAdapter.IExtentionAdapterClick {
    private ExpandableListView listView;
    private SelectorNameExpandabaleAdapter mAdapter;
    /**
     * Children per group, index-aligned with groupList: list_item.get(i) holds the rows under
     * groupList.get(i). Each row map carries id, office_id, name and a Boolean isSelector.
     */
    private List<List<Map<String,Object>>> list_item;
    /**
     * One map per group, holding its name and a Boolean isSelector that is true when all of its
     * children are selected.
     */
    private List<Map<String,Object>> groupList;

    private CustomProgressDialog progress;
    private LinearLayout no_data;
    private RelativeLayout re_data;
    private Button btn_smt;
    private TextView tv_selector_names;

    /**
     * Comma-terminated list of selected child ids, for example "7,9,". It stays null until
     * onItemClick first runs, and createOrder sends it as userIds.
     */
    private String checkedID;
    /**
     * Value of the "Id" intent extra, sent as id when saving.
     */
    private String Id;


    /**
     * Message.what codes shared by the network callbacks and the handler. Each outcome needs a
     * distinct value so that the handler's chain of ifs runs exactly one branch.
     */
    private final int SAVE_DATA_SUCCESS = 3;
    private final int SEND_HTTP_ERROR = 1;
    private final int SEND_HTTP_SUCCESS = 2;
    private final int SAVE_DATA_ERROR = 1112;



    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The load failed, so the screen keeps the empty-state view and toasts the text
            // carried in msg.obj.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                no_data.setVisibility(View.VISIBLE);
                re_data.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),""+msg.obj,Toast.LENGTH_SHORT).show();
            }
            /**
             * 保存失败处理
             */
            if (msg.what == SAVE_DATA_ERROR) {
                // Undoes the greyed-out state that onClick set, so the user can retry the save.
                progress.stopProgressDialog();
                btn_smt.setEnabled(true);
                btn_smt.setBackgroundResource(R.drawable.two_cheng_shap);
                btn_smt.setTextColor(Color.WHITE);
                Toast.makeText(getApplicationContext(),""+msg.obj,Toast.LENGTH_SHORT).show();
            }
            /**
             * 保存数据，服务器响应
             */
            if (msg.what==SAVE_DATA_SUCCESS){
                progress.stopProgressDialog();
                // msg.obj is the raw response body; SendUtil.receive turns it into the JSON text
                // parsed below.
                String result = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject object = new JSONObject(result);
                    // Status 0 means saved: the screen finishes, but the server's msg is still
                    // toasted below. Any other status re-enables the button, and the fixed
                    // verification-failure message also opens LonginActivity.
                    if (object.getInt("status")==0){
                        finish();
                    }else{
                        btn_smt.setEnabled(true);
                        btn_smt.setBackgroundResource(R.drawable.two_cheng_shap);
                        btn_smt.setTextColor(Color.WHITE);
                        if ("用户信息验证失败".equals(object.getString("msg"))){
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                    Toast.makeText(SelectorFeiNameActivity.this,""+object.getString("msg"),Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // Any failure here, such as a missing status or msg, re-enables the button so
                    // the save can be retried.
                    Toast.makeText(SelectorFeiNameActivity.this,"请求失败！",Toast.LENGTH_SHORT).show();
                    btn_smt.setEnabled(true);
                    btn_smt.setBackgroundResource(R.drawable.two_cheng_shap);
                    btn_smt.setTextColor(Color.WHITE);
                    e.printStackTrace();
                }
            }
            /**
             * 服务器响应
             */
            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                String result = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 0) {
                        String dataJSON = object.getString("data");
                        JSONArray arrayData = new JSONArray(dataJSON);
                        // Both lists are cleared together before refilling so their indexes stay
                        // aligned.
                        list_item.clear();
                        groupList.clear();
                        // re_data is shown whenever the array is non-empty, even if every group is
                        // skipped below for having no children.
                        if (arrayData.length()>0){
                            no_data.setVisibility(View.GONE);
                            re_data.setVisibility(View.VISIBLE);
                            for (int i=0;i<arrayData.length();i++){
                                JSONObject object1 = arrayData.getJSONObject(i);
                                // Each element is an object whose first key is the group name and
                                // whose value is the array of rows. For example,
                                // [{"A":[{"columns":{"id":"7","office_id":"2","name":"n1"}}]},{"B":[]}]
                                // gives one group A with one child, and B is skipped.
                                String name = object1.keys().next().toString();
                                JSONArray subArray = object1.getJSONArray(name);
                                // Skipping before either list is appended keeps groupList and
                                // list_item index-aligned.
                                if (subArray.length()==0){
                                    continue;
                                }
                                Map<String,Object> map = new HashMap<>();
                                map.put("name",name);
                                map.put("isSelector",false);
                                groupList.add(map);
                                List<Map<String,Object>> child = new ArrayList<>();
                                for (int j=0;j<subArray.length();j++){
                                    JSONObject object2 = subArray.getJSONObject(j);
                                    JSONObject object3 = object2.getJSONObject("columns");
                                    Map<String,Object> childMap = new HashMap<>();
                                    childMap.put("id",object3.getString("id"));
                                    childMap.put("office_id",object3.getString("office_id"));
                                    childMap.put("name",object3.getString("name"));
                                    childMap.put("isSelector",false);
                                    child.add(childMap);
                                }
                                list_item.add(child);

                            }
                            // A new adapter is built on every successful load, and every group is
                            // expanded so that all rows show at once.
                            mAdapter = new SelectorNameExpandabaleAdapter(getApplicationContext(),SelectorFeiNameActivity.this,list_item,groupList);
                            listView.setAdapter(mAdapter);
                            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                                listView.expandGroup(i);
                            }
                        }else{
                            no_data.setVisibility(View.VISIBLE);
                            re_data.setVisibility(View.GONE);
                        }
                    }else{
                        // A non-zero status toasts msg, and the verification-failure message also
                        // sends the user to LonginActivity.
                        Toast.makeText(getApplicationContext(),""+object.getString("msg"),Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(object.getString("msg"))){
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here. The dialog is already stopped, so a
                    // malformed body leaves the current view unchanged.
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector_fei_name);
        Id = getIntent().getStringExtra("Id");
        // progress must exist before initData starts it and before the handler stops it. initUI
        // also creates the lists that the handler clears.
        progress = CustomProgressDialog.createDialog(this);
        initUI();
        initData();
    }

    /**
     * Handles btn_smt and imgBack. Saving first greys out and disables btn_smt, so further taps do
     * nothing until the handler re-enables it after a failed or rejected save.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_smt://保存数据
                btn_smt.setBackgroundResource(R.drawable.e3_content);
                btn_smt.setEnabled(false);
                btn_smt.setTextColor(Color.parseColor("#909090"));
                createOrder();
                break;
            case R.id.imgBack:
                finish();
                break;
        }
    }

    /**
     * Sends Id and checkedID as JSON passed through SendUtil.send, plus the stored token, or "无"
     * when none is saved, also passed through SendUtil.send. A transport failure and a non-2xx
     * reply both become SAVE_DATA_ERROR; a 2xx body reaches the handler as SAVE_DATA_SUCCESS.
     */
    private void createOrder() {
        progress.startProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("id",Id);
        map.put("userIds",checkedID);
        JSONObject jsonObject = new JSONObject(map);
        String data = SendUtil.send(jsonObject.toString());
        Map<String, Object> cardMap = new HashMap<>();
        cardMap.put("data", data);
        cardMap.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "alarmMw/responseAlarm", cardMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SAVE_DATA_ERROR;
                message.obj = "请求网络错误，请重试！";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    Message message = new Message();
                    message.what = SAVE_DATA_SUCCESS;
                    message.obj = result;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SAVE_DATA_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    // The body is not read on this path, so the response is closed here. On the
                    // success path, string() reads the body and closes it.
                    response.close();
                    handler.sendMessage(message);
                }
            }
        });
    }

    private void initUI() {
        listView = findViewById(R.id.over_list_view);
        btn_smt = findViewById(R.id.btn_smt);
        no_data = findViewById(R.id.ll_no_data);
        re_data = findViewById(R.id.re_data);
        tv_selector_names = findViewById(R.id.tv_selector_names);

        // Both dividers come from list_divider, and setGroupIndicator(null) removes the default
        // expand arrow.
        listView.setChildDivider(getResources().getDrawable(R.drawable.list_divider));
        listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
        listView.setGroupIndicator(null);

        // The screen starts in the empty state; the handler switches to re_data only once rows
        // arrive.
        re_data.setVisibility(View.GONE);
        no_data.setVisibility(View.VISIBLE);
        list_item = new ArrayList<List<Map<String, Object>>>();
        groupList = new ArrayList<Map<String,Object>>();
    }
    /**
     * Loads the grouped rows, sending only the token. Results reach the handler either as
     * SEND_HTTP_SUCCESS with the raw body or as SEND_HTTP_ERROR with a message.
     */
    private void initData() {
        progress.startProgressDialog();
        Map<String, Object> cardMap = new HashMap<>();
        cardMap.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "alarmMw/respondAlarmAssetDetail", cardMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = "请求网络错误错误，请重试！";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    Message message = new Message();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = result;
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
    @Override
    public void onItemClick(int groupPosition, int childPosition, boolean chechstate, boolean isGroup) {
        if (isGroup) {
            if (chechstate == true) {
                groupList.get(groupPosition).put("isSelector",true);
            } else {
                groupList.get(groupPosition).put("isSelector",false);
            }

            if (list_item.get(groupPosition).size() > 0) {
                for (int i = 0; i < list_item.get(groupPosition).size(); i++) {
                    list_item.get(groupPosition).get(i).put("isSelector", chechstate);
                }
            }
        } else {//判断分组下的子目录是否全部选中
            if (chechstate == true) {
                list_item.get(groupPosition).get(childPosition).put("isSelector",true);
            } else {
                list_item.get(groupPosition).get(childPosition).put("isSelector",false);
            }
            boolean allSelect = true;
            for (int i = 0; i < list_item.get(groupPosition).size(); i++) {
                // The cast holds because every row's isSelector was stored as a Boolean when
                // parsed.
                if (!(Boolean) list_item.get(groupPosition).get(i).get("isSelector")) {
                    allSelect = false;
                }
            }
            if (allSelect) {
                groupList.get(groupPosition).put("isSelector",true);
            }else {
                groupList.get(groupPosition).put("isSelector",false);
            }
        }
        // After any change, all groups are rescanned in order. Names are joined with trailing
        // spaces for tv_selector_names and ids with trailing commas for checkedID, so selecting
        // ids 7 then 9 gives "7,9,".
        StringBuilder builder = new StringBuilder();
        StringBuilder builderID = new StringBuilder();
        for (int i = 0; i < list_item.size(); i++) {
            for (int j = 0; j < list_item.get(i).size(); j++) {
                if ((Boolean) list_item.get(i).get(j).get("isSelector")) {
                    builder.append(list_item.get(i).get(j).get("name")).append(" ");
                    builderID.append(list_item.get(i).get(j).get("id")).append(",");
                }
            }
        }
        checkedID = builderID.toString();
        tv_selector_names.setText(builder.toString());
        // The adapter gets the same list references back and is told to redraw, so group and child
        // checkboxes show the updated flags.
        mAdapter.setData(list_item, groupList);
        mAdapter.notifyDataSetChanged();
    }

}
