/*
 * Builds a list of scanned items, one row per code, and keeps a summary header above the list. A
 * code comes from the camera screen or from a scanner broadcast. Each code is sent to
 * communal/getMwInfo, and the handler turns the reply into a row map in mList. After each reply
 * the handler rebuilds the office names, codes, type names, total weight and row count from the
 * whole list. Tapping an unweighed row opens the weighing screen. When it returns, the same code
 * is fetched again with isBack set, so the reply replaces that row instead of being reported as a
 * duplicate.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.zanCun;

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
import alrino.org.earhospital.activity.Main.catch9.yiFei.huiShou.MoreHuiShouAdapter;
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

public class MoreZanCunActivity extends AppCompatActivity {
    private Intent mIntent;

    /**
     * Request code for the camera scan screen; its result carries the scanned text in the
     * "codedContent" extra.
     */
    private static final int REQUEST_CODE_SCAN = 15;
    private ZxingConfig config;
    private RelativeLayout re_1;
    private MoreHuiShouAdapter mAdapter;
    private ListView listView;
    protected ArrayList<Map<String, Object>> mList;
    private CustomProgressDialog progress;
    private static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    private static final String DATA = "data";
    private IScanInterface scanInterface;
    /**
     * Used both as the request code for the weighing screen and as the result code it must return
     * before the row is refreshed.
     */
    private final int WEIGHT_CODE = 12;
    /**
     * Message code for a successful HTTP reply; msg.obj holds the raw response body.
     */
    private int GET_DATA_SUCCESS = 11;
    /**
     * Message code for a network or HTTP failure; msg.obj holds the text to show in a toast.
     */
    private int SEND_HTTP_ERROR = 13;
    private TextView tv_keshi;
    private TextView tv_no;
    private TextView all_weight;
    private TextView all_number;
    /**
     * Index of the row last tapped, read back when the weighing screen returns. It is static, so
     * every instance of this activity shares one value.
     */
    private static  int position;
    /**
     * True when the next reply is a refresh of a row that was just weighed. False for a fresh
     * scan, where a matching code_id only raises a duplicate toast.
     */
    private boolean isBack;
    private ArrayList<String>  listKeShi = new ArrayList<>();
    /**
     * Holds the 、-joined code_num of the first row seen for each office, not an office id, and is
     * sent as "keshi_id".
     */
    private String office_id;
    private String office_name;
    /**
     * Sum of the weights of all details with frequency "2" across every row; rebuilt from scratch
     * on each reply.
     */
    private double allWeight;
    private final int CONFIRM_CODE = 0x211;
    /**
     * Comma-joined names of the distinct rubbish types in the list, rebuilt on each reply.
     */
    private String types;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_zan_cun);
        // The dialog must exist before any request, since sendHttpGetKeShi starts it and the
        // handler stops it.
        progress = CustomProgressDialog.createDialog(this);
        config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放扫描声音 默认为true
        config.setShake(true);//是否震动  默认为true
        config.setDecodeBarCode(true);//是否扫描条形码 默认为true
        config.setReactColor(R.color.blue_color);//设置扫描框四个角的颜色 默认为白色
        config.setFrameLineColor(R.color.white_color);//设置扫描框边框颜色 默认无色
        config.setFullScreenScan(false);//是否全屏扫描  默认为true  设为false则只会在扫描框中扫描
        config.setShowFlashLight(true);
        config.setShowAlbum(true);
        config.setShowbottomLayout(false);
        // Registered here and unregistered in onDestroy; both must stay paired, or the receiver
        // leaks or unregistering throws.
        registerReceiver();
        initUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DATA_CODE_RECEIVED);
        registerReceiver(receiver, filter);
    }

    private void initUI() {
        tv_no = (TextView) findViewById(R.id.tv_no);
        tv_keshi = (TextView) findViewById(R.id.tv_keshi);
        listView = (ListView) findViewById(R.id.listView);
        all_weight = (TextView) findViewById(R.id.all_weight);
        all_number = (TextView) findViewById(R.id.all_number);
        re_1 = (RelativeLayout) findViewById(R.id.re_1);
        mList = new ArrayList<>();
        // The header stays hidden until the list has at least one row.
        re_1.setVisibility(View.GONE);
        mAdapter = new MoreHuiShouAdapter(this, mList);
        listView.setAdapter(mAdapter);
        setHeight(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved for onActivityResult, which refreshes the row at this index after
                // weighing.
                MoreZanCunActivity.position = position;
                String num = (String) mList.get(position).get("code_num");
                String weight = (String) mList.get(position).get("weight");
                String office = (String) mList.get(position).get("officeName");
                String typeID = (String) mList.get(position).get("type");
                // Only unweighed rows can be opened. A row's "weight" keeps this marker unless one
                // of its details had frequency "2".
                if(!"未称重".equals(weight)){
                    Toast.makeText(MoreZanCunActivity.this,"此件已称重！",Toast.LENGTH_SHORT).show();
                    return;
                }
                mIntent = new Intent(MoreZanCunActivity.this, YiFeiZanWeightActivity.class);
                mIntent.putExtra("timeno", num);
                try {
                    // Maps the numeric type to its RubbishType name. If the type is not numeric,
                    // parseInt throws and "其他" is sent. A numeric type with no matching entry
                    // sends no "types" extra.
                    for(RubbishType.Type type: RubbishType.Type.values()){
                        if(type.typeID == Integer.parseInt(typeID)){
                            mIntent.putExtra("types", type.name);
                            break;
                        }
                    }
                }catch (Exception e){e.printStackTrace();
                    mIntent.putExtra("types", "其他");
                }
                // The row map is wrapped in ArrayBeanUtil so the whole row can travel as an intent
                // extra.
                ArrayBeanUtil util = new ArrayBeanUtil();
                util.setmMap(mList.get(position));
                mIntent.putExtra("map", util);
                mIntent.putExtra("isMore",false);
                mIntent.putExtra("keshi",office);
                mIntent.putExtra("keshi_id",office_id);
                startActivityForResult(mIntent, WEIGHT_CODE);
            }
        });
    }

    //按所有条目的高度之和设置列表高度
    public void setHeight(BaseAdapter listAdapter) {
        // Measures every row with an unspecified size and sets the list's height to the sum, so
        // the list never scrolls on its own. For example, three rows of 60px give a height of
        // 180px. It must be called again after each change to mList, and the list's parent must
        // accept LinearLayout.LayoutParams.
        int totalHeight = 0;
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(listView.getLayoutParams());
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = totalHeight;
        listView.setLayoutParams(layoutParams);
    }

    public void onClick(View view) {
        // Handles taps by view id. Both tv_no and tv_keshi start the same camera scan.
        switch (view.getId()) {
            case R.id.imgBack: {
                finish();
            }
            break;
            case R.id.tv_daiban://待办
            {

                mIntent = new Intent(MoreZanCunActivity.this, DaiBanActivity.class);
                startActivityForResult(mIntent,CONFIRM_CODE);

            }
            break;
            case R.id.tv_no: {
                mIntent = new Intent(getApplicationContext(), CaptureActivity.class);
                mIntent.putExtra("zxingConfig", config);
                mIntent.putExtra("toZxingID","空");
                startActivityForResult(mIntent, REQUEST_CODE_SCAN);
            }
            break;
            case R.id.tv_keshi: {
                mIntent = new Intent(getApplicationContext(), CaptureActivity.class);
                mIntent.putExtra("zxingConfig", config);
                mIntent.putExtra("toZxingID","空");
                startActivityForResult(mIntent, REQUEST_CODE_SCAN);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs whatever result code the screen returns; it drops every row that is already weighed
        // and rebuilds the header.
        if (requestCode == CONFIRM_CODE) {
            // After a removal the next row shifts into index i, so i-- makes the loop check that
            // index again. For example, with rows [weighed, weighed, unweighed], both weighed rows
            // are removed and only the unweighed one is left.
            for (int i = 0; i < mList.size(); i++) {
                if (!"未称重".equals(mList.get(i).get("weight"))) {
                    mList.remove(i);
                    i--;
                }
            }
            StringBuilder strKeShi = new StringBuilder();
            StringBuilder strCode = new StringBuilder();
            for (int i = 0; i < mList.size(); i++) {
                // Wrapping both sides in 、 makes the check match whole names only. With strKeShi
                // "AB、", a check for "B" looks for "、B、" in "、AB、", finds none, and appends B.
                if (!("、" + strKeShi).contains("、" + mList.get(i).get("officeName") + "、")) {
                    strKeShi.append(mList.get(i).get("officeName")).append("、");
                    strCode.append(mList.get(i).get("code_num")).append("、");
                }
            }
            // Drops the trailing 、. An empty list leaves both fields empty.
            office_name = strKeShi.length() > 0 ? strKeShi.substring(0, strKeShi.length() - 1) : "";
            office_id = strCode.length() > 0 ? strCode.substring(0, strCode.length() - 1) : "";
            tv_keshi.setText(office_name);
            tv_no.setText(office_id);
            // Rows left are all unweighed, so they carry no weight.
            allWeight = 0;
            all_weight.setText(allWeight + "");
            all_number.setText(mList.size() + "");
            mAdapter.notifyDataSetChanged();
            setHeight(mAdapter);
            re_1.setVisibility(mList.size() == 0 ? View.GONE : View.VISIBLE);
        }
        // Both codes must match, so backing out of the weighing screen does not trigger a refresh.
        if (requestCode == WEIGHT_CODE && resultCode == WEIGHT_CODE) {
            isBack = true;
            // The reply arrives later in the handler. Because isBack is set, the row with the same
            // code_id is replaced in place.
            sendHttpGetKeShi(""+mList.get(position).get("code_num"));
        }
        // Visibility is set here from the list as it was before this scan, and again once the
        // response has updated the list.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                // The camera screen returns the decoded text under "codedContent".
                String content = bundle.getString("codedContent");
                isBack = false;
                sendHttpGetKeShi(content);
                if (mList.size() == 0) {
                    re_1.setVisibility(View.GONE);
                } else {
                    re_1.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Hardware scanner results arrive as a broadcast with the code in the "data" extra. Null or
     * empty codes are ignored. isBack is cleared so the scan is treated as a new scan.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra(DATA);
            if (code != null && !code.isEmpty()) {
                isBack = false;
                sendHttpGetKeShi(code);
            }
        }
    };

    /**
     * Starts a scan as soon as the scanner service connects, and stops it and clears the interface
     * when the service drops.
     */
    private ServiceConnection conn = new ServiceConnection() {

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
    };

    //处理后台返回的数据
    @SuppressLint("HandlerLeak")
    private  Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == GET_DATA_SUCCESS) {
                progress.stopProgressDialog();
                // SendUtil.receive undoes the wrapping that SendUtil.send applies to outgoing
                // fields.
                String result = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObjec = new JSONObject(result);
                    // A status of 0 means success. Any other value shows the server's msg, and one
                    // specific msg sends the user to the login screen.
                    if (jsonObjec.getInt("status") == 0) {
                        //新建的Map对象用来接收从json对象解析出的数据
                        String data = jsonObjec.getString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        Map<String, Object> newMap = new HashMap<String, Object>();
                        newMap.put("status", jsonObject1.getString("status"));
                        newMap.put("remarks", jsonObject1.getString("remarks"));//备注
                        newMap.put("code_num", jsonObject1.getString("code_num"));
                        // code_num is stored under both "code_num" and "code" so either key can be
                        // read.
                        newMap.put("code", jsonObject1.getString("code_num"));//单号
                        newMap.put("code_id", jsonObject1.getString("code_id"));
                        newMap.put("type", jsonObject1.getString("type"));
                        newMap.put("office.id", jsonObject1.getString("office_id"));
                        newMap.put("updateDate", jsonObject1.getString("update_date"));
                        newMap.put("id", jsonObject1.getString("id"));
                        newMap.put("officeName", jsonObject1.getString("office_name"));
                        newMap.put("createBy.id", jsonObject1.getString("create_by"));
                        newMap.put("createDate", jsonObject1.getString("create_date"));
                        newMap.put("delFlag", jsonObject1.getString("del_flag"));
                        JSONArray jsonArray = jsonObject1.getJSONArray("mwDetail");
                        //新建List集合用来接收从json对象解析出的数据
                        List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
                        //将json数组中的数据转换为Map数据
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Map<String, Object> newMap1 = new HashMap<String, Object>();
                            newMap1.put("num", jsonObject.getString("num"));
                            newMap1.put("weight", jsonObject.getString("weight"));
                            newMap1.put("signPeoTwo", jsonObject.getString("signPeoTwo"));
                            newMap1.put("frequency", jsonObject.getString("frequency"));
                            newMap1.put("imgUrl", jsonObject.getString("imgUrl"));
                            newMap1.put("isLose", jsonObject.getString("isLose"));
                            newMap1.put("isWorn", jsonObject.getString("isWorn"));
                            newMap1.put("weightTime",jsonObject.getString("weightTime"));
                            // A detail with frequency "2" gives the row its weight. If several do,
                            // the last one wins.
                            if("2".equals(jsonObject.getString("frequency"))){
                                newMap.put("weight",jsonObject.getString("weight"));
                            }
                            newList.add(newMap1);
                        }
                        newMap.put("mwDetail", newList);
                        //未称重
                        if(!newMap.containsKey("weight")) newMap.put("weight","未称重");
                        // weightTime is always the phone's current time, not a value from the
                        // server.
                        newMap.put("weightTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        boolean flag = false;
                        int index = -1;
                        // Finds the row with the same code_id; if several match, the last index is
                        // kept.
                        for(int i =0;i < mList.size(); i++){
                            String str = "" + newMap.get("code_id");
                            if(str.equals(mList.get(i).get("code_id")+"")){
                                flag = true;
                                index = i;
                            }
                        }
                        if (flag)//重复
                        {
                            // A fresh scan of a listed code only warns. A refresh after weighing
                            // swaps in the new map at the same index.
                            if(!isBack)
                            Toast.makeText(MoreZanCunActivity.this, "重复单号，此带已扫过", Toast.LENGTH_SHORT).show();
                            else mList.set(index,newMap);
                        } else {
                            // Set to 0 if any detail has frequency "3" or "4". Such items are
                            // refused; all others go to index 0, so the newest scan shows first.
                            int a = 1;
                                for(int i = 0;i < newList.size(); i++){
                                    if("3".equals(newList.get(i).get("frequency")) || "4".equals(newList.get(i).get("frequency"))) a =0;
                                }
                                if(a != 0)
                                mList.add(0,newMap);
                                else Toast.makeText(MoreZanCunActivity.this,"此件已处理",Toast.LENGTH_SHORT).show();

                        }

                        //表头的信息 科室 专根 种类 重量
                        StringBuilder strKeShi = new StringBuilder();
                        StringBuilder strCode = new StringBuilder();
                        StringBuilder strType = new StringBuilder();
                        // Every summary value is rebuilt from the whole list, so replaced or
                        // removed rows never leave stale totals.
                        types = "";
                        allWeight = 0;
                        for(int i = 0; i < mList.size(); i++){
                            // Each distinct type is named once, using the same 、-wrapped
                            // whole-token check as the office names.
                            if(!("、" + strType).contains("、" + mList.get(i).get("type") + "、")){
                                strType.append(mList.get(i).get("type"));
                                strType.append("、");
                                //将数字转变成相对应的中文
                                try {
                                for(RubbishType.Type type: RubbishType.Type.values()){
                                    // A non-numeric type throws NumberFormatException, which is
                                    // caught. The type is still recorded in strType, so it is
                                    // skipped from then on without a name.
                                    if(type.typeID  == Integer.parseInt(""+mList.get(i).get("type"))){
                                        types +=type.name;
                                        types +=",";
                                    }
                                }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            if(!("、" + strKeShi).contains("、" + mList.get(i).get("officeName") + "、")){
                                strKeShi.append(mList.get(i).get("officeName"));
                                strKeShi.append("、");
                                strCode.append(mList.get(i).get("code_num"));
                                strCode.append("、");
                            }
                            // Adds up every frequency "2" detail weight in every row. For example,
                            // rows with weights "1.5" and "2.0" give 3.5.
                            List<Map<String,Object>> listM = (List<Map<String, Object>>) mList.get(i).get("mwDetail");
                            for(int j = 0; j < listM.size(); j++)
                                if("2".equals(""+listM.get(j).get("frequency")))
                                    allWeight += Double.parseDouble(listM.get(j).get("weight")+"");

                        }
                        //科室、种类需要截取以逗号结尾的字符.
                        if(types != null && types.length() > 0) {
                            // Removes the trailing comma left by the loop above.
                            types = types.substring(0, types.length() - 1);
                            types.replaceAll("null", "");
                        }
                        all_weight.setText(allWeight + "");
                        all_number.setText(mList.size() + "");
                        // Trims the trailing 、 only when there is text; an empty list leaves both
                        // header fields empty.
                        if(!ObjectUtil.isBlank(strKeShi.toString()) && strKeShi.toString().length() > 1) {
                            office_name = strKeShi.substring(0, strKeShi.length() - 1);
                            office_id = strCode.substring(0, strCode.length() - 1);
                            tv_keshi.setText(office_name);
                            tv_no.setText(office_id);
                        }else {
                            office_name = strKeShi.toString();
                            tv_keshi.setText(strKeShi.toString());
                            office_id = strCode.toString();
                            tv_no.setText(strCode.toString());
                        }
                        //值添加到集合
                        mAdapter.setList(mList);
                        //通知适配器值改变
                        mAdapter.notifyDataSetChanged();
                        // Re-measures after the rows change so the list's height matches its
                        // content.
                        setHeight(mAdapter);
                        re_1.setVisibility(mList.size() == 0 ? View.GONE : View.VISIBLE);


                    } else {
                        Toast.makeText(getApplicationContext(), jsonObjec.getString("msg"), Toast.LENGTH_SHORT).show();
                        // This specific failure message also opens the login screen, after the
                        // toast has been shown.
                        if("用户信息验证失败".equals(jsonObjec.getString("msg"))){
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any missing key or malformed JSON in the reply ends up here. The list and
                    // the header keep their earlier values.
                    Toast.makeText(getApplicationContext(), "数据解析失败，请重试！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    //发送获取科室编码内容的http请求
    private  void sendHttpGetKeShi(String zhuangGen) {
        // Stopped by the handler on both success and error messages.
        progress.startProgressDialog();
        String data = null;
        Map<String, String> map = new HashMap<>();
        // The saved token, or "无" if none is stored, goes to the server in wrapped form.
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        String tok = SendUtil.send(token);//token加密
        map.put("token", tok);
        JSONObject obj = new JSONObject();
        try {
            // The scanned or refreshed code is sent as "id".
            obj.put("id", zhuangGen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data = obj.toString();//data的json数据
        String sendData = SendUtil.send(data);//data加密
        map.put("data", sendData);//将加密的data添加至map对象中
        String url = "communal/getMwInfo";//请求地址
        // The endpoint path is appended to the base URL from Common.
        String ipH = new Common().getRequstUrl() + "" + url;//ip请求地址
        // The callbacks do no UI work; they pass results to the handler as messages.
        OkHttp3Utils.doSynPost(ipH, map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = "请求网络错误，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply shows the same toast as a network failure.
                if (response.isSuccessful()) {
                    // The body can only be read once, so it is read here and the string is passed
                    // on.
                    String result = response.body().string();
                    Message msg = new Message();
                    msg.what = GET_DATA_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(msg);
                }
            }
        });

    }
}
