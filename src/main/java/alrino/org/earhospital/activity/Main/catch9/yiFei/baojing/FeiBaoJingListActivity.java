/*
 * Shows the current alarm list and lets the user respond to an alarm or ignore it. Every request
 * takes the same path: the payload and the stored token are each passed through SendUtil.send and
 * posted with OkHttp3Utils. The callback then wraps either the raw body or an error text in a
 * Message whose what code names the request and its outcome. A single handler decodes the body
 * with SendUtil.receive and treats status 0 as success. Otherwise it shows the server msg, and
 * opens the login screen when that msg reports failed user verification. The list reloads in
 * onResume and after each successful respond or ignore.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.baojing;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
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
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeiBaoJingListActivity extends AppCompatActivity{

    /**
     * Message codes come in pairs per request: 1 and 2 for loading the list, 3 and 4 for ignoring
     * an alarm, and 500 and 501 for responding to one. The six values must stay distinct because
     * handleMessage tests each one with its own if.
     */
    private int SEND_HTTP_ERROR=1;
    private int SEND_HTTP_SUCCESS=2;
    private final int SAVE_DATA_SUCCESS=3;
    private final int SAVE_DATA_ERROR=4;
    private final int CONFIRM_SUCCESS=500;//报警响应成功
    private final int CONFIRM_ERROR=501;//报警响应失败
    private FeiBaoJingAdapter mAdapter;
    private List<Map<String, Object>> mList;
    private ListView listView;
    private CustomProgressDialog progress;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fei_bao_jing_list);
        progress=CustomProgressDialog.createDialog(this);
        listView= (ListView) findViewById(R.id.listView);
        mList=new ArrayList<Map<String, Object>>();
        // The adapter's callback chooses the action by flag. True opens the ignore-reason dialog
        // for that row; false sends a respond request for the row's id straight away.
        mAdapter=new FeiBaoJingAdapter(this, mList, new IAdapterClick() {
            @Override
            public void onItemClick(int position,boolean showDialog) {
                if (showDialog){
                    showCustomAlertDialog(position);
                }else{
                    Map<String, Object> map = mList.get(position);
                    String s=""+map.get("id");
                    confirmDate(s);
                }
            }
        });
        listView.setAdapter(mAdapter);
        // Tapping a row opens the detail screen with two extras: the row's whole map wrapped in an
        // ArrayBeanUtil under "utile", and its category under "type". The receiving screen must
        // read those same keys.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> map = mList.get(position);
                String type=""+map.get("categoryName");
                ArrayBeanUtil util=new ArrayBeanUtil();
                util.setmMap(map);
                Intent intent=new Intent();
                intent.putExtra("utile",util);
                intent.putExtra("type",type);
                intent.setClass(FeiBaoJingListActivity.this,YiLouActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 确认报警
     */
    private void confirmDate(String s) {
        // Sends a respond request for the alarm id. The progress dialog started here is stopped by
        // handleMessage for either CONFIRM code, so every callback path has to send one of them.
        progress.startProgressDialog();
        Map<String, Object> map=new HashMap<String, Object>();
        map.put("id",s);
        map.put("userIds","");
        // The JSON body and the token are encoded separately and sent as the two values data and
        // token. When no token is stored, the text 无 is encoded and sent in its place.
        String encode=SendUtil.send(new JSONObject(map).toString());
        Map<String,Object> mapOk=new HashMap<String, Object>();
        mapOk.put("data",encode);
        mapOk.put("token",SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN,"无")));
        final String path=new Common().getRequstUrl()+"alarmMw/responseAlarm";
        OkHttp3Utils.doSynPost(path, mapOk, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong","IOException:"+call.request().body().toString());
                Message msg=new Message();
                msg.what=CONFIRM_ERROR;
                msg.obj="请求网络错误，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the body of a successful (2xx) response is passed on. Any other status
                // becomes the same error text as a network failure.
                if (response.isSuccessful()){
                    String json=response.body().string();
                    Message msg=new Message();
                    msg.what=CONFIRM_SUCCESS;
                    msg.obj=json;
                    handler.sendMessage(msg);
                }else{
                    Message msg=new Message();
                    msg.what=CONFIRM_ERROR;
                    msg.obj="请求网络错误，请重试！";
                    Log.d("response",response.body().toString());
                    // The failed response is closed here because its body is never read.
                    response.close();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * The handler is created as a field while the activity is constructed, so its messages are
     * handled on the thread that built the activity, and the network callbacks can post results
     * for UI work there. Each what code is checked by a separate if. The outer catch prints and
     * drops any exception thrown while a message is handled.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what==SEND_HTTP_ERROR){
                    Toast.makeText(FeiBaoJingListActivity.this, "查询数据失败", Toast.LENGTH_SHORT).show();
                    progress.stopProgressDialog();
                }
                if (msg.what==CONFIRM_ERROR){
                    progress.stopProgressDialog();
                    Toast.makeText(getApplicationContext(), ""+msg.obj, Toast.LENGTH_SHORT).show();
                }
                if (msg.what==CONFIRM_SUCCESS){
                    progress.stopProgressDialog();
                    // The body is decoded with SendUtil.receive before JSON parsing. A result that
                    // is not JSON, or that lacks a status field, lands in the inner catch and
                    // shows 请求失败！.
                    String returnJson = msg.obj.toString();
                    String decodeJson = SendUtil.receive(returnJson);
                    try {
                        JSONObject json=new JSONObject(decodeJson);
                        int status_=json.getInt("status");
                        // On status 0 the list is reloaded first, which restarts the progress
                        // dialog, and the server msg is shown after. Otherwise the msg is shown,
                        // and a 用户信息验证失败 msg also opens the login screen.
                        if (status_==0){
                            initData();
                        }else{
                            Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                            if("用户信息验证失败".equals(json.getString("msg"))){
                                Intent loginIntent=new Intent(getApplicationContext(), LonginActivity.class);
                                startActivity(loginIntent);
                            }
                        }
                        if (status_==0){
                            Toast.makeText(FeiBaoJingListActivity.this, ""+json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        Toast.makeText(FeiBaoJingListActivity.this, "请求失败！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                if (msg.what==SAVE_DATA_ERROR){
                    Toast.makeText(FeiBaoJingListActivity.this, ""+msg.obj, Toast.LENGTH_SHORT).show();
                    progress.stopProgressDialog();
                }
                // Ignore results follow the respond pattern with two differences: on success the
                // msg is shown before the reload, and a parse failure is only printed, with no
                // toast.
                if (msg.what==SAVE_DATA_SUCCESS){
                    progress.stopProgressDialog();
                    String str = msg.obj.toString();
                    String receiveMsg = SendUtil.receive(str);
                    try {
                        JSONObject json=new JSONObject(receiveMsg);
                        int status=json.getInt("status");
                        if (status==0){
                            Toast.makeText(getApplicationContext(),  json.getString("msg"), Toast.LENGTH_SHORT).show();
                            initData();
                        }else{
                            Toast.makeText(getApplicationContext(),  json.getString("msg"), Toast.LENGTH_SHORT).show();
                            if("用户信息验证失败".equals(json.getString("msg"))){
                                Intent loginIntent=new Intent(getApplicationContext(), LonginActivity.class);
                                startActivity(loginIntent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (msg.what==SEND_HTTP_SUCCESS){
                    String jsonstr=msg.obj.toString();
                    String result=SendUtil.receive(jsonstr);
                    // The progress dialog stops before parsing, so it closes even when parsing
                    // fails.
                    progress.stopProgressDialog();
                    try {
                        JSONObject json=new JSONObject(result);
                        int status=json.getInt("status");
                        if (status==0){
                            String data=json.getString("data");
                            JSONArray array=new JSONArray(data);
                            // The list instance the adapter already holds is cleared and refilled,
                            // so setList below hands it the same list. The clear happens before
                            // any entry is read, so a JSONException partway through leaves only
                            // the entries added before the bad one.
                            mList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                Map<String, Object> map=new HashMap<String, Object>();
                                JSONObject obj=array.getJSONObject(i);
                                map.put("alarmSolveStatus",obj.getString("alarmSolveStatus"));
                                map.put("alarmName",obj.getString("alarmName"));//报警名称
                                map.put("alarmConfirmDt",obj.getString("alarmConfirmDt"));//报警确认的时间
                                map.put("alarmFirstOccureTime",obj.getString("alarmFirstOccureTime"));//报警开始的时间
                                map.put("id",obj.getString("id"));//id
                                map.put("principle",obj.getString("principle"));//简短的报警信息
                                // ignoreCause is the one optional field, and 无 is stored when
                                // getString throws for it. Every other field is required: a
                                // missing one aborts the loop through the outer JSONException
                                // catch.
                                try {
                                    //忽略原因
                                    map.put("ignoreCause",obj.getString("ignoreCause"));
                                } catch (Exception e) {
                                    map.put("ignoreCause","无");
                                }
                                map.put("equipmentName",obj.getString("equipmentName"));//设备名称
                                map.put("alarmLevelN",obj.getString("alarmLevelN"));//报警等级
                                map.put("alarmLevel",obj.getString("alarmLevel"));//报警等级
                                map.put("equipmentId",obj.getString("equipmentId"));//设备ID
                                // The server's codeNum is stored under codeName, which is the key
                                // the adapter reads for the alarm number.
                                map.put("codeName",obj.getString("codeNum"));//报警编号
                                map.put("alarmSolveDt",obj.getString("alarmSolveDt"));//报警消除的时间
                                map.put("alarmCount",obj.getString("alarmCount"));
                                map.put("categoryName",obj.getString("categoryName"));//当前报警的类型
                                map.put("alarmConfirmStatus",obj.getString("alarmConfirmStatus"));//报警的确认状态

                                mList.add(map);
                            }
                            mAdapter.setList(mList);
                            mAdapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(FeiBaoJingListActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            if("用户信息验证失败".equals(json.getString("msg"))){
                                Intent loginIntent=new Intent(FeiBaoJingListActivity.this, LonginActivity.class);
                                startActivity(loginIntent);
                            }
                        }
                    }catch (JSONException e1){
                        // On a parse failure the adapter is still refreshed, so it matches
                        // whatever mList now holds.
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(FeiBaoJingListActivity.this, "查询数据失败", Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from the detail screen or
        // the login screen.
        initData();
    }

    /**
     * Reuses the weixiu_baogao_item dialog layout, hides its ll_manyidu section, and relabels the
     * rest to ask for an ignore reason.
     */
    private void showCustomAlertDialog(final int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.weixiu_baogao_item, null);
        alertDialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        alertDialog.show();
        TextView view1 = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
        tv_dialog_content.setText("忽略原因:");
        view.findViewById(R.id.ll_manyidu).setVisibility(View.GONE);
        final TextView et_dialog_content = (TextView) view.findViewById(R.id.et_dialog_content);
        view1.setText("忽略该报警原因");
        et_dialog_content.setHint("请填写忽略原因");

        Button btn_cacl = (Button) view.findViewById(R.id.btn_cacl);
        btn_cacl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request starts. The position is looked up in
                // mList only when createOrder runs, so it refers to whatever row sits at that
                // index at that moment.
                alertDialog.dismiss();
                //这里是发送请求的操作
                createOrder(et_dialog_content.getText().toString(), position);
            }
        });

    }


    /**
     * Sends the alarm id and the typed reason, which may be empty, to the ignore endpoint. The
     * outcome arrives at the handler as SAVE_DATA_SUCCESS or SAVE_DATA_ERROR.
     */
    private void createOrder(String content,int  position) {
        Map<String, Object> map = mList.get(position);
        String id=""+map.get("id");
        Map<String, Object> map1=new HashMap<String, Object>();
        map1.put("id",id);
        map1.put("ignoreCause",content);
        String d=new JSONObject(map1).toString();
        String encode= SendUtil.send(d);
        Map<String,Object> map2=new HashMap<String, Object>();
        map2.put("data",encode);
        String token=MyApplication.mSettings.getString(MyApplication.TOKEN,"无");
        String t= SendUtil.send(token);
        map2.put("token",t);
        Common c=new Common();
        String mm= c.getRequstUrl()+ "alarmMw/ignoreAlarmAssetDetail";
        // The progress dialog starts once the payload is built, just before the post, and the
        // handler stops it for either SAVE_DATA code.
        progress.startProgressDialog();
        OkHttp3Utils.doSynPost(mm, map2, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong","IOException:"+call.request().body().toString());
                Message msg=new Message();
                msg.what=SAVE_DATA_ERROR;
                msg.obj="请求网络错误，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    String json=response.body().string();
                    Message msg=new Message();
                    msg.what=SAVE_DATA_SUCCESS;
                    msg.obj=json;
                    handler.sendMessage(msg);
                }else{
                    Message msg=new Message();
                    msg.what=SAVE_DATA_ERROR;
                    msg.obj= Common.REQUST_ERROR;
                    Log.d("response",response.body().toString());
                    response.close();
                    handler.sendMessage(msg);
                }
            }
        });


    }

    /**
     * Requests the full alarm list, sending only the encoded token. The result reaches
     * handleMessage as SEND_HTTP_SUCCESS or SEND_HTTP_ERROR, and mList is rebuilt there.
     */
    private void initData() {
        progress.startProgressDialog("");
        Map<String, Object> map=new HashMap<String, Object>();
        map.put("token",SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN,"无")));
        Common common=new Common();
        final String path=common.getRequstUrl()+"alarmMw/getAlarmList";
        OkHttp3Utils.doSynPost(path, map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong","IOException:"+call.request().body().toString());
                Message msg=new Message();
                msg.what=SEND_HTTP_ERROR;
                msg.obj= Common.REQUST_ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    String json=response.body().string();
                    Message msg=new Message();
                    msg.what=SEND_HTTP_SUCCESS;
                    msg.obj=json;
                    handler.sendMessage(msg);
                }else{
                    Message msg=new Message();
                    msg.what=SEND_HTTP_ERROR;
                    msg.obj= Common.REQUST_ERROR;
                    Log.d("response",response.body().toString());
                    response.close();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Click handler that acts on the view id. Only imgBack is handled, which closes the screen;
     * any other id does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()){
            //返回
            case R.id.imgBack:
                finish();
                break;
        }
    }
}
