/*
 * Fetches the tracking record for one order number and shows its header fields and a list of
 * weighing entries. onCreate reads the number from the "order" extra and builds the views and
 * adapter. initData then posts the encoded token and number to the getMwInfo endpoint while a
 * progress dialog runs. The network callbacks turn the outcome into a Message for the handler. The
 * handler stops the dialog, decodes and parses the reply, fills the header through setMap, and
 * appends one map per weighing entry to mList, the list the adapter was built on.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.zhuizong;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuiZongDetileActivity extends AppCompatActivity {
    private ListView listView;
    private TextView tv_bianma_no;
    private TextView  tv_bumen_name;
    private TextView  tv_leixing_no;

    private ZuiZongAdapter mAdapter;
    /**
     * Shared with ZuiZongAdapter by reference: rows appended here are what the adapter counts and
     * draws once notifyDataSetChanged is called.
     */
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    private String orderID;
    private CustomProgressDialog progress;

    /**
     * Message codes set by the network callbacks in initData and compared in the handler. The two
     * values must stay distinct.
     */
    private int SEND_HTTP_ERROR = 1;
    private int SEND_HTTP_SUCCESS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhui_zong_detile);
        orderID = getIntent().getStringExtra("order");
        progress = CustomProgressDialog.createDialog(this);

        initUI();
        initData();
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it. As a field initializer
     * it is created during activity construction, so handleMessage runs on the main thread where
     * views and the dialog may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                // The two codes are checked with separate ifs. Because their values differ, one
                // message takes at most one branch.
                if (msg.what == SEND_HTTP_ERROR) {
                    Toast.makeText(getApplicationContext(), "查询数据失败", Toast.LENGTH_SHORT).show();
                    progress.stopProgressDialog();
                }
                if (msg.what == SEND_HTTP_SUCCESS) {
                    progress.stopProgressDialog();

                    // The reply body goes through SendUtil.receive before it is parsed as JSON,
                    // mirroring how the request data went through SendUtil.send.
                    String result = SendUtil.receive(msg.obj.toString());

                    JSONObject jsonObject = new JSONObject(result);

                    // A status of 0 takes the success path. The "data" value is read as text and
                    // parsed again, which works whether the server sends a nested object or a JSON
                    // string.
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        String data = jsonObject.getString("data");

                        JSONObject newdata = new JSONObject(data);

                        // mwDetail is read before setMap, so a reply without that array fails into
                        // the catch below before any header label changes.
                        JSONArray mwDetail = newdata.getJSONArray("mwDetail");

                        // setMap catches its own exceptions. A missing header field therefore
                        // leaves the labels as they were and does not stop the entry loop.
                        setMap(newdata);

                        // 任一条目解析失败则放弃整个列表的更新
                        List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < mwDetail.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            JSONObject jsonObject1 = mwDetail.getJSONObject(i);
                            // A missing or wrongly typed field throws and ends the loop; mList
                            // then keeps what it showed.
                            int num = jsonObject1.getInt("num");//清单数量
                            double weight =  jsonObject1.getDouble("weight");
                            // lose_status is taken from the parent object, so every entry of one
                            // reply carries the same value.
                            map.put("lose_status", newdata.getString("lose_status"));//状态
                            map.put("num",num+"");//数量
                            map.put("weight",weight+"");//重量
                            map.put("id", jsonObject1.getString("id"));//id
                            // Stored as an Integer. The adapter parses it back through its string
                            // form to choose the stage label.
                            map.put("frequency", jsonObject1.getInt("frequency"));//1、回收  2、暂存3、入库4、出库5、回收公司
                            map.put("isWorn", jsonObject1.getString("isWorn"));//是否可穿戴
                            map.put("signPeoTwoName", jsonObject1.getString("signPeoTwoName"));//签名二人名字
                            map.put("isLose", jsonObject1.getString("isLose"));//是否丢失
                            map.put("imgUrl", jsonObject1.getString("imgUrl"));//回收商称重图片，多个用逗号
                            map.put("signPeoTwo", jsonObject1.getString("signPeoTwo"));//签名的二人
                            map.put("alarmCategory", jsonObject1.getString("alarmCategory"));//报警种类
                            map.put("alarmType", jsonObject1.getString("alarmType"));//报警类型
                            map.put("alarmTypeName", jsonObject1.getString("alarmTypeName"));//报警类型名称
                            String weightTime  = jsonObject1.getString("weightTime");
                            // weightTime must match yyyy-MM-dd HH:mm:ss or parse throws into the
                            // catch. Only the date part is kept, so the hour, minute and second
                            // are dropped.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            map.put("weightTime", new SimpleDateFormat("yyyy-MM-dd").format(sdf.parse(weightTime)));
                            // Every row starts collapsed. The adapter flips this flag in place
                            // when a row is tapped.
                            map.put("isExtent", false);//是否展开
                            entries.add(map);
                        }
                        // The new entries are appended to whatever mList already holds rather than
                        // replacing it.
                        mList.addAll(entries);
                        // setList receives the same list object the adapter was constructed with.
                        mAdapter.setList(mList);
                        mAdapter.notifyDataSetChanged();

                    } else {
                        // On a non-zero status the server's msg is shown. When that msg is exactly
                        // the user-verification failure text, the login screen is also opened, and
                        // this screen stays on the back stack.
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }

                    }
                }
            } catch (Exception e) {
                // Any JSON or date parsing failure in a success reply ends here with a generic
                // parse-failed toast. The progress dialog was already stopped at the start of that
                // branch.
                Toast.makeText(getApplicationContext(), "数据解析失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

    };

    /**
     * Header values from the last reply, written by setMap. Only code_num and office_name reach
     * the screen.
     */
    private HashMap<Object, Object> localMap;
    private void initData() {
        // The dialog started here is stopped by the handler for both the error code and the
        // success code.
        progress.startProgressDialog("");

        Map httpConfig = new HashMap();
        // The saved token, or the literal fallback when none is stored, goes through
        // SendUtil.send. The body JSON carries only the order id and is encoded the same way.
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        token = SendUtil.send(token);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", orderID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = jsonObject.toString();
        data = SendUtil.send(data);
        httpConfig.put("token", token);
        httpConfig.put("data", data);


        String httpUrl = new Common().getRequstUrl() + "communal/getMwInfo";
        // The callbacks only build Messages and post them to the handler, which does all view and
        // dialog work.
        OkHttp3Utils.doSynPost(httpUrl,httpConfig,new okhttp3.Callback(){

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong","IOException:"+call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = Common.REQUST_ERROR;
                handler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    //response.body().string()只能使用一次，否则会抛出异常
                    String result = response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }else{
                    response.close();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());

                    handler.sendMessage(msg);
                }
            }
        });

    }


    /**
     * Copies nine header fields and a false selection flag into a fresh localMap, then shows
     * code_num and office_name. getString throws on the first missing field, and the catch
     * swallows it, so the remaining fields and both labels are left unset.
     */
    @SuppressLint("SetTextI18n")
    private void setMap(JSONObject newdata) {
        localMap = new HashMap<>();
        try {
            localMap.put("hospital_name", newdata.getString("hospital_name"));
            localMap.put("recovery_no", newdata.getString("recovery_no"));
            localMap.put("code_id", newdata.getString("code_id"));
            localMap.put("type", newdata.getString("type"));
            localMap.put("code_num", newdata.getString("code_num"));
            localMap.put("office_name", newdata.getString("office_name"));
            localMap.put("id", newdata.getString("id"));
            localMap.put("create_date", newdata.getString("create_date"));
            localMap.put("update_date", newdata.getString("update_date"));
            localMap.put("isSelector", false);//是否选择
            tv_bianma_no.setText(""+localMap.get("code_num"));
            tv_bumen_name.setText(""+localMap.get("office_name"));
        } catch (Exception e) {
            e.printStackTrace();

        }

    }
    private void initUI() {
        tv_bianma_no = findViewById(R.id.tv_bianma_no);
        // The typed or scanned number is shown until setMap replaces it with code_num from the
        // reply.
        tv_bianma_no.setText(orderID);
        tv_bumen_name  = findViewById(R.id.tv_bumen_name);
        tv_leixing_no = findViewById(R.id.tv_leixing_no);
        listView  = findViewById(R.id.listView);
        // The adapter keeps a reference to mList itself. This is what lets the handler update the
        // rows simply by appending to that list.
        mAdapter = new ZuiZongAdapter(this,mList);
        listView.setAdapter(mAdapter);
    }
    /**
     * Both the back button and the back image just close this screen.
     */
    public void onClick(View view) {
       switch (view.getId()){
           case R.id.btn_back:
               finish();
               break;
           case R.id.imgBack:
               finish();
               break;
       }
    }
}
