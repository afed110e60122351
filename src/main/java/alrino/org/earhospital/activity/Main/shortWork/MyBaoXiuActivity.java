/*
 * Fetches repair records from repair/getRepairList, shows them through MyBaoXiuAdapter, lets rows
 * expand, and posts feedback on a record to repair/saveFeedback. Both HTTP callbacks only build a
 * Message and send it to handler. handleMessage does all parsing and view updates on the looper of
 * the thread that constructed the activity. mList is shared with the adapter: the handler refills
 * it and onItemClick flips its isOpen flags, each time followed by notifyDataSetChanged. A
 * feedback save the server accepts ends by calling initData again, so the list reloads.
 */
package alrino.org.earhospital.activity.Main.shortWork;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBaoXiuActivity extends AppCompatActivity implements IAdapterClick {

    /**
     * These are the message codes for handler. SEND_HTTP_SUCCESS carries the list reply,
     * SAVE_SUCCESS carries the feedback reply, and SEND_HTTP_ERROR carries a text to toast.
     */
    private final int SAVE_SUCCESS = 123;
    private CustomProgressDialog progress;
    private AlertDialog alertDialog;
    private final int SEND_HTTP_SUCCESS = 1;
    private final int SEND_HTTP_ERROR = 2;
    private String url;
    private MyBaoXiuAdapter adapter;
    private ArrayList<Map<String, Object>> mList;
    private LinearLayout ll_no_data;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SAVE_SUCCESS) {
                progress.stopProgressDialog();
                try {
                    // A non-zero status toasts the server's msg, opens LonginActivity when msg
                    // equals the fixed text compared here, and returns without reloading. A reply
                    // that cannot be parsed is only logged and falls through to the success toast
                    // and the reload.
                    JSONObject saveReply = new JSONObject(SendUtil.receive(msg.obj.toString()));
                    if (saveReply.getInt("status") != 0) {
                        Toast.makeText(getApplicationContext(), saveReply.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(saveReply.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                        return;
                    }
                } catch (Exception e) {
                    Log.d("Dong", "save reply not parsed");
                }
                Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                initData();
            }
            if (msg.what == SEND_HTTP_SUCCESS) {
                Log.d("Dog",msg.obj.toString());
                progress.stopProgressDialog();
                String returnV = msg.obj.toString();
                returnV = SendUtil.receive(returnV);
                JSONObject json;
                try {
                    json = new JSONObject(returnV);
                    int status = json.getInt("status");
                    // With status 0, the msg field is itself a JSON array in string form, so it is
                    // parsed a second time.
                    if (status == 0) {
                        String j = json.getString("msg");
                        JSONArray jsonArray = new JSONArray(j);
                        if (jsonArray.length() > 0) {
                            ll_no_data.setVisibility(View.GONE);
                            // mList is cleared only when at least one record arrives. An empty
                            // array shows ll_no_data and leaves the earlier rows in place.
                            mList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Map<String, Object> map = new HashMap<>();
                                // org.json's getString and getInt throw when a key is missing. One
                                // incomplete record therefore sends the reply to the catch below,
                                // which shows ll_no_data.
                                map.put("content", jsonObject.getString("content"));
                                map.put("report_man", jsonObject.getString("report_man"));
                                map.put("repair_no", jsonObject.getString("repair_no"));
                                map.put("report_time", jsonObject.getString("report_time"));
                                map.put("check_state", jsonObject.getString("check_state"));
                                map.put("id", jsonObject.getString("id"));
                                map.put("static", jsonObject.getInt("static"));
                                map.put("feedback_info", jsonObject.getString("feedback_info"));
                                map.put("report_img", jsonObject.getString("report_img"));
                                map.put("repair_man", jsonObject.getString("repair_man"));
                                map.put("repair_time", jsonObject.getString("repair_time"));
                                map.put("repair_img", jsonObject.getString("repair_img"));
                                map.put("fault_analysis", jsonObject.getString("fault_analysis"));
                                // Every reloaded record starts collapsed, and onItemClick toggles
                                // this flag.
                                map.put("isOpen",false);
                                mList.add(map);
                            }
                            adapter.setList(mList);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(MyBaoXiuActivity.this,"暂无数据请，请稍后。。。",Toast.LENGTH_SHORT).show();
                            ll_no_data.setVisibility(View.VISIBLE);
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(json.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(MyBaoXiuActivity.this,"暂无数据请，请稍后。。。",Toast.LENGTH_SHORT).show();
                    ll_no_data.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();

                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bao_xiu);
        ListView listView = (ListView) findViewById(R.id.listView);
        progress = CustomProgressDialog.createDialog(this);
        // url is the server base, and initData and CreateOrder append their endpoint paths to it.
        url = new Common().getRequstUrl();
        mList = new ArrayList<>();
        // mList is handed to the adapter here and later refilled in place, so the adapter and
        // handler share one list.
        adapter = new MyBaoXiuAdapter(this,this, mList);
        listView.setAdapter(adapter);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        ll_no_data.setVisibility(View.GONE);
        initData();
    }

    private void initData() {
        progress.startProgressDialog();

        // The stored token, or "无" when none is saved, is passed through SendUtil.send and put
        // under the token key of the request map.
        String token_1 = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        String sendMess = SendUtil.send(token_1);
        Map<String, String> map = new HashMap<>();
        map.put("token", sendMess);
        // A failed call or a reply outside 2xx sends SEND_HTTP_ERROR with a retry text. A 2xx
        // reply sends its body as SEND_HTTP_SUCCESS.
        OkHttp3Utils.doSynPost(url + "repair/getRepairList", map, new Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = "请求网络错误，请重试！";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // ResponseBody.string() reads the whole body and closes it, so the handler
                    // receives a plain String.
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
                    // The unsuccessful response is closed here because its body is never read.
                    response.close();
                    handler.sendMessage(message);
                }

            }
        });
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(int position,boolean isExpandClick) {
        // An expand click flips isOpen for that row and redraws. Any other click opens the
        // feedback dialog for the row's id.
        if (isExpandClick){
            if ((Boolean) mList.get(position).get("isOpen")) {
                mList.get(position).put("isOpen",false);
            } else {
                mList.get(position).put("isOpen",true);
            }
            adapter.notifyDataSetChanged();
        }else{
            showCustomAlertDialog(mList.get(position).get("id") + "");
        }
    }
    //反馈
    private void showCustomAlertDialog( String id) {
        // The dialog is shown before its views are wired. The listeners attach to the same
        // inflated layout, so they still take effect. alertDialog is replaced on each call, and
        // both buttons dismiss the current one.
        View alertDialogLayout = LayoutInflater.from(this).inflate(R.layout.weixiu_baogao_item, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(alertDialogLayout);
        alertDialog = builder.create();
        alertDialog.show();
        TextView title = alertDialogLayout.findViewById(R.id.tv_title);
        final TextView et_dialog_content = alertDialogLayout.findViewById(R.id.et_dialog_content);
        RadioGroup rg_zy = alertDialogLayout.findViewById(R.id.group);
        // A one-element array lets the anonymous listener change the value. It stays "" unless
        // rb_2 or rb_4 is checked, and that value is what CreateOrder receives.
        final String[] manYiDuId = {""};
        rg_zy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                group.check(checkedId);
                switch (checkedId) {
                    case R.id.rb_2:
                        manYiDuId[0] = "满意";
                        break;
                    case R.id.rb_4:
                        manYiDuId[0] = "不满意";
                        break;
                }
            }
        });
        title.setText("反馈内容");
        et_dialog_content.setHint("请填写您的反馈内容");
        ((Button) alertDialogLayout.findViewById(R.id.btn_cacl)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        ((Button) alertDialogLayout.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts, and the typed text is sent as is,
                // even when empty.
                alertDialog.dismiss();
                String content = et_dialog_content.getText().toString();
                CreateOrder(id, content, manYiDuId[0]);
            }
        });
    }

    /**
     * Sends one feedback record. The reply returns to handler as SAVE_SUCCESS, and an accepted
     * save reloads the list through initData.
     */
    private void CreateOrder( String id,  String content, String satisfaction) {

        progress.startProgressDialog();
        // content, satisfaction_degree and id are packed into one JSON object, serialized, passed
        // through SendUtil.send and posted as data alongside the token.
        Map<String, Object> map = new HashMap<>();
        map.put("content", content);
        map.put("satisfaction_degree", satisfaction);
        map.put("id", id);
        JSONObject json = new JSONObject(map);
        String send = json.toString();
        String sendMess = SendUtil.send(send);
        //获取token
        String token_1 = MyApplication.mSettings.getString(MyApplication.TOKEN, "未知");
        String dstoken = SendUtil.send(token_1);
        Map<String, String> mService = new HashMap<>();
        mService.put("data", sendMess);
        mService.put("token", dstoken);
        OkHttp3Utils.doSynPost(url + "repair/saveFeedback", mService, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = "请求网络错误，请重试！";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A successful HTTP reply triggers SAVE_SUCCESS; the handler reads the reply's
                // status.
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    Message message = new Message();
                    message.what = SAVE_SUCCESS;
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
}
