/*
 * Loads the handover records for the current token from the server each time the screen resumes,
 * and shows them in a list or in a placeholder view when none come back. initData posts the
 * request through OkHttp3Utils. The callback never touches views itself; it sends a Message to
 * handler, which stops the progress dialog, parses the JSON into JieBan beans and refreshes
 * JieBanListAdapter. mList is shared by the activity, the adapter and the item-click listener,
 * which hands the whole list plus the tapped index to JieBanActivity.
 */
package alrino.org.earhospital.activity.Main.catch9.jiaojieban;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.JieBan;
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

public class JieBanListActivity extends AppCompatActivity {
    private ArrayList<JieBan> mList;
    private JieBanListAdapter mAdapter;
    private LinearLayout ll_no_data;
    private ListView listView;//listview
    private String url;
    private CustomProgressDialog progress;//动画
    /**
     * Message codes the network callback uses to pick a branch in handler; obj carries the raw
     * response body on success or the text to toast on error.
     */
    private final int SEND_HTTP_SUCCESS = 1;
    private final int SEND_HTTP_ERROR = 2;
    /**
     * Built during field initialisation, so the no-argument Handler binds to the main thread's
     * Looper; this lets the response be applied to views whatever thread the OkHttp callback ran
     * on.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEND_HTTP_ERROR) {
                // Both branches stop the dialog started in initData, so each request ends with it
                // dismissed whether it failed or succeeded.
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                String json = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Status 0 is the only success case; any other status shows the server's msg
                    // instead.
                    if (jsonObject.getInt("status") == 0) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        // With an empty array the method returns before clearing mList, so the
                        // adapter keeps the previous rows, but the list is hidden behind the
                        // no-data view.
                        if (dataArray.length() <= 0) {
                            ll_no_data.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            return;
                        } else {
                            ll_no_data.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        // Cleared before refilling so that repeated loads from onResume replace
                        // the rows instead of appending duplicates.
                        mList.clear();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JieBan bean = new JieBan();
                            JSONObject info = dataArray.getJSONObject(i);
                            // Every field sits under a nested "columns" object; getString and
                            // getLong throw JSONException when a key is missing, which jumps to
                            // the catch below and skips setList and notifyDataSetChanged for that
                            // response.
                            JSONObject columns = info.getJSONObject("columns");
                            bean.setCreate_by(columns.getString("create_by"));
                            // create_date and update_date are read as longs; the adapter formats
                            // create_date as epoch milliseconds.
                            bean.setCreate_date(columns.getLong("create_date"));
                            bean.setDel_flag(columns.getString("del_flag"));
                            bean.setHandover(columns.getString("handover"));
                            bean.setHandover_content(columns.getString("handover_content"));
                            bean.setId(columns.getString("id"));
                            bean.setNumber(columns.getString("number"));
                            bean.setRecipient(columns.getString("recipient"));
                            bean.setState(columns.getString("state"));
                            bean.setUnreceived(columns.getString("unreceived"));
                            bean.setUpdate_by(columns.getString("update_by"));
                            bean.setUpdate_date(columns.getLong("update_date"));
                            bean.setRemarks(columns.getString("remarks"));
                            mList.add(bean);
                        }
                        // mList is the same list object the adapter was built with, so setList
                        // only keeps the reference; notifyDataSetChanged is what makes the
                        // ListView redraw.
                        mAdapter.setList(mList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        String s = jsonObject.getString("msg");
                        // Only this exact server message (user verification failed) opens the
                        // login screen; other failures just show the toast.
                        if ("用户信息验证失败".equals(s)) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jie_ban_list);
        // Created here, before onResume triggers the first initData, because both handler branches
        // call stopProgressDialog on it.
        progress = CustomProgressDialog.createDialog(JieBanListActivity.this);
        Common common = new Common();
        url = common.getRequstUrl();
        initUIAndData();
    }


    /**
     * Handles the back image only; any other view id is ignored.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.imgBack) {
            finish();
        }
    }

    private void initUIAndData() {
        listView = findViewById(R.id.listView);
        ll_no_data = findViewById(R.id.ll_no_data);

        // The adapter and the click listener share this one list, so it has to exist before the
        // adapter is built and is refilled in place rather than replaced.
        mList = new ArrayList<>();
        mAdapter = new JieBanListAdapter(this, mList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Wraps the entire list, not just the tapped bean, and sends position alongside it
                // so the detail screen can pick the entry.
                ArrayBeanUtil arrayBeanUtil = new ArrayBeanUtil();
                arrayBeanUtil.setJieBanList(mList);
                Intent intent = new Intent(getApplicationContext(), JieBanActivity.class);
                Bundle mbundel = new Bundle();
                mbundel.putSerializable("items", arrayBeanUtil);
                mbundel.putInt("position", position);
                intent.putExtras(mbundel);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list every time the user comes back,
        // for example from JieBanActivity.
        initData();
    }

    private void initData() {
        progress.startProgressDialog();
        Map map = new HashMap<>();
        // Falls back to the literal "无" when no token has been stored, so a request is still sent
        // without a real token.
        map.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        OkHttp3Utils.doSynPost(
                url + "findHandOverInfo", map, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Network failures and non-2xx responses both end up as SEND_HTTP_ERROR
                        // with the same retry message.
                        Log.d("Dev", "IOException:" + call.request().body().toString());
                        Message message = new Message();
                        message.what = SEND_HTTP_ERROR;
                        message.obj = "请求网络错误，请重试！";
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // string() reads the whole body; it is passed to the handler raw and
                            // only run through SendUtil.receive on the main thread.
                            String mResponse = response.body().string();
                            Message message = new Message();
                            message.what = SEND_HTTP_SUCCESS;
                            message.obj = mResponse;
                            handler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = SEND_HTTP_ERROR;
                            message.obj = "请求网络错误，请重试！";
                            Log.d("response", response.body().toString());
                            // The unsuccessful body is not read, so the response is closed here
                            // explicitly.
                            response.close();
                            handler.sendMessage(message);
                        }

                    }
                });
    }
}
