/*
 * Shows one warehouse-entry record, looked up by the "id" extra, as header text, a photo grid and
 * a list of grouped items. onCreate reads the id, builds the progress dialog and base URLs, wires
 * the views in initUI and then calls initData, which posts an encoded request. The OkHttp callback
 * only packs the outcome into a Message for the handler, which decodes the reply, fills localMap
 * through setMap, rebuilds mList from "mwList" and refreshes both adapters. Item taps and photo
 * taps pass the stored maps and URLs on to detail and picture screens.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.rukuDan;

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
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuKuDanDetileActivity extends AppCompatActivity {


    /**
     * Header text views filled from the reply: most are set in setMap, while tv_keshi and
     * tv_fei_leixing are set by the handler from the merged office names and type names.
     */
    private TextView tv_order_no,tv_time,tv_keshi,tv_fei_leixing,tv_fei_time,tv_keshi_peple,
           tv_number,tv_weight_1,tv_weight_2;
    /**
     * One map per "mwList" entry, holding codeNum, id, officeName, loseStatus, type and a
     * "mwDetial" list of per-entry maps. It is cleared and refilled on each successful reply, and
     * item clicks read it by list position.
     */
    private  ArrayList<Map<String, Object>> mList;
    private OrderAdapter orderAdapter;
    private ListView listView;
    private Intent mIntent;
    /**
     * Header fields of the record. setMap replaces it on every reply, and the handler then adds
     * "types" and "officeName". The item click reads create_date and warehose_no from it.
     */
    private HashMap<Object,Object> localMap;
    private String id;
    private CustomProgressDialog progress;
    /**
     * url is the API base that endpoint paths are appended to; imageUrl is prefixed to each
     * relative photo path from warehose_url.
     */
    private String url,imageUrl;
    private RecyclerView menuRecyclerView;
    private ImageDataAdapter baseDataAdapter;
    /**
     * Full photo URLs shown by baseDataAdapter and handed whole to the picture viewer.
     */
    private ArrayList<String> list;
    /**
     * Message.what codes shared by the network callback and the handler; any other value is
     * ignored by the handler.
     */
    private int SEND_HTTP_ERROR=1,SEND_HTTP_SUCCESS =2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ru_ku_dan_detile);
        id = getIntent().getStringExtra("id");
        progress = CustomProgressDialog.createDialog(this);
        Common common = new Common();
        url = common.getRequstUrl();
        imageUrl = common.getImageRequstUrl();
        // initUI has to run before initData because the reply handler and setMap write into the
        // views, lists and adapters it creates.
        initUI();
        initData();
    }



    private  void  initData(){
        // The dialog stays up until the handler gets either message code.
        progress.startProgressDialog("");
        Map<String ,String > map= new HashMap<>();
      // The saved token, or the fallback text when none is stored, goes through SendUtil.send just
      // like the JSON payload below. Both are sent as the form fields "token" and "data".
      String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        JSONObject jsonObject =  new JSONObject();
        try {
            jsonObject.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
      String data = SendUtil.send(jsonObject.toString());
       map.put("data",data);
       map.put("token",token);
        // Views are never touched inside this callback. Each outcome is turned into a Message and
        // handed to the handler.
        OkHttp3Utils.doSynPost(url + "warehouse/getWarehouseInfo",map,new Callback(){

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong","IOException:" +  call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = Common.REQUST_ERROR;
                handler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A successful response body is read once as a string and passed on still encoded.
                // A non-success response is closed and reported with the same error code as an IO
                // failure.
                if (response.isSuccessful()) {
                    String string =response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = string;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = Common.REQUST_ERROR;
                    Log.d("response",response.body().toString());
                    response.close();
                    handler.sendMessage(msg);
                }
            }
        });
    }




    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // On error, show the failure toast and hide the dialog. The check below then
                // returns, because the code is not the success code.
                if (msg.what == SEND_HTTP_ERROR) {
                    Toast.makeText(RuKuDanDetileActivity.this,"查询数据失败",Toast.LENGTH_SHORT).show();
                    progress.stopProgressDialog();
                }
                if (msg.what != SEND_HTTP_SUCCESS) {
                    return;
                }
                // The raw body is decoded with SendUtil.receive before JSON parsing, mirroring the
                // SendUtil.send step used on the request.
                String str = SendUtil.receive(msg.obj.toString());
                progress.stopProgressDialog();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(str);
                    // A non-zero status shows the server's msg and stops. When msg equals the
                    // fixed user-verification-failure text, the login screen is also opened on top
                    // of this one.
                    if (jsonObject.getInt("status") != 0) {
                        Toast.makeText(RuKuDanDetileActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent  mIntent = new Intent(RuKuDanDetileActivity.this, LonginActivity.class);
                            startActivity(mIntent);
                        }
                        return;
                    }
                   String data = jsonObject.getString("data");
                    JSONObject data_jsonObject = new JSONObject(data);
                    // setMap must run before the loop. It builds a fresh localMap, so the "types"
                    // and "officeName" entries added after the loop would be lost if it ran later.
                    setMap(data_jsonObject);
                    mList.clear();
                    JSONArray jsonArray = data_jsonObject.getJSONArray("mwList");
                    // type collects display names joined by ","; str_builder remembers the type
                    // ids already handled, each followed by "、", so each id is converted only
                    // once.
                    String type = "";
                    StringBuilder str_builder = new StringBuilder();
                    StringBuilder str_builder1 = new StringBuilder();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map1 = new HashMap<>();
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        map1.put("codeNum",jsonObject1.getString("codeNum"));
                        map1.put("id",jsonObject1.getString("id"));
                        map1.put("officeName",jsonObject1.getString("officeName"));
                        map1.put("loseStatus",jsonObject1.getString("loseStatus"));
                        map1.put("type", jsonObject1.getString("type"));
                        // Wrapping both sides in "、" makes this a whole-token match. For example,
                        // with builder "3、12、" and type "2", "、3、12、" does not contain "、2、", so 2
                        // is added. A repeated "12" does match and is skipped.
                        if (!("、" + str_builder.toString()).contains("、" + jsonObject1.getString("type") + "、")) {
                            str_builder.append(jsonObject1.getString("type"));
                            str_builder.append("、");
                            for (RubbishType.Type ente: RubbishType.Type.values()) {
                                // The type id is parsed as an int and compared with each
                                // RubbishType.Type typeID; every match appends that name and a
                                // ",". A non-numeric type throws NumberFormatException, which
                                // lands in the outer catch and abandons the rest of the reply.
                                if (ente.typeID == Integer.parseInt(jsonObject1.getString("type"))) {
                                    type += ente.name;
                                    type += ",";
                                }
                            }
                        }
                        // Same whole-token dedupe as above, applied to office names, so each
                        // office is listed once in tv_keshi.
                        if (!("、" + str_builder1.toString()).contains("、" + jsonObject1.getString("officeName") + "、")) {
                            str_builder1.append(jsonObject1.getString("officeName"));
                            str_builder1.append("、");
                        }
                    // Every field of each mwDetial entry is copied with getString. Any missing key
                    // throws JSONException, which ends processing at the inner catch with mList
                    // only partly rebuilt.
                    JSONArray mwDetial_array = jsonObject1.getJSONArray("mwDetial");
                    List<Map<String, Object>> mTempArray = new ArrayList<>();
                        for (int y = 0; y < mwDetial_array.length(); y++) {
                       JSONObject mwDetial_jsonobject = mwDetial_array.getJSONObject(y);
                       Map<String, Object> tempMap = new HashMap<>();
                            tempMap.put("taskId", mwDetial_jsonobject.getString("taskId"));
                            tempMap.put("signUrl", mwDetial_jsonobject.getString("signUrl"));
                            tempMap.put("signPeoTwo", mwDetial_jsonobject.getString("signPeoTwo"));
                            tempMap.put("weight", mwDetial_jsonobject.getString("weight"));
                            tempMap.put("signUrlTwo", mwDetial_jsonobject.getString("signUrlTwo"));
                            tempMap.put("isStrImport", mwDetial_jsonobject.getString("isStrImport"));
                            tempMap.put("remarks", mwDetial_jsonobject.getString("remarks"));
                            tempMap.put("alarmCategory", mwDetial_jsonobject.getString("alarmCategory"));
                            tempMap.put("frequency", mwDetial_jsonobject.getString("frequency"));
                            tempMap.put("isWorn", mwDetial_jsonobject.getString("isWorn"));
                            tempMap.put("createBy", mwDetial_jsonobject.getString("createBy"));
                            tempMap.put("updateDate", mwDetial_jsonobject.getString("updateDate"));
                            tempMap.put("imgUrl", mwDetial_jsonobject.getString("imgUrl"));
                            tempMap.put("signPeoTwoName", mwDetial_jsonobject.getString("signPeoTwoName"));
                            tempMap.put("ticket", mwDetial_jsonobject.getString("ticket"));
                            tempMap.put("id", mwDetial_jsonobject.getString("id"));
                            // isExtent is not taken from the server. It starts as Boolean false on
                            // every detail entry.
                            tempMap.put("isExtent", false);
                            tempMap.put("weightTime", mwDetial_jsonobject.getString("weightTime"));
                            tempMap.put("signPeo", mwDetial_jsonobject.getString("signPeo"));
                            tempMap.put("num", mwDetial_jsonobject.getString("num"));
                            tempMap.put("isLose", mwDetial_jsonobject.getString("isLose"));
                            tempMap.put("codeId", mwDetial_jsonobject.getString("codeId"));
                            tempMap.put("signTime", mwDetial_jsonobject.getString("signTime"));
                            tempMap.put("createDate", mwDetial_jsonobject.getString("createDate"));
                            tempMap.put("msInfoId", mwDetial_jsonobject.getString("msInfoId"));
                            tempMap.put("signTimeTwo", mwDetial_jsonobject.getString("signTimeTwo"));
                            tempMap.put("delFlag", mwDetial_jsonobject.getString("delFlag"));
                            mTempArray.add(tempMap);
                        }
                        map1.put( "mwDetial", mTempArray);
                        mList.add(map1);
                    }
                    // Drops the trailing separator, for example "A,B," becomes "A,B". An empty
                    // type string is left unchanged.
                    if (type != null && type.length()>0) {
                        type = type.substring(0, type.length() - 1);
                    }
                    localMap.put("types",type);
                    String office_name = str_builder1.toString();
                    // Drops the trailing "、" the same way, for example "X、Y、" becomes "X、Y".
                    if (office_name.length()>0) {
                        office_name = office_name.substring(0,office_name.length()-1);
                    }
                    tv_keshi.setText(office_name);
                    localMap.put("officeName",office_name);
                    tv_fei_leixing.setText(type);
                    orderAdapter.setList(mList);
                    orderAdapter.notifyDataSetChanged();
                    // Recomputes the ListView height after new rows arrive, so the list is sized
                    // to show every row.
                    setHeight(orderAdapter);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    };


    @SuppressLint("SetTextI18n")
    private void setMap(JSONObject jsonObject) {
        // A new map on each call, so fields from an earlier reply never carry over.
        localMap = new HashMap<>();
        try {
            localMap.put("warehose_url", jsonObject.getString("warehose_url"));
            localMap.put("recovery_peo", jsonObject.getString("recovery_peo"));
            localMap.put("sign_time_ware", jsonObject.getString("sign_time_ware"));
            localMap.put("weight", jsonObject.getString("weight"));
            localMap.put("sign_url_recovery", jsonObject.getString("sign_url_recovery"));
            localMap.put("warehose_time", jsonObject.getString("warehose_time"));
            localMap.put("warehose_no", jsonObject.getString("warehose_no"));
            localMap.put("del_flag", jsonObject.getString("del_flag"));
            localMap.put("update_by", jsonObject.getString("update_by"));
            localMap.put("id", jsonObject.getString("id"));
            localMap.put("num", jsonObject.getString("num"));
            localMap.put("sign_url_ware", jsonObject.getString("sign_url_ware"));
            localMap.put("create_date", jsonObject.getString("create_date"));
            localMap.put("update_date", jsonObject.getString("update_date"));
            localMap.put("warehose_peo", jsonObject.getString("warehose_peo"));
            localMap.put("sign_time_recovery", jsonObject.getString("sign_time_recovery"));
            tv_fei_time.setText(""+localMap.get("warehose_time"));
            tv_keshi_peple.setText(""+localMap.get("warehose_peo"));
            tv_number.setText(""+localMap.get("num"));
            tv_weight_1.setText(""+localMap.get("weight"));
            tv_order_no.setText(""+localMap.get("warehose_no"));
            tv_time.setText(""+localMap.get("create_date"));
            // warehose_url holds comma-separated relative paths, and each gets imageUrl as a
            // prefix. For example "a.jpg,b.jpg" yields imageUrl+"a.jpg" and imageUrl+"b.jpg",
            // appended to list.
            String url_string = ""+localMap.get("warehose_url");
            if ( !ObjectUtil.isBlank(url_string) ) {
                String[] url_string1 =  url_string.split(",");
                for ( int i = 0; i < url_string1.length; i++){
                    url_string1[i] = imageUrl + url_string1[i];
                }
                list.addAll(Arrays.asList(url_string1));
            }
            // The grid is refreshed even when there were no URLs to add.
            baseDataAdapter.setList(list);
            baseDataAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("WrongConstant")
    private void initUI() {
        tv_order_no =(TextView) findViewById(R.id.tv_no);
        tv_time =(TextView) findViewById(R.id.tv_time);
        tv_keshi =(TextView) findViewById(R.id.tv_keshi);
        tv_fei_leixing =(TextView) findViewById(R.id.tv_fei_leixing);
        tv_fei_time =(TextView) findViewById(R.id.tv_fei_time);
        tv_keshi_peple =(TextView) findViewById(R.id.tv_keshi_peple);
        tv_number =(TextView) findViewById(R.id.tv_number);
        tv_weight_1 =(TextView) findViewById(R.id.tv_weight_1);
        tv_weight_2 =(TextView) findViewById(R.id.tv_weight_2);
        mList = new ArrayList<>();
        orderAdapter = new OrderAdapter(this, mList);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(orderAdapter);
        // A tap opens the bag-detail screen with that row's fields. Its mwDetial list is wrapped
        // in ArrayBeanUtil as the "list" extra. islose is true only when loseStatus is exactly
        // "1". The creation time and record number come from localMap.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mIntent = new Intent(RuKuDanDetileActivity.this, ZhaDaiDetileActivity.class);
                mIntent.putExtra("orderID", ""+mList.get(position).get("id"));
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> mwDetial = (List<Map<String, Object>>) mList.get(position).get("mwDetial");
                final ArrayBeanUtil arrayBeanUtil = new ArrayBeanUtil();
                arrayBeanUtil.setmList(mwDetial);
                mIntent.putExtra("list", arrayBeanUtil);
                mIntent.putExtra("order", ""+mList.get(position).get("codeNum"));
                mIntent.putExtra("office_name",""+mList.get(position).get("officeName"));
                mIntent.putExtra("type", ""+mList.get(position).get("type"));
                mIntent.putExtra("cateateTime", ""+localMap.get("create_date"));
                if ("1".equals(""+mList.get(position).get("loseStatus"))) {
                    mIntent.putExtra("islose", true);
                } else { mIntent.putExtra("islose", false); }
                mIntent.putExtra("recovery_no", ""+localMap.get("warehose_no"));
                startActivity(mIntent);
            }
        });
        // Runs while mList is still empty, so the list starts with height 0 until the reply
        // triggers a second call.
        setHeight(orderAdapter);

        menuRecyclerView = (RecyclerView) findViewById(R.id.menuRecyclerView);
        // Photos are laid out four per row, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        menuRecyclerView.setLayoutManager(gridLayoutManager);
        menuRecyclerView.addItemDecoration(new MyItemDecoration3());
        list = new ArrayList<>();
        menuRecyclerView.setAdapter(baseDataAdapter);
        // The adapter is built over the same list instance that setMap appends to, so new URLs
        // appear after notifyDataSetChanged.
        baseDataAdapter = new ImageDataAdapter( list);
        menuRecyclerView.setAdapter(baseDataAdapter);

        baseDataAdapter.setOnItemClickListener(new ImageDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Opens the viewer on the tapped URL and its index and passes the whole URL list,
                // with deleting turned off.
                String strings = list.get(position);
                Intent intent = new Intent(RuKuDanDetileActivity.this, PictureDisplayActivityTwo.class);
                intent.putExtra("img_url", "" + strings);
                intent.putExtra("index",position);
                intent.putExtra("isCanDelete",false);
                try{
                    intent.putStringArrayListExtra("uris", list);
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




    // 按所有条目的高度之和设置ListView的高度
    private void setHeight(OrderAdapter totaladapater){
        // Each row is inflated fresh and measured with spec 0, which is MeasureSpec.UNSPECIFIED,
        // so it reports its natural height. For example, three rows of 120px give a height of 360.
        int totalHeight = 0;
        for (int i = 0, len = totaladapater.getCount(); i < len; i++) {
            View listItem = totaladapater.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // Copies the current params, then sets full width and the summed height, so the ListView
        // is as tall as all its rows together.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(listView.getLayoutParams());
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = totalHeight;
        listView.setLayoutParams(layoutParams);
    }

    /**
     * A click handler that takes the tapped View. btn_smt and imgBack both just close this screen,
     * and any other id is ignored.
     */
    public void onClick(View view) {
      int viewId = view.getId();
      if (viewId == R.id.btn_smt || viewId == R.id.imgBack) {
          finish();
      }

    }
}
