/*
 * Shows the list of stored pending recovery records and, when one is tapped, asks the server
 * whether that record can be opened. Each time the screen resumes, initData posts the token to the
 * audit-list endpoint, and its callback passes the raw reply to the handler. The handler decodes
 * the reply, rebuilds mList and refreshes DaiBanAdapter, which shares that same list. Tapping a
 * row posts its id to the sign endpoint. On a successful reply the id and recovery number are
 * stored in fields, and the handler then opens the confirmation screen with them. The network
 * callbacks only log and send messages, so every UI change happens in handleMessage.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.zanCun;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 暂存的 待办
 */
public class DaiBanActivity extends AppCompatActivity {
    private ListView listView;
    /**
     * One map per record, with string values under recovery_no, office_name, total_weight_two, id,
     * create_date and count. This same instance is handed to the adapter, so clearing or filling
     * it here changes what the adapter reads.
     */
    private ArrayList<Map<String, Object>> mList;
    private DaiBanAdapter mAdapter;
    private CustomProgressDialog progress;

    /**
     * Message codes for the handler: SEND_HTTP_ERROR and SEND_HTTP_SUCCESS belong to the list
     * request, and SEND_HTTP_ERROR_1 and SET_DATA_SUCCESS belong to the sign request. The values
     * must stay distinct because handleMessage tests each one in turn.
     */
    private final int SEND_HTTP_ERROR = 0x1;
    private final int SEND_HTTP_SUCCESS = 0x2;
    private int SEND_HTTP_ERROR_1 = 0x3;
    private int SET_DATA_SUCCESS = 0x4;
    /**
     * Set only from a successful sign response and read by the handler when it builds the
     * confirmation Intent. A later tap overwrites them.
     */
    private String createID;
    private String recovery_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dai_ban);

        progress = CustomProgressDialog.createDialog(this);
        listView = (ListView) findViewById(R.id.listView);
        mList = new ArrayList<>();
        mAdapter = new DaiBanAdapter(this, mList);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mList directly, which matches the rows because the adapter
                // reads the same list. String concatenation turns each value into text, so a
                // missing key gives the text null.
                Map<String, Object> map = mList.get(position);
                String createID = "" + map.get("id");
                String recovery_no = "" + map.get("recovery_no");
                sendHttp(createID, recovery_no);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the list also refreshes after returning from the
        // confirmation screen.
        initData();
    }

    /**
     * 判断待办
     *
     * @param createID
     */
    private void sendHttp(final String createID, final String recovery_no) {
        // The handler stops this dialog in the branch for the sign request's success code and in
        // the branch for its error code.
        progress.startProgressDialog();
        Map<String, String> parame = new HashMap<>();
        // When no token is saved, a fixed placeholder is used, and it is still sent.
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");

        JSONObject data = new JSONObject();
        try {
            data.put("id", createID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both the token and the payload are wrapped by SendUtil.send. The handler passes the
        // reply through SendUtil.receive before parsing it.
        parame.put("token", SendUtil.send(token));
        parame.put("data", SendUtil.send(data.toString()));
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "recovery/signRecoveryInfo", parame, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                // Transport failures use SEND_HTTP_ERROR_1, which only shows a toast and stops the
                // dialog, so the rows already on screen stay.
                Message message = new Message();
                message.what = SEND_HTTP_ERROR_1;
                message.obj = Common.REQUST_ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // These fields are written before sendMessage, so the handler sees this tap's
                    // values when it builds the Intent.
                    DaiBanActivity.this.createID = createID;
                    DaiBanActivity.this.recovery_no = recovery_no;
                    // The body can be read only once. Its raw text is sent on and decoded on the
                    // handler side.
                    String data = response.body().string();
                    Message message = new Message();
                    message.what = SET_DATA_SUCCESS;
                    message.obj = data;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR_1;
                    message.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(message);
                }
            }
        });
    }

    public void onClick(View view) {
        if (view.getId() == R.id.imgBack)
            backMainAcity();
    }

    @Override
    public void onBackPressed() {
        backMainAcity();
        super.onBackPressed();
    }

    private void backMainAcity() {
        // The launching screen receives result code 529, and finish then closes this screen.
        setResult(529, new Intent());
        finish();
    }

    private void initData() {
        progress.startProgressDialog();
        Map<String, String> parame = new HashMap<>();
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");

        parame.put("token", SendUtil.send(token));
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "recovery/reoveryAuditList", parame, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed list request uses SEND_HTTP_ERROR, whose branch also empties the list,
                // so old rows do not stay on screen.
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = Common.REQUST_ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String data = response.body().string();
                    Message message = new Message();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = data;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * The handler is built with the no-argument constructor while the activity object is created,
     * so messages are handled on that thread's looper, the main thread, where views may be
     * changed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == SEND_HTTP_ERROR) {
                    Toast.makeText(DaiBanActivity.this, "查询数据失败", Toast.LENGTH_SHORT).show();
                    progress.stopProgressDialog();
                    // setList gets back the same instance, so notifyDataSetChanged is what makes
                    // the now empty list appear.
                    mList.clear();
                    mAdapter.setList(mList);
                    mAdapter.notifyDataSetChanged();
                }
                if (msg.what == SEND_HTTP_ERROR_1) {
                    Toast.makeText(DaiBanActivity.this, "查询数据失败", Toast.LENGTH_SHORT).show();
                    progress.stopProgressDialog();
                }
                // Reached only after a successful sign request. The status in the reply decides
                // whether the confirmation screen opens.
                if (msg.what == SET_DATA_SUCCESS) {
                    String datas = msg.obj.toString();
                    datas = SendUtil.receive(datas);
                    progress.stopProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(datas);
                        int status = jsonObject.getInt("status");
                        // Any other status shows the server's message, and a failed login check
                        // opens the login screen.
                        if (status == 0) {
                            // The confirmation screen receives the extra souce with value zancun,
                            // together with the id and recovery number stored from the successful
                            // response.
                            Intent intent = new Intent(DaiBanActivity.this, MoreZanConfirmActivity.class);
                            intent.putExtra("souce", "zancun");
                            intent.putExtra("id", createID);
                            intent.putExtra("recovery_no", recovery_no);
                            startActivity(intent);
                        } else {
                            Toast.makeText(DaiBanActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                                startActivity(new Intent(DaiBanActivity.this, LonginActivity.class));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (msg.what == SEND_HTTP_SUCCESS) {
                    String datas = msg.obj.toString();
                    datas = SendUtil.receive(datas);
                    progress.stopProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(datas);
                        int status = jsonObject.getInt("status");
                        if (status == 0) {
                            // The data value is read as text and then parsed again as an array.
                            String data = jsonObject.getString("data");
                            JSONArray jsonArray = new JSONArray(data);
                            // The list is cleared just before the loop, so a reply holding two
                            // elements leaves exactly two rows. Any missing key throws
                            // JSONException, which is caught below, and the adapter refresh is
                            // then skipped.
                            mList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> map = new HashMap<>();
                                JSONObject jo = jsonArray.getJSONObject(i);
                                // Every field is taken from the nested tblRecoveryInfo object, not
                                // from the array element itself.
                                JSONObject jo1 = jo.getJSONObject("tblRecoveryInfo");

                                String recovery_no = jo1.getString("recovery_no");
                                map.put("recovery_no", recovery_no);

                                String office_name = jo1.getString("office_name");
                                map.put("office_name", office_name);

                                String total_weight_two = jo1.getString("total_weight_two");
                                map.put("total_weight_two", total_weight_two);

                                String id = jo1.getString("id");
                                map.put("id", id);

                                String create_date = jo1.getString("create_date");
                                map.put("create_date", create_date);
                                String count = jo1.getString("count");
                                map.put("count", count);
                                mList.add(map);
                            }
                            mAdapter.setList(mList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(DaiBanActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                                Intent intent = new Intent(DaiBanActivity.this, LonginActivity.class);
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
