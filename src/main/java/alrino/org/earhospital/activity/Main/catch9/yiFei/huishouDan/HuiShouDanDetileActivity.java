/*
 * Shows one recovery order in detail: a header of order fields, a grid of scene photos, and a list
 * of per-office entries, each of which opens its own detail screen. onCreate builds the views and
 * adapters first and then posts the order id to recovery/getRecoveryInfo. The network callback
 * only forwards the raw body or an error code to a Handler, and the Handler updates views on the
 * thread that created the activity. On success the Handler fills localMap and the photo list
 * through setMap, rebuilds mList from "mwList", and then stretches the ListView to fit every row.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.huishouDan;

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

public class HuiShouDanDetileActivity extends AppCompatActivity {
    /**
     * Order id from the launching Intent; it is the only field sent in the request body.
     */
    private String id;
    private ListView listView;
    /**
     * One map per "mwList" entry. The same list object is shared with orderAdapter and read again
     * by the row click handler.
     */
    private ArrayList<Map<String, Object>> mList;
    private OrderAdapter orderAdapter;
    /**
     * Codes for Message.what. Both network outcomes end up in handler, which checks only these two
     * values.
     */
    private static final int SEND_HTTP_ERROR = 1;
    private static final int SEND_HTTP_SUCCESS = 2;
    private RecyclerView menuRecyclerView;
    private Intent   mIntent;
    private TextView tv_order_no;
    private TextView tv_time;
    private TextView tv_keshi;
    private TextView tv_fei_leixing;
    private TextView tv_fei_time;
    private TextView tv_keshi_peple;
    private TextView tv_number;
    private TextView tv_weight_1;
    private TextView tv_weight_2;
    private ImageDataAdapter baseDataAdapter;
    /**
     * Full photo URLs shown by baseDataAdapter and passed in whole to the picture viewer when a
     * photo is tapped.
     */
    private ArrayList<String> list;
    private String imageUrl;
    /**
     * Header fields of the loaded order. It is created in setMap, so it is null until a successful
     * response arrives. Row clicks read create_date and recovery_no from it.
     */
    private HashMap<String, Object> localMap;
    private CustomProgressDialog progress;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (msg.what == SEND_HTTP_ERROR) {
                    Toast.makeText(HuiShouDanDetileActivity.this, "查询数据失败", Toast.LENGTH_SHORT).show();
                    // A failed request only stops the spinner and shows a toast; the screen keeps
                    // whatever it already showed.
                    progress.stopProgressDialog();
                }
                if (msg.what == SEND_HTTP_SUCCESS) {
                    // The body is decoded by SendUtil.receive before parsing, mirroring the
                    // SendUtil.send encoding applied to the request.
                    String receive = SendUtil.receive(msg.obj.toString());
                    progress.stopProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(receive);
                        if (jsonObject.getInt("status") == 0) {
                            String strData = jsonObject.getString("data");
                            JSONObject jsData = new JSONObject(strData);
                            // setMap runs before the rows are parsed. It fills localMap and the
                            // header even if a later row is malformed, and row clicks depend on
                            // the localMap it builds.
                            setMap(jsData);
                            // Cleared before parsing. If a getString call below throws
                            // JSONException, the list stays partly filled and the adapter is not
                            // refreshed.
                            mList.clear();
                            JSONArray mwList = jsData.getJSONArray("mwList");
                            //记录种类，不重复
                            StringBuilder type_s = new StringBuilder();
                            String types ="";
                            for (int i = 0; i <mwList.length() ; i++) {
                                JSONObject js = mwList.getJSONObject(i);
                                Map<String, Object> item = new HashMap<>();
                                item.put("officeName",js.getString("officeName"));
                                item.put("type",js.getString("type"));
                                item.put("loseStatus",js.getString("loseStatus"));
                                item.put("id",js.getString("id"));
                                item.put("codeNum",js.getString("codeNum"));
                                // A type is looked up only when it is not already listed in
                                // type_s. Matching names are appended in order of first
                                // appearance, each followed by a comma.
                                if (!("、" + type_s.toString()).contains("、" + js.getString("type") + "、")){
                                    type_s.append(js.getString("type")).append("、");
                                    for (RubbishType.Type mType : RubbishType.Type.values()) {
                                        if (mType.typeID ==Integer.parseInt(js.getString("type"))){
                                            types+=mType.name;
                                            types+=",";
                                        }
                                    }
                                }
                                JSONArray mwDetial = js.getJSONArray("mwDetial");
                                List<Object> detileList = new ArrayList<>();
                                for (int j = 0; j <mwDetial.length() ; j++) {
                                    JSONObject jsonObject1 = mwDetial.getJSONObject(j);
                                    Map<String, Object> obj = new HashMap<>();

                                    obj.put("taskId",jsonObject1.getString("taskId"));//详情id
                                    obj.put("signUrl",jsonObject1.getString("signUrl"));//签名
                                    obj.put("signPeoTwo",jsonObject1.getString("signPeoTwo"));//签字人2
                                    obj.put("weight",jsonObject1.getString("weight"));//重量
                                    obj.put("signUrlTwo",jsonObject1.getString("signUrlTwo"));//签名2
                                    obj.put("isStrImport",jsonObject1.getString("isStrImport"));//是否每秒的重量
                                    obj.put("remarks",jsonObject1.getString("remarks"));//备注
                                    obj.put("frequency",jsonObject1.getString("frequency"));
                                    obj.put("isWorn",jsonObject1.getString("isWorn"));//表面是否污损
                                    obj.put("createBy",jsonObject1.getString("createBy"));//创建人
                                    obj.put("alarmCategory",jsonObject1.getString("alarmCategory"));//废物等级
                                    obj.put("updateDate",jsonObject1.getString("updateDate"));//更新日期
                                    obj.put("imgUrl",jsonObject1.getString("imgUrl"));//图片地址
                                    obj.put("signPeoTwoName",jsonObject1.getString("signPeoTwoName"));//签字人2名字
                                    obj.put("ticket",jsonObject1.getString("ticket"));//票据
                                    obj.put("id",jsonObject1.getString("id"));//id
                                    // isExtent is not from the server; it starts false for every
                                    // detail entry.
                                    obj.put("isExtent",false);
                                    obj.put("weightTime",jsonObject1.getString("weightTime"));//称重时间
                                    obj.put("signPeo",jsonObject1.getString("signPeo"));//签字人
                                    obj.put("num",jsonObject1.getString("num"));//编号
                                    obj.put("isLose",jsonObject1.getString("isLose"));//是否遗失
                                    obj.put("codeId",jsonObject1.getString("codeId"));//废物类别
                                    obj.put("signTime",jsonObject1.getString("signTime"));//签字时间
                                    obj.put("createDate",jsonObject1.getString("createDate"));//添加日期
                                    obj.put("msInfoId",jsonObject1.getString("msInfoId"));//外键id
                                    obj.put("signTimeTwo",jsonObject1.getString("signTimeTwo"));//签名2时间
                                    obj.put("delFlag",jsonObject1.getString("delFlag"));//标记
                                    detileList.add(obj);
                                }
                                // The nested detail list travels with the row so the click handler
                                // can pass it to ZhaDaiDetileActivity without another request.
                                item.put("mwDetial",detileList);//下级数据

                                mList.add(item);
                            }


                            // Drops the trailing comma: names A and B give "A,B," and then "A,B".
                            // With no matches the string stays empty.
                            if (types!=null&&types.length()>0) {
                                types = types.substring(0, types.length() - 1);
                            }
                            localMap.put("types",types);
                            tv_fei_leixing.setText(types);
                            orderAdapter.setList(mList);
                            orderAdapter.notifyDataSetChanged();
                            // Runs after notifyDataSetChanged so the measurement sees the new
                            // rows.
                            setHeight(orderAdapter);
                        } else {
                            // Any non-zero status shows the server's msg text. Only the exact
                            // user-verification-failure message also opens LonginActivity.
                            Toast.makeText(HuiShouDanDetileActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if("用户信息验证失败".equals(jsonObject.getString("msg"))){
                                Intent intent = new Intent(HuiShouDanDetileActivity.this, LonginActivity.class);
                                startActivity(intent);
                                return;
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

    /**
     * Measures each row with an unconstrained measure(0, 0) and sums the heights. That sum becomes
     * the ListView's fixed height, so all rows show without the list scrolling on its own.
     * Example: three rows of 120px give a height of 360. Each row is freshly inflated with a null
     * convertView, so the cost grows with the row count.
     */
    private void setHeight(OrderAdapter listAdapter) {
        int totalHeight = 0;
        int adptCount = listAdapter.getCount();
        for (int i = 0; i < adptCount; i++) {
            View adptItem = listAdapter.getView(i, null, listView);
            adptItem.measure(0, 0);
            totalHeight += adptItem.getMeasuredHeight();
        }

        //对ListView自身的布局参数进行重新赋值
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(listView.getLayoutParams());
        params.width = RecyclerView.LayoutParams.MATCH_PARENT;
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    @SuppressLint("WrongConstant")
    private void initUI(){
        tv_order_no = (TextView) findViewById(R.id.tv_no);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_keshi = (TextView) findViewById(R.id.tv_keshi);;
        tv_fei_leixing = (TextView) findViewById(R.id.tv_fei_leixing);;
        tv_fei_time = (TextView) findViewById(R.id.tv_fei_time);;
        tv_keshi_peple = (TextView) findViewById(R.id.tv_keshi_peple);;
        tv_number = (TextView) findViewById(R.id.tv_number);;
        tv_weight_1 = (TextView) findViewById(R.id.tv_weight_1);;
        tv_weight_2 = (TextView) findViewById(R.id.tv_weight_2);;
        // mList must exist before OrderAdapter is built, because the adapter and the click handler
        // share this list.
        mList = new ArrayList<>();
        orderAdapter = new OrderAdapter(this,mList);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(orderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the launch Intent from the clicked row and the order header.
                // ArrayBeanUtil wraps the nested "mwDetial" list so it can go in as one extra.
                mIntent  = new Intent(HuiShouDanDetileActivity.this,ZhaDaiDetileActivity.class);
                List<Object> mList1 = (List<Object>) mList.get(position).get("mwDetial");
                ArrayBeanUtil arrayBeanUtil=new ArrayBeanUtil();
                arrayBeanUtil.setmList(mList1);
                mIntent.putExtra("list",arrayBeanUtil);
                mIntent.putExtra("order",""+mList.get(position).get("codeNum"));
                mIntent.putExtra("office_name",""+mList.get(position).get("officeName"));
                mIntent.putExtra("type",""+mList.get(position).get("type"));
                // Only a loseStatus of exactly "1" marks the entry as lost; any other value,
                // including a missing one, passes false.
                if("1".equals(""+mList.get(position).get("loseStatus"))) {
                    mIntent.putExtra("islose", true);
                } else{
                    mIntent.putExtra("islose",false);
                }
                // localMap is non-null here because rows exist only after a successful response
                // has run setMap.
                mIntent.putExtra("cateateTime",""+localMap.get("create_date"));
                mIntent.putExtra("recovery_no",""+localMap.get("recovery_no"));
                startActivity(mIntent);
            }
        });

        menuRecyclerView = (RecyclerView) findViewById( R.id.menuRecyclerView );
        // Four-column vertical grid for the scene photos.
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 4);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        menuRecyclerView.setLayoutManager(manager);
        menuRecyclerView.addItemDecoration(new MyItemDecoration3());

        list = new ArrayList<>();
        baseDataAdapter = new ImageDataAdapter(list);
        menuRecyclerView.setAdapter(baseDataAdapter);

        // Tapping a photo opens the viewer at that index with the whole URL list and deletion
        // turned off.
        baseDataAdapter.setOnItemClickListener(new ImageDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                String img_url = list.get(position);
                Intent mIntent = new Intent(HuiShouDanDetileActivity.this,PictureDisplayActivityTwo.class);
                mIntent.putExtra("img_url",""+img_url);
                mIntent.putExtra("index",position);
                mIntent.putExtra("isCanDelete",false);
                try {
                    mIntent.putStringArrayListExtra("uris",list);
                }catch (Exception e){e.printStackTrace();}
                startActivity(mIntent);
            }

            @Override
            public void onLongClick(int position) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: id, progress and imageUrl must be set, and initUI must create the
        // views and adapters, before initData starts a request whose reply uses them all.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hui_shou_dan_detile);
        id =  getIntent().getStringExtra("id");
        progress = CustomProgressDialog.createDialog(HuiShouDanDetileActivity.this);
        imageUrl = new Common().getImageRequstUrl();
        initUI();
        initData();
    }


    /**
     * Closes the screen for btn_smt or imgBack; any other view id is ignored.
     */
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_smt || viewId == R.id.imgBack) {
            finish();
        }
    }

    private void initData() {
        progress.startProgressDialog("");
        Map<String, String> map = new HashMap<String, String>();
        // Falls back to the literal "无" when no token is stored. Both the token and the JSON body
        // pass through SendUtil.send before posting.
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        token = SendUtil.send(token);

        JSONObject job_main = new JSONObject();
        try {
            job_main.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", SendUtil.send(job_main.toString()));
        map.put("token", token);

        String url = new Common().getRequstUrl() + "recovery/getRecoveryInfo";

        // Neither branch touches the UI. Each only builds a Message for handler, which decides
        // what to show.
        OkHttp3Utils.doSynPost(url, map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = Common.REQUST_ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = s;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void setMap(JSONObject jdata){
        localMap = new HashMap<>();
        try {
            localMap.put("office_name",jdata.getString("office_name"));
            localMap.put("total_weight_two",jdata.getString("total_weight_two"));
            localMap.put("sign_time_recovery_two",jdata.getString("sign_time_recovery_two"));
            localMap.put("temporary_peo",jdata.getString("temporary_peo"));
            localMap.put("update_by",jdata.getString("update_by"));
            localMap.put("id",jdata.getString("id"));
            localMap.put("sign_time_temporary",jdata.getString("sign_time_temporary"));
            localMap.put("sign_time_recovery_one",jdata.getString("sign_time_recovery_one"));
            localMap.put("sign_time_office",jdata.getString("sign_time_office"));
            localMap.put("create_date",jdata.getString("create_date"));
            localMap.put("office_peo",jdata.getString("office_peo"));
            localMap.put("storage_scene_url",jdata.getString("storage_scene_url"));
            localMap.put("sign_url_office",jdata.getString("sign_url_office"));
            localMap.put("total_num_two",jdata.getString("total_num_two"));
            localMap.put("recovery_no",jdata.getString("recovery_no"));
            localMap.put("del_flag",jdata.getString("del_flag"));
            localMap.put("sign_url_recovery_one",jdata.getString("sign_url_recovery_one"));
            localMap.put("proc_ins_id",jdata.getString("proc_ins_id"));
            localMap.put("recovery_peo_two",jdata.getString("recovery_peo_two"));
            localMap.put("office_id",jdata.getString("office_id"));
            localMap.put("total_weight_one",jdata.getString("total_weight_one"));
            localMap.put("recovery_peo_one",jdata.getString("recovery_peo_one"));
            localMap.put("fisrt_weigh_time",jdata.getString("fisrt_weigh_time"));
            localMap.put("total_num_one",jdata.getString("total_num_one"));
            localMap.put("depart_scene_url",jdata.getString("depart_scene_url"));
            localMap.put("recovery_time",jdata.getString("recovery_time"));
            localMap.put("update_date",jdata.getString("update_date"));
            localMap.put("sign_url_recovery_two",jdata.getString("recovery_no"));
            localMap.put("second_weigh_time",jdata.getString("second_weigh_time"));

            tv_order_no.setText(localMap.get("recovery_no")+"");
            tv_time.setText(localMap.get("create_date")+"");
            tv_keshi.setText(localMap.get("office_name")+"");
            tv_fei_time.setText(localMap.get("fisrt_weigh_time")+"");
            tv_keshi_peple.setText(localMap.get("recovery_peo_one")+"");
            tv_number.setText(localMap.get("total_num_one")+"");
            tv_weight_1.setText(localMap.get("total_weight_one")+"");
            // Shows "0" for the second total weight when ObjectUtil.isBlank reports the value
            // blank.
            String theyWeight = ""+localMap.get("total_weight_two");
            tv_weight_2.setText(ObjectUtil.isBlank(theyWeight)?"0":theyWeight);
            //获取现场图片
            String depart_scene_url = localMap.get("depart_scene_url")+"";
            if (!ObjectUtil.isBlank(depart_scene_url)) {
                String[] big_url = depart_scene_url.split(",");
                for (int i = 0; i < big_url.length; i++) {
                    big_url[i] = imageUrl + big_url[i];
                }
                // The URLs are appended to the existing list rather than replacing it. The adapter
                // is then given the same list and told to redraw.
                list.addAll(Arrays.asList(big_url));
            }
            baseDataAdapter.setList(list);
            baseDataAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
