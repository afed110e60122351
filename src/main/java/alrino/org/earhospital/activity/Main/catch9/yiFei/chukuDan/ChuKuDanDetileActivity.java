/*
 * Shows the details of one outbound record, fetched from the server by the id passed in the
 * launching Intent. onCreate builds the views and adapters in initUI, then initData posts the id
 * and stored token to the outbound/getOutboundInfo endpoint. Both network callbacks only forward a
 * Message to the handler, which fills the screen on the main thread. On success it calls setMap
 * for the header fields, localMap and the image grid, then turns each mwList entry into a row map
 * with nested detail maps, builds the type and office summaries and resizes the ListView through
 * setHeight. Tapping a row opens a detail screen with that row's data plus header values from
 * localMap, and tapping an image opens a picture viewer over the same URL list.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.chukuDan;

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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivityTwo;
import alrino.org.earhospital.activity.Main.catch9.yiFei.baojing.OrderAdapter;
import alrino.org.earhospital.activity.Main.catch9.yiFei.huishouDan.ZhaDaiDetileActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.util.RubbishType;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.adapter.ImageDataAdapter;
import alrino.org.earhospital.itemDecoration.MyItemDecoration3;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChuKuDanDetileActivity extends AppCompatActivity {
    private TextView tv_order_no;
    private TextView tv_time;
    private TextView tv_keshi;
    private TextView tv_fei_leixing;
    private TextView tv_fei_time;
    private TextView tv_keshi_peple;
    private TextView tv_number;
    private TextView tv_weight_1;
    private TextView tv_weight_2;
    private OrderAdapter orderAdapter;
    private ListView listView;
    private String imageUrl;

    /**
     * Message.what codes shared by the network callbacks and the handler; the handler tests each
     * with its own if, so the two values must stay distinct.
     */
    private int SEND_HTTP_ERROR = 1;
    private int SEND_HTTP_SUCCESS = 2;
    private CustomProgressDialog progress; //加载条
    /**
     * Record id read from the launching Intent's "id" extra in onCreate and sent as the only field
     * of the request JSON.
     */
    private String id;
    /**
     * Header values of the loaded record; replaced by a new map in setMap, extended by the handler
     * with "types" and "officeName", and read by the row click listener for the creation time and
     * outbound number.
     */
    private HashMap<Object, Object> localMap ;
    private Intent mIntent;
    /**
     * Full image URLs for the picture grid; this one list object is held by ImageDataAdapter,
     * filled by setMap and passed whole to the picture viewer, so it must be changed in place, not
     * replaced.
     */
    private ArrayList<String> list;
    //图片展示
    private RecyclerView menuRecyclerView;
    private ImageDataAdapter baseDataAdapter;
    /**
     * One map per mwList entry with codeNum, id, type, loseStatus, officeName and a nested
     * "mwDetial" list; shared with OrderAdapter, so the handler clears and refills it instead of
     * assigning a new list.
     */
    private ArrayList<Map<String, Object>> mList; //运单信息
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_chu_ku_dan_detile);
        id = getIntent().getStringExtra("id");
        progress = CustomProgressDialog.createDialog(this);
        imageUrl = new Common().getImageRequstUrl();
        // initUI must run before initData, because the handler writes to the views, mList, list
        // and both adapters created there.
        initUI();
        initData();
    }

    //访问网络异步获取数据
    private void initData() {
        // The handler stops this dialog on every outcome that reaches it, including parse failures
        // it catches.
        progress.startProgressDialog("");
        Map<String, String> paramsMap = new HashMap<>();
        // Falls back to the literal "无" when no token is stored, so a request is still sent and
        // the server's reply decides what happens.
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        String encryptedToken = SendUtil.send(token);
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body has two form fields, data and token, each passed through SendUtil.send
        // first.
        String encryptedParam = SendUtil.send(jsonParam.toString());
        paramsMap.put("data", encryptedParam);
        paramsMap.put("token", encryptedToken);
        // Neither callback touches views; each only posts a Message so all UI work happens in the
        // handler. A non-success HTTP response is reported the same way as a network failure, with
        // Common.REQUST_ERROR as payload.
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "outbound/getOutboundInfo", paramsMap, new okhttp3.Callback() {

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
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    Message message = new Message();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = res;
                    handler.sendMessage(message); // 将服务器返回的消息通过Handler发送到主线程
                } else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    // Closed only on this path; on success the body is consumed by
                    // body().string().
                    response.close();
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * A no-argument Handler created in a field initializer binds to the looper of the thread
     * constructing the activity, which is the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try{
                if (msg.what == SEND_HTTP_ERROR) { //请求错误
                    Toast.makeText(ChuKuDanDetileActivity.this, "查询数据失败", Toast.LENGTH_SHORT).show();
                    progress.stopProgressDialog();
                }

                if (msg.what == SEND_HTTP_SUCCESS) {//请求成功
                    // Only the success payload goes through SendUtil.receive before parsing; the
                    // dialog is closed first so a malformed reply does not leave it showing.
                    String decryptedResponse = SendUtil.receive(msg.obj.toString());
                    progress.stopProgressDialog();
                    try {
                        JSONObject headjson = new JSONObject(decryptedResponse);
                        //查询失败
                        if (headjson.getInt("status") != 0) {
                            Toast.makeText(ChuKuDanDetileActivity.this, headjson.getString("msg"), Toast.LENGTH_SHORT).show();

                            if ("用户信息验证失败".equals(headjson.getString("msg"))) {   //token验证失败,重新登录
                                Intent intent = new Intent(ChuKuDanDetileActivity.this, LonginActivity.class);
                                startActivity(intent);
                            }

                        } else {
                            //查询成功
                            String receivedData = headjson.getString("data");
                            // Every key read below with getString or getJSONArray must be present;
                            // a missing one throws JSONException, which stops the fill partway and
                            // shows the failure toast.
                            JSONObject jsonObject = new JSONObject(receivedData);
                            // setMap runs first so localMap exists before types and officeName are
                            // added to it below.
                            setMap(jsonObject);
                            mList.clear();//传递到适配器
                            JSONArray mwListArray = jsonObject.getJSONArray("mwList");
                            // sb and sd collect distinct type codes and office names, each
                            // followed by "、"; typeNames collects display names of newly seen
                            // types, each followed by a comma.
                            StringBuilder sb = new StringBuilder();
                            StringBuilder sd = new StringBuilder();
                            String typeNames= "";
                            for (int i = 0; i < mwListArray.length(); i++) {
                                Map<String, Object> itemMap = new HashMap<>();
                                JSONObject itemObj = mwListArray.getJSONObject(i);
                                itemMap.put("codeNum", itemObj.getString("codeNum"));
                                itemMap.put("id", itemObj.getString("id"));
                                itemMap.put("type", itemObj.getString("type"));
                                itemMap.put("loseStatus", itemObj.getString("loseStatus"));
                                itemMap.put("officeName", itemObj.getString("officeName"));
                                // The leading "、" makes the test match whole entries: with sb
                                // "13、", type "3" checks whether "、13、" contains "、3、", which
                                // fails, so 3 is added; once sb is "13、3、", another "3" matches
                                // and is skipped.
                                if(!("、" + sb).contains("、" + itemObj.getString("type") + "、")){
                                    sb.append(itemObj.getString("type"));
                                    sb.append("、");

                                    // Each enum constant whose typeID equals the parsed code adds
                                    // its name; a code with no match adds nothing, and a
                                    // non-numeric type throws NumberFormatException, which reaches
                                    // the outer catch.
                                    RubbishType.Type[] types = RubbishType.Type.values();
                                    for (RubbishType.Type type:types) {
                                        int t = Integer.parseInt(itemObj.getString("type"));
                                        if(type.typeID==t){
                                            typeNames +=type.name;
                                            typeNames +=",";
                                        }
                                    }
                                }
                                if(!("、" + sd).contains("、" + itemObj.getString("officeName") + "、")){
                                    sd.append(itemObj.getString("officeName"));
                                    sd.append("、");
                                }
                                // Each detail entry is copied field by field; isExtent is not read
                                // from the server but set to false for every entry.
                                JSONArray mwDetialArray = itemObj.getJSONArray("mwDetial");//每一个运单的明细信息
                                List<Map<String, Object>> mwList = new ArrayList<>();

                                for (int j = 0; j < mwDetialArray.length(); j++) {
                                    JSONObject mwObj = mwDetialArray.getJSONObject(j);
                                    Map<String, Object> mwMap = new HashMap<>();
                                    mwMap.put("taskId",mwObj.getString("taskId"));
                                    mwMap.put("signUrl",mwObj.getString("signUrl"));
                                    mwMap.put("signPeoTwo",mwObj.getString("signPeoTwo"));
                                    mwMap.put("weight",mwObj.getString("weight"));
                                    mwMap.put("signUrlTwo",mwObj.getString("signUrlTwo"));
                                    mwMap.put("isStrImport",mwObj.getString("isStrImport"));
                                    mwMap.put("remarks",mwObj.getString("remarks"));
                                    mwMap.put("frequency",mwObj.getString("frequency"));
                                    mwMap.put("isWorn",mwObj.getString("isWorn"));
                                    mwMap.put("createBy",mwObj.getString("createBy"));
                                    mwMap.put("alarmCategory",mwObj.getString("alarmCategory"));
                                    mwMap.put("updateDate",mwObj.getString("updateDate"));
                                    mwMap.put("imgUrl",mwObj.getString("imgUrl"));
                                    mwMap.put("signPeoTwoName",mwObj.getString("signPeoTwoName"));
                                    mwMap.put("ticket",mwObj.getString("ticket"));
                                    mwMap.put("id",mwObj.getString("id"));
                                    mwMap.put("weightTime",mwObj.getString("weightTime"));
                                    mwMap.put("signPeo",mwObj.getString("signPeo"));
                                    mwMap.put("num",mwObj.getString("num"));
                                    mwMap.put("isLose",mwObj.getString("isLose"));
                                    mwMap.put("isExtent",false);
                                    mwMap.put("codeId",mwObj.getString("codeId"));
                                    mwMap.put("signTime",mwObj.getString("signTime"));
                                    mwMap.put("createDate",mwObj.getString("createDate"));
                                    mwMap.put("msInfoId",mwObj.getString("msInfoId"));
                                    mwMap.put("signTimeTwo",mwObj.getString("signTimeTwo"));
                                    mwMap.put("delFlag",mwObj.getString("delFlag"));
                                    mwList.add(mwMap);

                                }
                                itemMap.put("mwDetial", mwList);
                                mList.add(itemMap);
                            }
                            // Drops the trailing comma, e.g. "A,B," becomes "A,B"; typeNames
                            // starts as an empty string, so it is never null here.
                            if(typeNames!= null&&typeNames.length() > 0) {
                                typeNames = typeNames.substring(0, typeNames.length() - 1);
                            }
                            localMap.put("types", typeNames);
                            String s = sd.toString();
                            // Same trim for offices: "X、Y、" becomes "X、Y"; the text stays empty
                            // when mwList is empty.
                            if(s.length()>0) {
                                s = s.substring(0, s.length() - 1);
                            }
                            tv_keshi.setText(s);
                            localMap.put("officeName", s);
                            tv_fei_leixing.setText(typeNames);
                            orderAdapter.setList(mList);
                            orderAdapter.notifyDataSetChanged();
                            // Runs after the adapter has the new rows, because setHeight measures
                            // each row the adapter produces.
                            setHeight( orderAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ChuKuDanDetileActivity.this, "查询数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                progress.stopProgressDialog();
                Toast.makeText(ChuKuDanDetileActivity.this, "查询数据失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
    @SuppressLint("SetTextI18n")
    private void setMap(JSONObject jsonObject) {
        // A fresh map on each call, so values from an earlier load never carry over.
        localMap = new HashMap<>();
        // Any failure here, including a missing key, is only printed; the handler then continues
        // with localMap possibly partly filled.
        try{
            localMap.put("weight", jsonObject.getString("weight"));
            localMap.put("recovery_comp_peo", jsonObject.getString("recovery_comp_peo"));
            localMap.put("recovery_comp", jsonObject.getString("recovery_comp"));
            localMap.put("create_by", jsonObject.getString("create_by"));
            localMap.put("out_stock_peo", jsonObject.getString("out_stock_peo"));
            localMap.put("sign_time_stock", jsonObject.getString("sign_time_stock"));
            localMap.put("remarks", jsonObject.getString("remarks"));
            localMap.put("del_flag", jsonObject.getString("del_flag"));
            localMap.put("sign_time_comp", jsonObject.getString("sign_time_comp"));
            localMap.put("id", jsonObject.getString("id"));
            localMap.put("num", jsonObject.getString("num"));
            localMap.put("create_date", jsonObject.getString("create_date"));
            localMap.put("out_stock_time", jsonObject.getString("out_stock_time"));
            localMap.put("update_date", jsonObject.getString("update_date"));
            localMap.put("batch_num", jsonObject.getString("batch_num"));
            localMap.put("out_stock_url", jsonObject.getString("out_stock_url"));
            localMap.put("out_stock_no", jsonObject.getString("out_stock_no"));
            // companyName is the one optional header field; when absent, a fixed placeholder label
            // is stored and shown.
            if(jsonObject.has("companyName")) {
                localMap.put("companyName", jsonObject.getString("companyName"));
            }else{
                localMap.put("companyName", "未知公司");
            }
            tv_weight_2.setText(localMap.get("companyName")+"");
            tv_order_no.setText(localMap.get("out_stock_no")+"");
            tv_time.setText(localMap.get("create_date")+"");
            tv_fei_time.setText(localMap.get("out_stock_time")+"");
            tv_keshi_peple.setText(localMap.get("out_stock_peo")+"");
            tv_number.setText(localMap.get("num")+"");
            tv_weight_1.setText(localMap.get("weight")+"");
            // out_stock_url is a comma-separated list of relative paths, each prefixed with
            // imageUrl; e.g. "a.jpg,b.jpg" gives imageUrl+"a.jpg" and imageUrl+"b.jpg". The URLs
            // are appended to list rather than replacing its contents.
            String stringlist =localMap.get("out_stock_url")+"";
            if(!ObjectUtil.isBlank(stringlist)) {
                String[] split = stringlist.split(",");
                for (int i = 0; i < split.length; i++) {
                    split[i] = imageUrl + split[i];
                }
                list.addAll(Arrays.asList(split));
            }
            // The grid is refreshed even when no URLs were added.
            baseDataAdapter.setList(list);
            baseDataAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    private void initUI() {
        tv_order_no = findViewById(R.id.tv_no);
        tv_time = findViewById(R.id.tv_time);
        tv_keshi = findViewById(R.id.tv_keshi);
        tv_fei_leixing = findViewById(R.id.tv_fei_leixing);
        tv_fei_time = findViewById(R.id.tv_fei_time);
        tv_keshi_peple = findViewById(R.id.tv_keshi_peple);
        tv_number = findViewById(R.id.tv_number);
        tv_weight_1 = findViewById(R.id.tv_weight_1);
        tv_weight_2 = findViewById(R.id.tv_weight_2);
        // Created before OrderAdapter so the adapter and the handler share one list.
        mList = new ArrayList<>();
        orderAdapter = new OrderAdapter(this,mList);
        listView =  findViewById(R.id.listView);
        listView.setAdapter(orderAdapter);
        // Rows exist only after a successful load, and setMap has set localMap by then, so the
        // listener can read it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//跳转到明细
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mIntent = new Intent(ChuKuDanDetileActivity.this, ZhaDaiDetileActivity.class);
                // Reads the row's "id" key, which the parsing loop puts for every row.
                mIntent.putExtra("orderID",""+mList.get(position).get("id"));
                // The row's detail maps are wrapped in ArrayBeanUtil so they travel as a single
                // extra.
                List<Map<String, Object>> mwList = (List<Map<String, Object>>) mList.get(position).get("mwDetial");
                ArrayBeanUtil arrayBeanUtil = new ArrayBeanUtil();
                arrayBeanUtil.setmList(mwList);
                mIntent.putExtra("list",arrayBeanUtil);
                mIntent.putExtra("order",""+mList.get(position).get("codeNum"));
                mIntent.putExtra("office_name",""+ mList.get(position).get("officeName"));
                mIntent.putExtra("type",""+mList.get(position).get("type"));
                // Only a loseStatus of exactly "1" marks the row as lost; any other value sends
                // false.
                if("1".equals(mList.get(position).get("loseStatus")+"")) {
                    mIntent.putExtra("islose", true);
                }else{
                    mIntent.putExtra("islose", false);
                }
                mIntent.putExtra("cateateTime",""+localMap.get("create_date"));
                mIntent.putExtra("recovery_no",""+localMap.get("out_stock_no"));
                startActivity(mIntent);
            }
        });
        // With mList still empty this sets the list height to zero until data arrives.
        setHeight( orderAdapter);
        menuRecyclerView = (RecyclerView) findViewById(R.id.menuRecyclerView);
        // Four columns, laid out top to bottom.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        menuRecyclerView.setLayoutManager(gridLayoutManager);
        menuRecyclerView.addItemDecoration(new MyItemDecoration3());
        list = new ArrayList<>();
        menuRecyclerView.setAdapter(baseDataAdapter);
        // Wraps the same list that setMap fills later.
        baseDataAdapter = new ImageDataAdapter(list);
        menuRecyclerView.setAdapter(baseDataAdapter);
        baseDataAdapter.setOnItemClickListener(new ImageDataAdapter.OnItemClickListener() {

            @Override
            public void onClick(int position) {
                // list holds full URLs, so the viewer receives the same strings shown in the grid.
                String img_url=list.get(position);
                Intent intent = new Intent(ChuKuDanDetileActivity.this, PictureDisplayActivityTwo.class);
                intent.putExtra("img_url",""+img_url);
                intent.putExtra("index",position);//当前点击图片
                intent.putExtra("isCanDelete",false);
                try{
                    intent.putStringArrayListExtra("uris",list);
                }catch (Exception e){
                    e.printStackTrace();
                }
                startActivity(intent);
            }
            @Override
            public void onLongClick(int position) {
            }

        });
    }
    /**
     * Sums the measured height of every row, each built fresh with no recycled view and measured
     * with 0 specs (unspecified size), and gives the list that height so all rows are laid out at
     * once; e.g. rows of 80, 80 and 120 px give 280 px. The width is forced to MATCH_PARENT.
     */
    private void setHeight(OrderAdapter orderAdapter) {
        int totalHeight = 0;
        for (int i = 0, len = orderAdapter.getCount(); i < len; i++) {

            View listItem = orderAdapter.getView(i, null, listView);

            listItem.measure(0, 0);

            totalHeight = totalHeight + listItem.getMeasuredHeight();

        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(listView.getLayoutParams());

        params.width = LinearLayout.LayoutParams.MATCH_PARENT;

        params.height = totalHeight;

        listView.setLayoutParams(params);
    }

    /**
     * Closes the screen when the clicked view is btn_smt or imgBack; clicks from other views do
     * nothing.
     */
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_smt || viewId == R.id.imgBack) {//关闭按钮
            this.finish();
        }
    }
}
