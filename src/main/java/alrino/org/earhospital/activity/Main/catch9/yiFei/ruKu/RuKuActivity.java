/*
 * Runs a medical-waste warehouse intake screen. On opening it fetches a warehouse number from the
 * server, then builds a list of waste bags from barcodes, which come either from the camera
 * capture screen or from a scanner broadcast. Each code is posted to communal/getMwInfo, and the
 * reply goes to a main-thread Handler that rejects duplicates, stored bags and lost bags, then
 * puts accepted bags at the top of mList. Bags are weighed one at a time or, in selection mode,
 * together through YiFeiRuKuWeightActivity, whose result writes weights back into mList and the
 * running total. Once every row is weighed and a warehouse number is held, the list goes to
 * CHuRuKuConfirmActivity; a matching result clears the screen and requests a new number.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.ruKu;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sunmi.scanner.IScanInterface;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.util.RubbishType;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医废入库
 *
 * 可以勾选出单称重
 *
 */

public class RuKuActivity extends AppCompatActivity {

    /**
     * Total weight shown in all_weight. Batch weighing adds each returned total to it, while
     * single weighing recomputes it from every row's weight.
     */
    private double mWeight;

    /**
     * Number of scanned rows, reset to mList.size() after each accepted scan and to 0 after
     * confirmation.
     */
    private int totleNumber;

    /**
     * One map per scanned bag, with the newest at index 0. Every row carries code_num, officeName,
     * type, mwDetail, isSelector and weight; weight holds "未称重" until the bag is weighed, and
     * later steps test for that text.
     */
    protected ArrayList< Map<String,Object> > mList;

    private MoreRuKuAdapter mAdapter;

    private ListView listView;

    private TextView tv_no;

    private TextView tv_keshi;

    /**
     * Used both as the request code and as the result code expected back from the weighing screen.
     */
    private final int WEIGHT_CODE = 12;
    private Intent mIntent;

    private Button btn_all;

    private RelativeLayout re_1;

    /**
     * Selection mode: row clicks toggle isSelector instead of opening the weighing screen for that
     * row.
     */
    private boolean isMore = false;

    /**
     * Row tapped last; the single-weighing branch of onActivityResult writes the returned weight
     * into this row.
     */
    private static int position;

    private TextView all_weight;

    private TextView all_number;

    /**
     * Current select-all state. New rows start with this value in isSelector, and btn_all flips it
     * for every row.
     */
    private boolean isAll;

    private StringBuilder type;

    private static final int REQUEST_CODE_SCAN = 15;

    private ZxingConfig config;

    /**
     * Broadcast that delivers scanner codes; the code itself is read from the DATA extra.
     */
    private static final String ACTION_DATA_CODE_RECEIVED ="com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";

    private static final String DATA = "data";

    private IScanInterface scanInterface;//扫码实例对象

    /**
     * Read from the inOutState setting. Containing "1" means single-bag weighing; otherwise the
     * screen starts in selection mode.
     */
    private String recoverType="";//处理类型

    /**
     * Used as both the request code and the expected result code of the confirmation screen.
     */
    private int CONFIRM_CODE = 112;

    /**
     * Empty or missing scan data is ignored, so only a real code triggers a lookup request.
     */
    private BroadcastReceiver receiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取扫码数据
            String data = intent.getStringExtra(DATA);
            if(data!=null &&!data.isEmpty()){
                sendHttpGetKeShi(data);
            }

        }
    };

    /**
     * On connect it starts a scan through the scanner interface; on disconnect it stops the scan
     * and drops the reference.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            scanInterface = IScanInterface.Stub.asInterface(service);
            try {
                scanInterface.scan();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.i("setting", "Scanner Service Connected!");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("setting", "Scanner Service Disconnected!");
            try {
                scanInterface.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            scanInterface = null;
        }
    };

    /**
     * Chooses where the warehouse-number reply is routed: ONCRETA only stores the number, SUBMIT
     * also continues to the confirmation screen.
     */
    private int sub_type=0;

    private final int SUBMIT = 2;

    private final int ONCRETA = 1;

    /**
     * Warehouse number from communal/getWarehouseNo. It must be non-blank before the confirmation
     * screen opens, and it is also passed to the weighing screen.
     */
    private String recoveryNo;

    private CustomProgressDialog progress;

    private final int ONCREATE_SUCCESS = 4123;

    /**
     * The progress dialog is created before any request, because every Handler branch calls
     * stopProgressDialog. recoverType is read before initUI because initUI decides the mode from
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ru_ku);

        progress= CustomProgressDialog.createDialog(this);

        config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放提示音
        config.setShake(true);//是否震动
        config.setDecodeBarCode(true);//是否扫描条形码
        config.setReactColor(R.color.blue_color);//设置扫描框四个角的颜色
        config.setFrameLineColor(R.color.white_color);//设置扫描框边框颜色
        config.setFullScreenScan(false);//是否全屏扫描
        config.setShowFlashLight(true);//是否显示闪光灯
        config.setShowAlbum(true);//是否显示相册
        config.setShowbottomLayout(false);//是否显示底部布局

        recoverType = MyApplication.mSettings.getString("inOutState","");

        initUI();

        // The first warehouse number is fetched at start-up, so a later submit normally needs no
        // extra request.
        sub_type=ONCRETA;
        submitByHTTP(sub_type);
        //注册接收”扫描data” 广播
        registerReceiver();
    }

    /**
     * Unregisters the receiver that onCreate registered, so each registration has a matching
     * removal.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁广播接受者
        unregisterReceiver(receiver);
    }

    /***
     * 注册广播接受者
     * **/
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DATA_CODE_RECEIVED);
        registerReceiver(receiver, filter);
    }

    /**
     * Binds views, picks the starting mode and sets up the row-click logic that either toggles
     * selection or opens single weighing.
     */
    private void initUI() {

        tv_no = (TextView)findViewById(R.id.tv_no);

        btn_all = (Button)findViewById(R.id.btn_all);

        tv_keshi = (TextView)findViewById(R.id.tv_keshi);

        all_weight = (TextView)findViewById(R.id.all_weight);

        all_number = (TextView)findViewById(R.id.all_number);

        listView = (ListView)findViewById(R.id.listView);

        re_1 = (RelativeLayout)findViewById(R.id.re_1);

        mList= new ArrayList<>();

        re_1.setVisibility(View.VISIBLE);

        // Without a "1" in the processing type the screen starts in selection mode and shows the
        // select-all button.
        if(!recoverType.contains("1")){
            isMore =true;
            btn_all.setVisibility(View.VISIBLE);
        }
        // Rows start selected, so the button offers the invert action first.
        isAll =true;
        btn_all.setText("反选");

        mAdapter = new MoreRuKuAdapter(this,mList,isMore);

        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {

                // Stored in the static field so onActivityResult can find the row after the
                // weighing screen returns.
                position = p;

                if(isMore){
                    // The cast assumes every row has isSelector, which each scanned row gets when
                    // it is built.
                    if ( (boolean) mList.get(position).get("isSelector")){
                        mList.get(position).put("isSelector",false);
                    }else{
                        mList.get(position).put("isSelector",true);
                    }
                    mAdapter.notifyDataSetChanged();
                }else {

                    String timeno = (String) mList.get(position).get("code_num");

                    String keshi = (String) mList.get(position).get("officeName");

                    String weight = "" + mList.get(position).get("weight");

                    String type = "" + mList.get(position).get("type");

                    // Only rows still marked "未称重" can be weighed; a weighed row shows "此件已称重！".
                    if ("未称重".equals(weight)) {
                        // Single weighing needs "1" in the processing type; otherwise the user is
                        // told to use batch weighing.
                        if (recoverType.contains("1")) {
                            mIntent = new Intent(RuKuActivity.this, YiFeiRuKuWeightActivity.class);
                            mIntent.putExtra("timeno", timeno);

                            try {
                                // Maps the numeric type to its RubbishType name. If the type does
                                // not parse as a number, "其他" is sent instead; if no enum value
                                // matches, no types extra is added.
                                for (RubbishType.Type types : RubbishType.Type.values()) {
                                    if (types.typeID == Integer.parseInt(type)) {
                                        mIntent.putExtra("types", types.name);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mIntent.putExtra("types", "其他");
                            }

                            // The weighing screen takes a list, so the single row is wrapped in a
                            // one-item list, and isMore=false marks it as single.
                            ArrayBeanUtil mArrayBeanUtil = new ArrayBeanUtil();
                            List<Map<String, Object>> list = new ArrayList<>();
                            list.add(mList.get(position));
                            mArrayBeanUtil.setmList(list);
                            mIntent.putExtra("list", mArrayBeanUtil);
                            mIntent.putExtra("isMore", false);
                            mIntent.putExtra("recoveryNo", recoveryNo);
                            mIntent.putExtra("keshi", keshi);
                            startActivityForResult(mIntent, WEIGHT_CODE);
                        } else {
                            Toast.makeText(RuKuActivity.this, "请选择批量称重！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(RuKuActivity.this, "此件已称重！",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private String office_id;

    private String office_name;

    /**
     * Measures each row with an unspecified size and sets the list's height to the sum. For
     * example, three rows of 120, 120 and 90 pixels give a 330-pixel list that shows every row at
     * once.
     */
    public  void setHeight(BaseAdapter listAdapter) {
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight();
        }
        // New LinearLayout parameters copy the current ones; only the width and height are then
        // replaced.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(listView.getLayoutParams());
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }


    /**
     * Handles the screen's buttons: back, mode toggle, camera scan, select all and submit.
     */
    public void onClick(View v){

        switch (v.getId()){
            case R.id.imgBack:
                finish();
                break;
            case R.id.ib_check:
                // Switching mode shows or hides btn_all and tells the adapter, so the rows redraw
                // with or without selection controls.
                isMore = !isMore;
                if(isMore){
                    btn_all.setVisibility(View.VISIBLE);
                }else{
                    btn_all.setVisibility(View.INVISIBLE);
                }
                mAdapter.setMore(isMore);
                mAdapter.notifyDataSetChanged();
                break;

            // Either the office or the number field opens the camera capture screen; its result
            // arrives under REQUEST_CODE_SCAN.
            case R.id.tv_keshi:
            case R.id.tv_no:
                //扫条形码
                mIntent = new Intent(getApplicationContext(), CaptureActivity.class);
                mIntent.putExtra(com.yzq.zxinglibrary.common.Constant.INTENT_ZXING_CONFIG, config);
                mIntent.putExtra("toZxingID", "空");
                startActivityForResult(mIntent, REQUEST_CODE_SCAN);

                break;

            case R.id.btn_all:
                // The label shows the next action: after selecting all it reads "反选", after
                // clearing all it reads "全选".
                isAll = !isAll;
                if(isAll){
                    btn_all.setText("反选");
                }else {
                    btn_all.setText("全选");
                }
                for(int i =0 , j = mList.size() ; i<j ; i++) {
                    mList.get(i).put("isSelector", isAll);
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                break;

            case R.id.btn_smt:

                // Set when at least one row has isSelector true; an empty list leaves it false.
                boolean hasselector= false;

                for(int i =0 , j = mList.size() ; i<j ; i++){
                    if ((boolean) mList.get(i).get("isSelector")){
                        hasselector = true;
                    }
                }
                // Submit has three outcomes. In selection mode with a selected row it opens batch
                // weighing. Without a warehouse number it requests one in SUBMIT mode, and the
                // Handler then continues. Otherwise it checks the list and opens confirmation.
                if( isMore && hasselector){
                    mIntent = new Intent(RuKuActivity.this,YiFeiRuKuWeightActivity.class);

                    ArrayBeanUtil mArrayBeanUtil= new ArrayBeanUtil();

                    List<Map<String,Object>> list = new ArrayList<>();

                    StringBuilder number = new StringBuilder();

                    for(int i =0 , j = mList.size() ; i<j ; i++){
                        if ((boolean) mList.get(i).get("isSelector")){
                            list.add(mList.get(i));

                            number.append((String) mList.get(i).get("code_num")).append(",");

                        }
                    }

                    // types is the comma-joined list of type names rebuilt after each scan. In
                    // batch mode recoveryNo also fills the timeno extra.
                    mIntent.putExtra("types", types);
                    mIntent.putExtra("recoveryNo", recoveryNo);
                    mIntent.putExtra("timeno", recoveryNo);

                    mArrayBeanUtil.setmList(list);

                    mIntent.putExtra("list",mArrayBeanUtil);
                    mIntent.putExtra("keshi", office_name);

                    mIntent.putExtra("isMore",true);
                    startActivityForResult(mIntent,WEIGHT_CODE);
                    return;
                }else{
                    // When the number is missing, the request's SUBMIT_SUCCESS reply repeats the
                    // empty and unweighed checks and opens confirmation on its own.
                    if(ObjectUtil.isBlank(recoveryNo)){
                        Toast.makeText(this,"未获取到出库单号",Toast.LENGTH_SHORT).show();
                        sub_type = SUBMIT;
                        submitByHTTP(sub_type);
                        return;
                    }
                }

                if(mList.size() == 0){
                    Toast.makeText(RuKuActivity.this,"请先扫码称重",Toast.LENGTH_SHORT).show();
                    return;
                }

                boolean flag = true;

                // One row still marked "未称重" blocks submission.
                for(int i =0 , j = mList.size() ; i<j ; i++){
                    if ("未称重".equals(mList.get(i).get("weight"))){
                        flag = false;
                    }
                }
                if(!flag){
                    Toast.makeText(RuKuActivity.this,"请称重完成后重试",Toast.LENGTH_SHORT).show();
                }else {
                    mIntent = new Intent(RuKuActivity.this,CHuRuKuConfirmActivity.class);

                    ArrayBeanUtil mArrayBeanUtil= new ArrayBeanUtil();

                    mArrayBeanUtil.setmList(mList);

                    mIntent.putExtra("list",mArrayBeanUtil);
                    mIntent.putExtra("keshi", office_name);
                    mIntent.putExtra("keshi_id", office_id);
                    mIntent.putExtra("type", types);
                    mIntent.putExtra("souce", "ruku");
                    mIntent.putExtra("recoveryNo", recoveryNo);

                    // The double total is wrapped in BigDecimal only to format it with
                    // ObjectUtil.formatMoney for the confirmation screen.
                    BigDecimal totalWeight = new BigDecimal(mWeight);

                    mIntent.putExtra("totalWeight", ObjectUtil.formatMoney(totalWeight));

                    mIntent.putExtra("allNumber",""+totleNumber);
                    startActivityForResult(mIntent,CONFIRM_CODE);
                }
                break;
        }
    }

    /**
     * Posts the encoded token to communal/getWarehouseNo. A successful body is sent to the Handler
     * as ONCREATE_SUCCESS or SUBMIT_SUCCESS, chosen by sub_type; a network failure or non-2xx
     * reply becomes SEND_HTTP_ERROR_1.
     */
    private void submitByHTTP(final int sub_type) {

        Map<String,String> map= new HashMap<>();

        // The token comes from settings, with "无" when absent, and is passed through SendUtil.send
        // before sending.
        map.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN,"无")) );

        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "communal/getWarehouseNo", map, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:"+call.request().body().toString());

                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR_1;
                msg.obj = "请求网络错误，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read once here as a string; the Handler decodes it with
                    // SendUtil.receive.
                    String result = response.body().string();
                    if(sub_type == ONCRETA){
                        Message msg = new Message();
                        msg.what = ONCREATE_SUCCESS;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }else {
                        Message msg = new Message();
                        msg.what = SUBMIT_SUCCESS;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }

                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR_1;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response",response.body().toString());
                    response.close();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * The Handler is built with the activity, so its messages are handled on the main thread and
     * can touch views. The what codes are all different, so only one branch runs per message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Reply to a submit that had no warehouse number: store the number, then run the same
            // checks as the submit button before opening confirmation.
            if(msg.what == SUBMIT_SUCCESS){
                progress.stopProgressDialog();
                // Replies are decoded with SendUtil.receive and parsed as JSON, where status 0
                // means success and data holds the payload.
                String decode = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject Jobject = new JSONObject(decode);
                    int status = Jobject.getInt("status");
                    if (status == 0) {
                        recoveryNo=Jobject.getString("data");
                        if(ObjectUtil.isBlank(recoveryNo)){
                            Toast.makeText(RuKuActivity.this,"未获取到出库单号",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(mList.size() == 0){
                            Toast.makeText(RuKuActivity.this,"请先扫码称重",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        boolean weighed = true;
                        for (Map<String,Object> item : mList) {
                            if ("未称重".equals(item.get("weight"))) {
                                weighed = false;
                            }
                        }
                        if (!weighed) {
                            Toast.makeText(RuKuActivity.this,"请称重完成后重试",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mIntent =new Intent(RuKuActivity.this, CHuRuKuConfirmActivity.class);
                        ArrayBeanUtil mArrayBeanUtil = new ArrayBeanUtil();
                        mArrayBeanUtil.setmList(mList);
                        mIntent.putExtra("list", mArrayBeanUtil);
                        mIntent.putExtra("keshi", office_name);
                        mIntent.putExtra("keshi_id", office_id);
                        mIntent.putExtra("type", types);
                        mIntent.putExtra("souce", "ruku");
                        mIntent.putExtra("recoveryNo", recoveryNo);
                        BigDecimal v = new BigDecimal(mWeight);

                        mIntent.putExtra("totalWeight", ObjectUtil.formatMoney(v));
                        mIntent.putExtra("allNumber", totleNumber + "");
                        startActivityForResult(mIntent, CONFIRM_CODE);
                    } else {
                        Toast.makeText(RuKuActivity.this,"未获取到出库单号",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(RuKuActivity.this,"未获取到出库单号",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            // Reply to the start-up or post-confirmation request: it only stores the number, or
            // shows a toast if it is missing or the status is non-zero.
            if(msg.what == ONCREATE_SUCCESS){
                progress.stopProgressDialog();
                String decode = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject Jobject = new JSONObject(decode);
                    int status = Jobject.getInt("status");
                    if (status == 0) {
                        recoveryNo=Jobject.getString("data");
                        if(ObjectUtil.isBlank(recoveryNo)){
                            Toast.makeText(RuKuActivity.this,"未获取到出库单号",Toast.LENGTH_SHORT).show();
                            return;
                        }

                    } else {
                        Toast.makeText(RuKuActivity.this,"未获取到出库单号",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(RuKuActivity.this,"未获取到出库单号",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            // Scan-lookup failures; the request-number failures below are shown the same way.
            if (msg.what == SEND_HTTP_ERROR) {

                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), msg.obj + "",Toast.LENGTH_SHORT).show();
            }
            if(msg.what == SEND_HTTP_ERROR_1){
                progress.stopProgressDialog();

                Toast.makeText(getApplicationContext(), msg.obj + "",Toast.LENGTH_SHORT).show();

            }

            // Lookup reply for one scanned code. It builds a row map, passes it through addList,
            // and rebuilds the summary fields from the whole list.
            if (msg.what == GET_DATA_SUCCESS) {
                /**
                 * 处理扫描二维码过来的结果
                 * **/
                progress.stopProgressDialog();

                String decode = SendUtil.receive(msg.obj.toString());

                try {
                    JSONObject Jobject = new JSONObject(decode);
                    int status = Jobject.getInt("status");
                    if(status == 0){

                        String data = Jobject.getString("data");
                        JSONObject json= new JSONObject(data);

                        Map<String,Object> rukuMap= new HashMap<>();
                        rukuMap.put("status",json.getString("status"));
                        rukuMap.put("remarks",json.getString("remarks"));
                        rukuMap.put("code_id",json.getString("code_id"));
                        rukuMap.put("code_num",json.getString("code_num"));
                        // code repeats code_num under a second key in the row.
                        rukuMap.put("code",json.getString("code_num"));

                        JSONArray mwDetail=json.getJSONArray("mwDetail");

                        List<Map<String,Object>> mwDetailsList= new ArrayList<>();
                        // Record which frequency values appear in the bag's detail history;
                        // addList uses them to decide acceptance.
                        boolean is1 = false;
                        boolean is2 = false;
                        boolean is3 = false;

                        for (int i=0;i<mwDetail.length();i++){

                            JSONObject mwDetailObj= mwDetail.getJSONObject(i);
                            Map<String,Object> rukuMapDetail= new HashMap<>();
                            rukuMapDetail.put("num",mwDetailObj.getString("num"));
                            rukuMapDetail.put("frequency",mwDetailObj.getString("frequency"));
                            if ("3".equals(mwDetailObj.getString("frequency"))){
                                is3=true;
                            }
                            if ("2".equals(mwDetailObj.getString("frequency"))){
                                is2=true;
                            }
                            if ("1".equals(mwDetailObj.getString("frequency"))){
                                is1=true;
                            }
                            rukuMapDetail.put("weight",mwDetailObj.getString("weight"));
                            rukuMapDetail.put("alarmConfirmStatus",mwDetailObj.getString("alarmConfirmStatus"));
                            rukuMapDetail.put("signPeoTwo",mwDetailObj.getString("signPeoTwo"));
                            rukuMapDetail.put("imgUrl",mwDetailObj.getString("imgUrl"));
                            rukuMapDetail.put("isLose",mwDetailObj.getString("isLose"));
                            rukuMapDetail.put("isWorn",mwDetailObj.getString("isWorn"));
                            rukuMapDetail.put("weightTime",mwDetailObj.getString("weightTime"));
                            rukuMapDetail.put("alarmCategory",mwDetailObj.getString("alarmCategory"));
                            mwDetailsList.add(rukuMapDetail);
                        }

                        rukuMap.put("mwDetail",mwDetailsList);
                        // Every accepted row starts unweighed, whatever weights its detail history
                        // holds.
                        rukuMap.put("weight","未称重");
                        rukuMap.put("office.id",json.getString("office_id"));
                        rukuMap.put("updateDate",json.getString("update_date"));
                        rukuMap.put("id",json.getString("id"));
                        rukuMap.put("type",json.getString("type"));
                        rukuMap.put("officeName",json.getString("office_name"));
                        rukuMap.put("createBy.id",json.getString("create_by"));
                        rukuMap.put("createDate",json.getString("create_date"));
                        rukuMap.put("delFlag",json.getString("del_flag"));
                        // New rows take the current select-all state, so after "全选" they arrive
                        // selected.
                        rukuMap.put("isSelector",isAll);
                        rukuMap.put("weightTime",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

                        String lose_status=json.getString("lose_status");
                        // Only lose_status "0" counts as not lost; any other value makes addList
                        // reject the bag.
                        Boolean is = lose_status.equals("0");

                        addList(is3,is2,is1,is,rukuMap);

                        // The office, id, code and type summaries are rebuilt from every row, not
                        // just the new one.
                        StringBuilder stringBuilder = new StringBuilder();
                        StringBuilder keshiID = new StringBuilder();
                        StringBuilder codenum = new StringBuilder();

                        StringBuilder type1 = new StringBuilder();
                        types = "";
                        for(int i = 0 , j = mList.size() ; i<j ; i++){

                            // Wrapping both sides in commas avoids partial matches. For example,
                            // with type1 "12," and a type of "2", the test ",12," contains ",2,"
                            // is false, so "2" is added.
                            if(!(","+type1).contains(","+mList.get(i).get("type")+",")){
                                type1.append(mList.get(i).get("type")).append(",");
                                for (RubbishType.Type type2 : RubbishType.Type.values()) {
                                    // The type must parse as an integer here. A parse failure
                                    // throws NumberFormatException, which the JSONException catch
                                    // does not handle.
                                    if(type2.typeID == Integer.parseInt(""+mList.get(i).get("type"))){
                                        types += type2.name;
                                        types += ",";
                                    }
                                }
                            }

                            if(!(","+stringBuilder).contains(","+mList.get(i).get("officeName")+",")){
                                stringBuilder.append(mList.get(i).get("officeName")).append(",");
                                keshiID.append(mList.get(i).get("office.id")).append(",");

                            }
                            codenum.append(mList.get(i).get("code_num")).append(",");
                        }

                        // Drops the trailing comma. For example, "A,B," becomes "A,B".
                        if(types != null && types.length() > 0){
                            types = types.substring(0,types.length() - 1);
                        }

                        // With at least one office, the trailing comma is trimmed from the names,
                        // ids and codes; for example, "Ward1," becomes "Ward1". An empty list
                        // leaves all three empty.
                        if(!ObjectUtil.isBlank(stringBuilder.toString()) && stringBuilder.toString().length() > 1){
                            office_name = stringBuilder.substring(0, stringBuilder.length() - 1);
                            office_id = keshiID.substring(0, keshiID.length() - 1);
                            tv_keshi.setText(office_name);
                            tv_no.setText(codenum.substring(0,codenum.length() - 1));
                        }else{
                            office_name = stringBuilder.toString();
                            office_id = keshiID.toString();
                            tv_keshi.setText(stringBuilder.toString());
                            tv_no.setText(codenum.toString());
                        }

                        // The count is taken from the list after addList, so rejected scans do not
                        // change it.
                        totleNumber = mList.size();

                        all_number.setText(""+totleNumber);

                        mAdapter.setList(mList);

                        mAdapter.notifyDataSetChanged();

                        // The list grows with each scan, so its height is recomputed to show every
                        // row.
                        setHeight(mAdapter);
                    }else{
                        // A non-zero status shows the server's msg; the user-verification-failure
                        // message also opens the login screen.
                        Toast.makeText(getApplicationContext(), Jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if("用户信息验证失败".equals(Jobject.getString("msg"))){
                            Intent mIntent1= new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(mIntent1);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Comma-joined type names of all rows, built in the scan branch and sent to the weighing and
     * confirmation screens.
     */
    private String types;

    /**
     * Checks a scanned bag before listing it. A repeated code_num, a frequency-3 entry, a missing
     * qualifying entry and a lost bag each give a toast; only a bag that passes every check is
     * inserted at index 0.
     */
    private void addList(boolean is3, boolean is2, boolean is1, boolean is, Map<String, Object> rukuMap) {

        boolean is_repeat = false;
        for (int i =0 ; i < mList.size(); i++){
            // Codes are compared as strings; any earlier row with the same code_num marks the scan
            // as a repeat.
            if((""+rukuMap.get("code_num")).equals(mList.get(i).get("code_num"))){
                is_repeat = true;
            }
        }
        if(is_repeat){
            Toast.makeText(RuKuActivity.this,"重复单号，此带已扫过",Toast.LENGTH_SHORT).show();
        }else {
            if(is3){
                Toast.makeText(RuKuActivity.this,"此件已入库",Toast.LENGTH_SHORT).show();
            }else {
                String recoveryState = MyApplication.mSettings.getString("recovery_state","");

                // A frequency-2 entry qualifies. A frequency-1 entry qualifies only when the
                // recovery_state setting equals this fixed value.
                if(is2|| ("456fba3585d84c5b91214bbbc231b910".equals(recoveryState) && is1)){
                    if(is){
                        mList.add(0,rukuMap);
                    }else {
                        Toast.makeText(RuKuActivity.this,"此医废已经丢失，无法进行入库操作",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(RuKuActivity.this,"请先走回收/暂存点流程",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**回调*/
    @Override
    @SuppressLint("SetTextI18n")
    protected void onActivityResult( int requestCode,  int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a confirmed submission, a new warehouse number is requested and every total, row
        // and header field is cleared for the next batch.
        if (requestCode == CONFIRM_CODE && resultCode == CONFIRM_CODE) {
            sub_type=ONCRETA;
            //重新获取新的出库单
            submitByHTTP(sub_type);
                mWeight = 0;
                all_weight.setText(""+mWeight);

                all_number.setText("0");
                totleNumber = 0;

                mList.clear();
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                tv_keshi.setText("");
                setHeight(mAdapter);

                tv_no.setText("");
        }

        // Weighing result: weight is a parseable total in batch mode, or the row's weight text in
        // single mode.
        if (requestCode == WEIGHT_CODE && resultCode == WEIGHT_CODE) {

            String weight = data.getStringExtra("weight");

            String number = data.getStringExtra("number");


            if(isMore){
                // The returned batch total is added to the running total rather than replacing it,
                // so earlier batches stay counted.
                double allweight = Double.parseDouble(weight);

                mWeight +=allweight;

                // Counts the selected rows to split the batch weight evenly among them.
                int size = 0;
                for(int i =0 ; i < mList.size() ; i++ ){
                    if((boolean) mList.get(i).get("isSelector")){
                        size += 1;
                    }
                }

                for(int i =0 ; i < mList.size() ; i++ ){
                    if((boolean) mList.get(i).get("isSelector")){
                        try {
                            // Each weighed row is deselected, so the next batch starts with
                            // nothing selected.
                            mList.get(i).put("isSelector", false);

                            double w ;

                            List<Map<String, Object>> detailMapList = (List<Map<String, Object>>) mList.get(i).get("mwDetail");

                            if (detailMapList.size()>0){

                                double ww = 0;

                                // After this loop ww holds the last positive weight in the bag's
                                // detail history; entries that are not numbers are skipped.
                                for (int m = 0; m < detailMapList.size(); m++) {
                                    try {
                                        double dou = Double.parseDouble("" + detailMapList.get(m).get("weight"));
                                        if(dou > 0){
                                            ww = Double.parseDouble("" + detailMapList.get(m).get("weight"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // A positive recorded weight is kept; otherwise the row gets an
                                // equal share. For example, 6.0 over 3 selected rows gives 2.0
                                // each.
                                if(ww != 0){
                                    mList.get(i).put("weight", ObjectUtil.formatMoney(new BigDecimal(ww)));
                                }else {
                                    w = allweight / size;

                                    mList.get(i).put("weight", ObjectUtil.formatMoney(new BigDecimal(w)));
                                }
                                // The row's number is taken from the num of its last detail entry,
                                // and only when the detail list is non-empty.
                                mList.get(i).put("number", detailMapList.get(detailMapList.size()-1).get("num")+"");
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                BigDecimal v2 = new BigDecimal(mWeight);

                all_weight.setText(ObjectUtil.formatMoney(v2));

            }else {
                // Single mode writes the returned weight and number into the row tapped last, then
                // clears its selection.
                mList.get(position).put("weight", weight);
                mList.get(position).put("number", number);
                mList.get(position).put("isSelector", false);

                // The total is recomputed from every row. Rows still "未称重" fail to parse and are
                // skipped by the catch, so they add nothing.
                mWeight = 0;
                for (int i = 0; i < mList.size(); i++) {
                    String singleWeight = "" + mList.get(i).get("weight");

                    try {
                        double w = Double.parseDouble(singleWeight);

                        mWeight += w;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                BigDecimal v = new BigDecimal(mWeight);

                all_weight.setText(ObjectUtil.formatMoney(v));
            }

            mAdapter.setList(mList);

            mAdapter.notifyDataSetChanged();

            setHeight(mAdapter);

        }

        // Camera scan result: the decoded content goes through the same lookup as broadcast scans.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getExtras().getString(com.yzq.zxinglibrary.common.Constant.CODED_CONTENT);

                sendHttpGetKeShi(content);
            }
        }
    }

    /**
     * Shows the progress dialog and posts the token and the encoded JSON {"id": code} to
     * communal/getMwInfo. The reply reaches the Handler as GET_DATA_SUCCESS, or as SEND_HTTP_ERROR
     * on failure or a non-2xx status.
     */
    private void sendHttpGetKeShi(String data) {
        progress.startProgressDialog();

        Map<String,String> map= new HashMap<>();
        map.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN,"无")));
        JSONObject Jobject= new JSONObject();
        try {
            // The JSON body carries the scanned code under id and is passed through SendUtil.send,
            // like the token.
            Jobject.put("id",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data",SendUtil.send(Jobject.toString()));
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "communal/getMwInfo", map, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:"+call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = "请求网络错误，请重试！";
                handler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read once here as a string and handed to the Handler as the
                    // message object.
                    String result = response.body().string();
                    Message msg = new Message();
                    msg.what = GET_DATA_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "请求网络错误，请重试！";

                    Log.d("response",response.body().toString());
                    response.close();

                    handler.sendMessage(msg);

                }
            }
        });
    }

    /**
     * Handler message codes; each differs from the others and from ONCREATE_SUCCESS, so every
     * message matches exactly one branch.
     */
    private final int SEND_HTTP_ERROR = 41;

    private final int GET_DATA_SUCCESS = 42;

    private final int SUBMIT_SUCCESS = 43;

    private final int SEND_HTTP_ERROR_1 = 46;//查询获取出库单号失败
}
