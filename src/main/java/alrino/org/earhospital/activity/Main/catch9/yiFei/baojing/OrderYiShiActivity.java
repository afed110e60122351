/*
 * Loads the detail of one alarm record, fills a header of TextViews and fills a list of weighing
 * entries. onCreate takes lastMap from the "utile" extra, initUI binds views to an empty adapter
 * over mList, and initData posts the record id to alarmMw/getAlarmDetailById. The HTTP callback
 * passes only a Message to the handler, which parses the reply on the handler's thread. In the
 * handler, setMap copies record fields into lastMap and the header, and then each detail row reads
 * "code_num" back from lastMap, so setMap must run first. Tapping a row opens LoseActivity with
 * that row's codeNum.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.baojing;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.util.RubbishType;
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
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderYiShiActivity extends AppCompatActivity {

    private TextView tv_type,tv_time,tv_baojing_user,tv_order_no,tv_keshi,tv_fei_leixing,tv_fei_time,tv_keshi_peple,
            tv_zan_time,tv_zan_peple,tv_number,tv_weight_1;
    private ListView listView;
    private ArrayList<Map<String, Object>>  mList;
    private OrderAdapter orderAdapter;
    /**
     * This is created again on each setMap call, but nothing is put into it.
     */
    private HashMap<Object, Object> mMap;

    private CustomProgressDialog progress;
    /**
     * These codes are the Message.what values that the HTTP callback uses to tell the handler how
     * the request ended.
     */
    private int SEND_HTTP_ERROR = 2;
    private int SEND_HTTP_SUCCESS = 1;
    private Intent mIntent;
    /**
     * The map from the caller's ArrayBeanUtil. It supplies "id" for the request, and setMap adds
     * the returned record fields to it.
     */
    private Map<String,Object> lastMap;
    /**
     * The handler is built with no Looper argument, so it runs on the thread that constructs the
     * activity. Views are touched only here, never in the network callback.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEND_HTTP_ERROR) {
                Toast.makeText(OrderYiShiActivity.this, "查询数据失败", Toast.LENGTH_SHORT).show();
                progress.stopProgressDialog();
            }
            if (msg.what == SEND_HTTP_SUCCESS) {
                String receive = msg.obj.toString();
                String after = SendUtil.receive(receive);
                // The progress dialog is stopped before parsing, so it closes even if the JSON
                // throws below.
                progress.stopProgressDialog();
                try {
                    JSONObject json_m = new JSONObject(after);
                    // Status 0 means success, and then "msg" holds a nested JSON string. With any
                    // other status, "msg" is error text shown as a toast.
                    if (json_m.getInt("status") == 0) {
                        String m_data = json_m.getString("msg");
                        JSONObject object=new JSONObject(m_data);
                        JSONObject info = object.getJSONObject("mwInfo");
                        // This must come before the row loop, which reads "code_num" that setMap
                        // has just put into lastMap.
                        setMap(object, info);
                        // The list is cleared so that a reply replaces the rows instead of adding
                        // to them.
                        mList.clear();
                        JSONArray m_array = info.getJSONArray("mwDetail");
                        // If any entry lacks a key, JSONException ends this block, and the adapter
                        // is only notified from the catch below.
                        for(int i=0;i<m_array.length();i++){
                            Map<String,Object>map=new HashMap<>();
                            JSONObject m_m = m_array.getJSONObject(i);
                            map.put("weight",m_m.getDouble("weight"));
                            map.put("id",m_m.getString("id"));
                            map.put("isLose",m_m.getString("isLose"));
                            map.put("signPeoTwoName",m_m.getString("signPeoTwoName"));
                            map.put("ticket",m_m.getString("ticket"));
                            map.put("msInfoId",m_m.getString("msInfoId"));
                            map.put("createDate",m_m.getString("createDate"));
                            map.put("signTimeTwo",m_m.getString("signTimeTwo"));
                            map.put("isStrImport",m_m.getString("isStrImport"));
                            // Every row gets the same record-level code number, not a value from
                            // its own entry.
                            map.put("codeNum",lastMap.get("code_num"));
                            map.put("isWorn", m_m.getString("isWorn"));
                            map.put("weightTime", m_m.getString("weightTime"));
                            map.put("updateDate", m_m.getString("updateDate"));
                            map.put("imgUrl", m_m.getString("imgUrl"));
                            map.put("signPeo", m_m.getString("signPeo"));
                            map.put("codeId", m_m.getString("codeId"));
                            map.put("signTime", m_m.getString("signTime"));
                            map.put("num", m_m.getInt("num"));
                            mList.add(map);
                        }
                        // The first entry supplies the count, weight, signer and time. With no
                        // entries these views keep their earlier text.
                        if(mList.size()>0){
                            tv_number.setText(""+mList.get(0).get("num"));
                            tv_weight_1.setText(""+mList.get(0).get("weight"));
                            tv_zan_time.setText(""+mList.get(0).get("weight_time"));
                            tv_keshi_peple.setText(""+mList.get(0).get("signPeoTwoName"));
                            tv_fei_time.setText(""+mList.get(0).get("weightTime"));
                        }
                        // A second entry fills the second time and signer. With zero or one entry,
                        // red warning text and a placeholder name are shown, so tv_zan_time always
                        // ends up set by this if/else.
                        if(mList.size()>1){
                            tv_zan_time.setText(""+mList.get(1).get("weightTime"));
                            // The color is set in both branches, so the view shows the right one
                            // whichever branch runs.
                            tv_zan_time.setTextColor(getResources().getColor(R.color.black_color));
                            tv_zan_peple.setText(""+mList.get(1).get("signPeoTwoName"));
                        }else{
                            tv_zan_time.setText("已超过24小时未称重");
                            tv_zan_time.setTextColor(getResources().getColor(R.color.red_color));
                            tv_zan_peple.setText("暂无");
                        }
                        // The list is the same one the adapter already holds. setHeight runs
                        // before the notify because it builds rows straight from the adapter, not
                        // from the ListView.
                        orderAdapter.setList(mList);
                        setHeight(orderAdapter);
                        orderAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(OrderYiShiActivity.this, json_m.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Only this exact error text opens the login screen. This activity stays
                        // in the back stack.
                        if ("用户信息验证失败".equals(json_m.getString("msg"))) {
                            Intent mIntent = new Intent(OrderYiShiActivity.this, LonginActivity.class);
                            startActivity(mIntent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    orderAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Copies alarm-level fields from object and record fields from object1 into lastMap,
     * overwriting any the caller had, and then writes the header views. Any failure, whether a
     * missing key or a non-numeric "type", is caught and stops the work at that point. For
     * example, if "type" cannot be parsed, code_num is already stored and tv_type is set, but the
     * fee type, time and order number keep their old text.
     */
    private void setMap(JSONObject object,JSONObject object1){
        mMap = new HashMap<>();
        try {
            lastMap.put("alarm_name",object.getString("alarm_name"));
            lastMap.put("alarm_first_occure_time",object.getString("alarm_first_occure_time"));
            lastMap.put("alarm_confirm_status",object.getString("alarm_confirm_status"));
            lastMap.put("alarm_solve_status",object.getString("alarm_solve_status"));
            lastMap.put("alarm_category_id",object.getString("alarm_category_id"));
            lastMap.put("id",object.getString("id"));
            lastMap.put("update_by",object.getString("update_by"));

            lastMap.put("office_name",object1.getString("office_name"));
            lastMap.put("recovery_no",object1.getString("recovery_no"));
            lastMap.put("status",object1.getString("status"));
            lastMap.put("type",object1.getString("type"));
            lastMap.put("office_id",object1.getString("office_id"));
            lastMap.put("code_num",object1.getString("code_num"));
            lastMap.put("update_date",object1.getString("update_date"));

            tv_baojing_user.setText(object.getString("alarm_solve_man"));
            tv_keshi.setText(object1.getString("office_name"));
            tv_type.setText(object.getString("alarm_name"));
            // This throws NumberFormatException for a non-numeric type, which the broad catch
            // below swallows.
            int typeId = Integer.parseInt(object1.getString("type"));
            // Every enum constant is checked. No match leaves the text unchanged, and if several
            // constants match, the last one wins.
            for (RubbishType.Type mType : RubbishType.Type.values()) {
                if(mType.typeID==typeId){
                    tv_fei_leixing.setText(mType.name);
                }
            }
            // The time and order number are read back from lastMap, so they show exactly what was
            // just stored.
            tv_time.setText(""+lastMap.get("alarm_first_occure_time"));
            tv_order_no.setText(""+lastMap.get("recovery_no"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_yi_shi);
        progress = CustomProgressDialog.createDialog(this);
        // The caller must put an ArrayBeanUtil under "utile" whose map holds a String "id".
        // Otherwise onCreate fails here or in initData.
        ArrayBeanUtil mUtil = (ArrayBeanUtil) getIntent().getSerializableExtra("utile");
        lastMap = mUtil.getmMap();
        initUI();
        initData();
    }

    private void initUI(){
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_baojing_user = (TextView) findViewById(R.id.tv_user);
        tv_order_no = (TextView) findViewById(R.id.tv_no);
        tv_keshi = (TextView) findViewById(R.id.tv_keshi);
        tv_fei_leixing = (TextView) findViewById(R.id.tv_fei_leixing);
        tv_fei_time = (TextView) findViewById(R.id.tv_fei_time);
        tv_keshi_peple = (TextView) findViewById(R.id.tv_keshi_peple);
        tv_zan_time = (TextView) findViewById(R.id.tv_zan_time);
        tv_zan_peple = (TextView) findViewById(R.id.tv_zan_peple);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_weight_1 = (TextView) findViewById(R.id.tv_weight_1);
        // The adapter gets mList itself, so filling mList and notifying is enough to update the
        // list.
        mList = new ArrayList<>();
        orderAdapter = new OrderAdapter(this, mList);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(orderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mIntent = new Intent(OrderYiShiActivity.this, LoseActivity.class);
                // The row's codeNum becomes the order number that LoseActivity displays.
                mIntent.putExtra("orderID", "" + mList.get(position).get("codeNum"));
                startActivity(mIntent);
            }
        });
        // With the list still empty this sets the height to 0 until data arrives.
        setHeight(orderAdapter);
    }

    private void initData() {
        // The cast requires "id" to be a String or null. With null, org.json's put drops the key,
        // so the request is sent as "{}".
        String id = (String) lastMap.get("id");
        progress.startProgressDialog("");
        final Map<String, String> map = new HashMap<>();
        // When no token is stored, the default "无" is used. The token goes through SendUtil.send
        // like the data.
        String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        JSONObject object = new JSONObject();
        try {
            object.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        // The form field "data" carries the encoded JSON text. For example, id "42" gives
        // SendUtil.send("{\"id\":\"42\"}").
        map.put("data", SendUtil.send(data));
        map.put("token", token);
        String url = new Common().getRequstUrl() + "alarmMw/getAlarmDetailById";
        // The callback only builds Messages, so no view is touched from it.
        OkHttp3Utils.doSynPost(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = Common.REQUST_ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is treated like a network failure. Its body is closed before the
                // error is posted.
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    Message message = new Message();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = result;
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

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btn_smt:
                finish();
                break;
        }
    }

    /**
     * Gives the ListView a fixed height equal to the sum of its rows' heights, so every row is
     * laid out at once. For example, three rows measured at 48px each give a height of 144.
     */
    private void setHeight(OrderAdapter listadpt) {
        int totalHeight = 0;
        int count = listadpt.getCount();
        for (int i = 0; i < count; i++) {
            // Passing null as convertView inflates a fresh row for each position just to measure
            // it.
            View listItem = listadpt.getView(i, null, listView);
            // A measure of (0, 0) means UNSPECIFIED in both directions, so each row reports its
            // natural size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // The width is reset to MATCH_PARENT. Only the height comes from the measured rows.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(listView.getLayoutParams());
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }
}
