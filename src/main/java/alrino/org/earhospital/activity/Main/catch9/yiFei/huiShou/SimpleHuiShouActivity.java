/*
 * Collects scanned medical-waste bags into a list, then hands them to a confirmation screen.
 * Barcodes arrive from a scanner broadcast or from the ZXing camera screen. Each one is posted to
 * the MarkInfo endpoint, and the JSON reply is parsed on the Handler into a row in mList. onCreate
 * separately fetches the waste-type options into list. OnItemClicked lets the user pick a type for
 * a row. btn_smt passes mList to ConfirmActivity. A CONFIRM_CODE result clears everything for the
 * next batch. All network callbacks report through Message codes on handler, so list, label and
 * adapter updates happen only in handleMessage.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.huiShou;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sunmi.scanner.IScanInterface;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import alrino.org.earhospital.R;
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
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's item-click callback so that tapping a row opens the waste-type chooser
 * for that row.
 */
public class SimpleHuiShouActivity extends AppCompatActivity implements SimpleHuiShouAdapter.IOnItemClick {

    private ListView listView;
    /**
     * Scanned rows, newest first. The same reference is given to the adapter and serialized into
     * ConfirmActivity's extras.
     */
    protected ArrayList<Map<String, Object>> mList;
    /**
     * Camera-scanner settings built in onCreate and passed with each CaptureActivity launch.
     */
    private ZxingConfig config;

    private IScanInterface scanInterface;
    private Intent mIntent;
    /**
     * Request code for the camera scan. Its result is matched against RESULT_OK.
     */
    private final int REQUEST_CODE_SCAN = 15;
    /**
     * Used both as the request code and as the result code ConfirmActivity must return for the
     * batch to be cleared.
     */
    private final int CONFIRM_CODE = 112;
    private TextView tv_keshi, tv_no;
    /**
     * Extra key under which the scanner broadcast carries the decoded barcode text.
     */
    private static final String DATA = "data";
    private CustomProgressDialog progress;
    /**
     * Broadcast action the receiver is registered for in registerReceiver().
     */
    private static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    private SimpleHuiShouAdapter mAdapter;
    /**
     * Failure code for the waste-type request, kept apart from SEND_HTTP_ERROR used by the barcode
     * lookup. Both only dismiss the progress dialog and toast msg.obj.
     */
    private final int SEND_HTTP_INIT_ERROR = 2523;
    /**
     * Waste-type options from MwTypeList, each with name, value and isSelector keys. OnItemClicked
     * shows them in its dialog.
     */
    private ArrayList<Map<String, Object>> list = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SEND_HTTP_INIT_ERROR) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == GET_DATA_SUCCESS) {
                progress.stopProgressDialog();
                // The raw body goes through SendUtil.receive before being parsed as JSON, matching
                // SendUtil.send on the request side.
                String result = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any non-zero status aborts with the server's msg. This particular msg text
                    // also opens the login screen.
                    if (jsonObject.getInt("status") != 0) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                        return;
                    }
                    // The data field is read as a string and parsed again, so a nested object or a
                    // JSON-encoded string both work.
                    String data = jsonObject.getString("data");
                    JSONObject dataObj = new JSONObject(data);
                    Map<String, Object> map = new HashMap<>();
                    map.put("isPrint", dataObj.getString("isPrint"));
                    map.put("status", dataObj.getString("status"));
                    map.put("remarks", dataObj.getString("remarks"));
                    map.put("code", dataObj.getString("code"));
                    // Labels briefly show this bag's office and code. They are overwritten below
                    // by the joined values for the whole list.
                    tv_keshi.setText(dataObj.getString("officeName"));
                    tv_no.setText(dataObj.getString("code"));
                    map.put("office.id", dataObj.getString("office.id"));
                    map.put("updateDate", dataObj.getString("updateDate"));
                    map.put("id", dataObj.getString("id"));
                    map.put("officeName", dataObj.getString("officeName"));
                    map.put("createBy.id", dataObj.getString("createBy.id"));
                    map.put("updateBy.id", dataObj.getString("updateBy.id"));
                    map.put("createDate", dataObj.getString("createDate"));
                    map.put("delFlag", dataObj.getString("delFlag"));
                    // The placeholder setType blocks submission in onClick until OnItemClicked
                    // replaces it with a chosen type name.
                    map.put("setType", "请选择");
                    // flag becomes true if the top-level frequency is "1" or any mwDetail entry
                    // has frequency "1". A true flag keeps the bag out of the list.
                    boolean flag = false;
                    if (dataObj.has("frequency")) {
                        flag = ("1".equals(dataObj.getString("frequency")));
                    }
                    if (dataObj.has("mwDetail")) {
                        JSONArray detailArr = dataObj.getJSONArray("mwDetail");
                        // This local list holds only the detail rows and goes out of scope at the
                        // end of the if block. The later mList references therefore mean the field
                        // again.
                        List<Map<String, Object>> mList = new ArrayList<>();
                        for (int j = 0; j < detailArr.length(); j++) {
                            JSONObject detailObj = detailArr.getJSONObject(j);
                            Map<String, Object> pMap = new HashMap<String, Object>();
                            pMap.put("num", detailObj.getString("num"));
                            pMap.put("weight", detailObj.getString("weight"));
                            pMap.put("signPeoTwo", detailObj.getString("signPeoTwo"));
                            pMap.put("frequency", detailObj.getString("frequency"));
                            if ("1".equals(detailObj.getString("frequency"))) {
                                flag = true;
                            }
                            pMap.put("imgUrl", detailObj.getString("imgUrl"));
                            pMap.put("isLose", detailObj.getString("isLose"));
                            pMap.put("isWorn", detailObj.getString("isWorn"));
                            pMap.put("weightTime", detailObj.getString("weightTime"));
                            mList.add(pMap);
                        }
                        map.put("mwDetail", mList);
                    }

                    // recoveryType comes from the recovery_type setting. With "1" the row only
                    // gets a weight label; otherwise it gets weight 0.0 and number 1.
                    if ("1".equals(recoveryType)) {
                        map.put("weight", "未称重");
                    } else {
                        map.put("weight", "0.0");
                        map.put("number", "1");
                    }
                    // Local-time timestamp of when the scan was accepted. It is stored on the row,
                    // not taken from the server.
                    String weightTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    map.put("weightTime", weightTime);
                    // Duplicate test compares this code with the code of every row already held.
                    // For example, scanning c1 twice leaves one c1 row.
                    boolean isRepeat = false;
                    for (int i = 0; i < mList.size(); i++) {
                        if ((map.get("code") + "").equals(mList.get(i).get("code"))) {
                            isRepeat = true;
                            break;
                        }
                    }
                    // A duplicate is reported before already-recovered. In both cases the row is
                    // skipped, but the labels and count below are still recomputed from the
                    // existing list.
                    if (isRepeat) {
                        Toast.makeText(SimpleHuiShouActivity.this, "重复单号，此带已扫过", Toast.LENGTH_SHORT).show();
                    } else if (flag) {
                        Toast.makeText(SimpleHuiShouActivity.this, "此件已回收", Toast.LENGTH_SHORT).show();
                    } else {
                        mList.add(0, map);
                    }
                    // sb and officeId collect each distinct office once, in first-seen order. code
                    // collects every row's code. Each value is followed by a comma.
                    StringBuilder sb = new StringBuilder();

                    StringBuilder officeId = new StringBuilder();
                    StringBuilder code = new StringBuilder();
                    List<String> offices = new ArrayList<>();
                    for (int i = 0; i < mList.size(); i++) {
                        String officeName = mList.get(i).get("officeName") + "";
                        if (!offices.contains(officeName)) {
                            offices.add(officeName);
                            sb.append(mList.get(i).get("officeName"));
                            sb.append(",");
                            officeId.append(mList.get(i).get("office.id"));
                            officeId.append(",");
                        }
                        code.append(mList.get(i).get("code"));
                        code.append(",");
                    }
                    // For an empty list, sb is "", so the labels and fields become empty.
                    // Otherwise the trailing comma is cut. Rows c2 and c1 from office X give "X"
                    // and "c2,c1".
                    if (ObjectUtil.isBlank(sb.toString()) || sb.toString().length() <= 1) {
                        office_name = sb.toString();
                        tv_keshi.setText(sb.toString());
                        office_id = officeId.toString();
                        tv_no.setText(code.toString());
                    } else {
                        office_name = sb.substring(0, sb.length() - 1);
                        tv_keshi.setText(office_name);
                        office_id = officeId.substring(0, officeId.length() - 1);
                        tv_no.setText(code.substring(0, code.length() - 1));
                    }

                    // The footer count follows the list size even when the scan was rejected.
                    all_number.setText(mList.size() + "");
                    mAdapter.setList(mList);
                    mAdapter.notifyDataSetChanged();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Reply to the MwTypeList request made by initData.
            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                String result = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 0) {
                        String data = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        // An empty array keeps any earlier options and only warns.
                        if (jsonArray.length() <= 0) {
                            Toast.makeText(SimpleHuiShouActivity.this, "没有医废类型数据", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Cleared only after a non-empty array arrives, so a repeated fetch
                        // replaces the options instead of appending.
                        list.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            JSONObject obj = jsonArray.getJSONObject(i);
                            map.put("name", obj.getString("label"));
                            map.put("value", obj.getString("value"));
                            // isSelector starts false for every option. Nothing in this class
                            // changes it.
                            map.put("isSelector", false);
                            list.add(map);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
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
    private TextView all_weight;
    private TextView all_number;
    /**
     * Message codes shared by the network callbacks and handleMessage. ERROR and GET_DATA_SUCCESS
     * come from sendHttpGetKeShi; SUCCESS comes from initData.
     */
    private int SEND_HTTP_ERROR = 41;
    private int SEND_HTTP_SUCCESS = 45;
    private int GET_DATA_SUCCESS = 42;
    /**
     * Receives decoded barcodes from the scanner broadcast and looks each one up like a camera
     * scan.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String data = intent.getStringExtra(DATA);
            // Null or empty payloads are ignored, so no request or progress dialog is started for
            // them.
            if (data != null && !data.isEmpty()) {
                sendHttpGetKeShi(data);
            }

        }
    };
    /**
     * When the scanner service is bound, a scan starts at once. On disconnect the scanner is
     * stopped and the interface dropped.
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
     * Read once in onCreate. It decides whether a new row gets a weight label or weight 0.0 with
     * number 1.
     */
    private String recoveryType;
    /**
     * Joined office names and ids for the current list, rebuilt on every accepted or rejected scan
     * and sent to ConfirmActivity.
     */
    private String office_name;
    private String office_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_hui_shou);
        progress = CustomProgressDialog.createDialog(this);
        config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放扫描声音
        config.setShake(true);//是否震动
        config.setDecodeBarCode(true);//是否扫描条形码
        config.setReactColor(R.color.blue_color);//设置扫描框四个角的颜色
        config.setFrameLineColor(R.color.white_color);//设置扫描框边框颜色
        config.setFullScreenScan(false);//是否全屏扫描
        // Defaults to "" when unset, which takes the weight 0.0 / number 1 branch in
        // handleMessage.
        recoveryType = MyApplication.mSettings.getString("recovery_type", "");
        config.setShowFlashLight(true);
        config.setShowAlbum(true);
        config.setShowbottomLayout(false);

        // Broadcasts are delivered on the main thread, so onReceive cannot run before initUI
        // finishes inside this onCreate.
        registerReceiver();
        initUI();
        // This dialog stays up until the MwTypeList reply or its failure reaches handler.
        progress.startProgressDialog();

        initData();

        // With a debugger attached, a fixed barcode is looked up at once so the list fills without
        // a scanner.
        if (Debug.isDebuggerConnected()) {
            sendHttpGetKeShi("YKY01A10A191200022");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DATA_CODE_RECEIVED);
        registerReceiver(receiver, intentFilter);
    }


    /**
     * Requests the waste-type list. The outcome arrives at handler as SEND_HTTP_SUCCESS or
     * SEND_HTTP_INIT_ERROR.
     */
    private void initData() {
        Map<String, String> map = new HashMap<>();
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        // A missing token falls back to "无" and is still passed through SendUtil.send before
        // sending.
        token = SendUtil.send(token);
        map.put("token", token);
        String new_url = new Common().getRequstUrl() + "communal/MwTypeList";
        OkHttp3Utils.doSynPost(new_url, map, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_INIT_ERROR;
                msg.obj = "请求网络错误，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A non-2xx reply is treated like a network failure, with the same retry message.
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    response.close();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_INIT_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    handler.sendMessage(msg);
                }
            }
        });

    }


    @SuppressLint("WrongConstant")
    private void initUI() {
        tv_no = findViewById(R.id.tv_no);
        tv_keshi = findViewById(R.id.tv_keshi);
        listView = findViewById(R.id.listView);
        mList = new ArrayList<>();
        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
        all_weight = footerView.findViewById(R.id.all_weight);
        all_number = footerView.findViewById(R.id.all_number);
        // The footer holding the weight and count totals stays below the rows however many are
        // added.
        listView.addFooterView(footerView);
        listView.setFooterDividersEnabled(true);
        mAdapter = new SimpleHuiShouAdapter(this, mList, this);
        listView.setAdapter(mAdapter);
    }

    /**
     * Sizes the list view to the sum of every row's natural height by measuring each adapter view
     * with unspecified specs. The LinearLayout params mean the list view's parent is treated as a
     * LinearLayout.
     */
    public void setHeight(BaseAdapter mAdapter) {
        int totalHeight = 0;
        for (int i = 0, len = mAdapter.getCount(); i < len; i++) { // 返回数据项的数目
            View listItem = mAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(listView.getLayoutParams());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    /**
     * Turned into a BigDecimal for the confirmation extras and reset to 0.0 with the footer after
     * a confirmed submit.
     */
    double allWeight = 0.0;

    @SuppressLint("ShowToast")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.tv_keshi:
            case R.id.tv_no:
                mIntent = new Intent(getApplicationContext(), CaptureActivity.class);
                mIntent.putExtra("zxingConfig", config);
                mIntent.putExtra("toZxingID", "空");
                startActivityForResult(mIntent, REQUEST_CODE_SCAN);
                break;
            case R.id.btn_smt:

                // Every row must have a chosen type. An empty list passes this loop and is caught
                // by the size check next.
                for (int i = 0; i < mList.size(); i++) {
                    if ("请选择".equals(mList.get(i).get("setType"))) {
                        Toast.makeText(this, "请选择医废类型后重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if (mList.size() == 0) {
                    Toast.makeText(this, "请先扫码称重", Toast.LENGTH_SHORT).show();
                    return;
                }
                mIntent = new Intent(this, ConfirmActivity.class);
                ArrayBeanUtil beanUtil = new ArrayBeanUtil();
                beanUtil.setmList(mList);
                // The list is wrapped in ArrayBeanUtil to travel as one extra, together with the
                // joined office names and ids, the souce tag, the total weight and the row count.
                mIntent.putExtra("list", beanUtil);
                mIntent.putExtra("keshi", office_name);
                mIntent.putExtra("keshi_id", office_id);
                mIntent.putExtra("souce", "huishou");
                // new BigDecimal(double) keeps the exact binary value, and formatMoney shapes it
                // for display.
                BigDecimal totalWeight = new BigDecimal(allWeight);
                mIntent.putExtra("totalWeight", ObjectUtil.formatMoney(totalWeight));
                mIntent.putExtra("allNumber", mList.size() + "");
                startActivityForResult(mIntent, CONFIRM_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed submit clears the batch: totals, rows, adapter and both labels. Any
        // other result keeps the list for editing.
        if (requestCode == CONFIRM_CODE && resultCode == CONFIRM_CODE) {
            allWeight = 0.0;
            all_weight.setText(allWeight + "");
            all_number.setText("0");
            mList.clear();
            mAdapter.setList(mList);
            mAdapter.notifyDataSetChanged();
            tv_keshi.setText("");
            tv_no.setText("");
        }
        // A camera scan result goes through the same lookup as a broadcast barcode.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {//扫描后的条形码
            if (data != null) {
                String codeStr = data.getExtras().getString("codedContent");
                sendHttpGetKeShi(codeStr);
            }
        }
    }

    //根据条形码获得科室信息
    private void sendHttpGetKeShi(String barcode) {
        // Started here and stopped by whichever handler branch the callback triggers.
        progress.startProgressDialog();
        Map<String, String> map = new HashMap<>();
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        token = SendUtil.send(token);
        map.put("token", token);

        // The barcode is sent as {"id": barcode}, passed through SendUtil.send, alongside the
        // token.
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", barcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        String mData = SendUtil.send(data);
        map.put("data", mData);
        String new_url = new Common().getRequstUrl() + "communal/MarkInfo";
        // The reply is parsed in handler's GET_DATA_SUCCESS branch. Failures post SEND_HTTP_ERROR
        // with a retry message.
        OkHttp3Utils.doSynPost(new_url, map, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = "请求网络错误，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Non-2xx replies are reported exactly like I/O failures.
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    Message msg = new Message();
                    msg.what = GET_DATA_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    response.close();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    @SuppressLint("ResourceType")
    public void OnItemClicked(final int position) {


        SimpleListAdapter adapter1 = new SimpleListAdapter(this, list);
        new AlertDialog.Builder(this, 5).setAdapter(adapter1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // type stores the option value, and typeName and setType its label.
                        // Replacing setType's placeholder lets this row pass the submit check.
                        mList.get(position).put("type", list.get(which).get("value"));
                        mList.get(position).put("typeName", list.get(which).get("name"));
                        mList.get(position).put("setType", list.get(which).get("name"));
                        mAdapter.setList(mList);
                        mAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .setTitle("请选择医废类型")
                .create()
                .show();
    }

}
