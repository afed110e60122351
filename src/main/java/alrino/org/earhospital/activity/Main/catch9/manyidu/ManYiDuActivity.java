/*
 * Loads a list of survey items from the server, lets the user pick a score in every row, and
 * passes the filled list to the next screen. onCreate starts the request in initData, whose
 * callback wraps the outcome in a Message for the handler. handleMessage parses the decoded JSON
 * into maps with label, value, index and yijian keys and fills mList. mList is the same list
 * object the adapter edits, so canNext sees the scores and comments that the rows write. A result
 * code from the next screen that matches the request code closes this screen as well.
 */
package alrino.org.earhospital.activity.Main.catch9.manyidu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManYiDuActivity extends AppCompatActivity {
    /**
     * 患者统计调查
     */
    private Intent mIntent;
    /**
     * Shared with the adapter: created in initUI, refilled in place by handleMessage, and edited
     * by the adapter's radio and text listeners, with one map per row.
     */
    private ArrayList<Map<String, Object>> mList;
    private ListView listView;
    private ManYiDuAdapter mAdapter;
    /**
     * The two message codes that handleMessage tells apart; obj holds the error text for 1 and the
     * raw response body for 2.
     */
    private final int SEND_HTTP_ERROR = 1;
    private final int SEND_HTTP_SUCCESS = 2;
    private RelativeLayout re_data;
    private LinearLayout ll_no_data;
    private CustomProgressDialog progress;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                ll_no_data.setVisibility(View.VISIBLE);
                re_data.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                // The body is passed through SendUtil.receive before parsing; a JSONException from
                // any step below lands in the catch block.
                String ruselt = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject json = new JSONObject(ruselt);
                    if (json.getInt("status") == 0) {
                        String jdatas = json.getString("data");
                        JSONArray jsonArray = new JSONArray(jdatas);

                        // data must be an array holding at least two arrays; rows come from the
                        // first, and a missing second array throws and takes the catch path.
                        JSONArray results = jsonArray.getJSONArray(0);

                        jsonArray.getJSONArray(1);
                        if (results.length() > 0) {
                            ll_no_data.setVisibility(View.GONE);
                            re_data.setVisibility(View.VISIBLE);
                        } else {
                            ll_no_data.setVisibility(View.VISIBLE);
                            re_data.setVisibility(View.GONE);
                            // With no rows the list keeps its earlier contents and the adapter is
                            // not told of any change.
                            return;
                        }
                        // Cleared in place rather than replaced so the adapter, which holds this
                        // same list, keeps seeing it.
                        mList.clear();
                        for (int i = 0; i < results.length(); i++) {
                            Map<String, Object> maps = new HashMap<>();
                            JSONObject jsonObject = results.getJSONObject(i);
                            JSONObject jsonColumns = jsonObject.getJSONObject("columns");
                            maps.put("label", jsonColumns.getString("label"));
                            maps.put("value", jsonColumns.getString("value"));
                            // Each row starts at index "0", which canNext rejects, so the user
                            // must choose a score in every row before moving on; yijian starts
                            // empty.
                            maps.put("index", "0");
                            maps.put("yijian", "");
                            mList.add(maps);
                        }
                        mAdapter.setList(mList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Only this exact server message sends the user to the login screen; any
                        // other non-zero status just shows its message.
                        if ("用户信息验证失败".equals(json.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }

                } catch (JSONException e) {
                    // The dialog is already stopped; bad JSON shows the empty-state view and a
                    // message.
                    e.printStackTrace();
                    ll_no_data.setVisibility(View.VISIBLE);
                    re_data.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "请求网络错误，请重试！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_man_yi_du);
        // The dialog must exist before initData, which starts it at once.
        progress = CustomProgressDialog.createDialog(this);
        // Runs before initUI; this works because results come back through the handler queue and
        // never go straight into the views.
        initData();
        initUI();
    }

    private void initUI() {
        listView = findViewById(R.id.listView);
        mList = new ArrayList<>();
        mAdapter = new ManYiDuAdapter(this, mList);
        listView.setAdapter(mAdapter);
        re_data = findViewById(R.id.re_data);
        ll_no_data = findViewById(R.id.ll_no_data);

    }

    private void initData() {
        progress.startProgressDialog();
        final Map<String, String> params = new HashMap<>();
        // The stored token, or the default text when none is saved, is passed through
        // SendUtil.send before being posted.
        params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "findProjectAndLevel", params, new okhttp3.Callback() {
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
                    // string() reads the whole body, and the raw text is sent on for decoding in
                    // handleMessage.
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
                    // Closed here because this branch never reads the body.
                    response.close();
                    handler.sendMessage(message);
                }

            }
        });
    }

    /**
     * Used both as the request code and as the result code that onActivityResult waits for.
     */
    private final int REQUSET_CODE = 15;
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // The adapter's list is the same object as mList, so the extra carries the current
                // scores and comments.
                List<Map<String, Object>> mmList= mAdapter.getmList();
                if (!canNext()) {
                    Toast.makeText(ManYiDuActivity.this, "请为每一项打分", Toast.LENGTH_SHORT).show();
                    return;
                }
                mIntent = new Intent(ManYiDuActivity.this, ManYiDuTwoActivity.class);
                ArrayBeanUtil arrayBeanUtil= new ArrayBeanUtil();
                arrayBeanUtil.setmList(mmList);
                mIntent.putExtra("utile",arrayBeanUtil);
                startActivityForResult(mIntent, REQUSET_CODE);
                break;
            case R.id.imgBack:
                finish();
                break;
        }
    }

    /**
     * 判断是否能够下一步
     */
    private boolean canNext() {
        // A row passes when its index is neither empty nor "0", and index "4" also needs a
        // non-empty comment. Example: rows with index "2" and "4" plus an empty comment give false
        // at the second row; typing any comment there makes it true. An empty list gives true.
        for (int i = 0; i < mList.size(); i++) {
            Map<String, Object> map = mList.get(i);
            if ("".equals(map.get("index") + "") || "0".equals(map.get("index") + "")) {
                return false;
            }

            if ("4".equals(map.get("index") + "")){
                if (map.get("yijian")==null||"".equals(map.get("yijian"))){
                    return false;
                }
            }
        }
        return true;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishing only on result code 15 lets the next screen close both screens; any other
        // result leaves this one open.
        if (requestCode == REQUSET_CODE && resultCode == REQUSET_CODE) {
            finish();
        }
    }


}
