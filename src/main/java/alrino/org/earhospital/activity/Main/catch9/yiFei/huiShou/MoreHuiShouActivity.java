/*
 * Runs a screen for gathering several scanned bags into one recovery batch. At startup it fetches
 * a list of waste types from the server and shows them in a grid where at most one type can be
 * selected. Each bag code, read by the camera scanner or sent by the device scanner's broadcast,
 * is looked up on the server and added to the top of a list unless it was already scanned or is
 * marked as recovered. Tapping an unweighed row opens the weighing screen with the chosen type,
 * and the returned weight is stored on that row. The confirm button passes the whole batch to the
 * confirmation screen, and a successful return clears everything. Network callbacks only post
 * Messages, and the shared lists and views are updated in one Handler.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.huiShou;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sunmi.scanner.IScanInterface;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.adapter.RabishTypeAdapter;
import alrino.org.earhospital.itemDecoration.MyItemDecoration4;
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
 * Shared state lives in two lists: mList holds the scanned bags and list holds the waste types.
 * The Handler, the result callbacks and the click listeners all read and write these lists.
 */
public class MoreHuiShouActivity extends AppCompatActivity {

    /**
     * Grid of waste types, filled from list through baseDataAdapter.
     */
    private RecyclerView menuRecyclerView;

    /**
     * Scanned bags, newest first. Each map holds the server fields plus the local "weight",
     * "weightTime", "number", "type" and "typeName" entries; "weight" stays "未称重" until the
     * weighing screen returns.
     */
    protected ArrayList<Map<String, Object>> mList;
    private ListView listView;
    private MoreHuiShouAdapter mAdapter;

    /**
     * CONFIRM_CODE and WEIGHT_CODE are also the result codes onActivityResult expects back. A
     * plain RESULT_OK from those screens is ignored.
     */
    private final int REQUEST_CODE_SCAN = 15, CONFIRM_CODE = 112, WEIGHT_CODE = 12;
    private ZxingConfig config;
    private Intent mIntent;
    private TextView tv_no, tv_keshi, all_weight, all_number;
    /**
     * Index in mList of the row last tapped for weighing; the weight result is written to this
     * index. It is static, so it is shared by every instance of this activity.
     */
    private static int position;
    /**
     * Row count of mList at the last successful scan, shown in all_number and sent with the
     * confirmation.
     */
    private int allNumber;

    /**
     * Intent action of the scanner broadcast; the decoded code arrives in the extra named by DATA.
     */
    private static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    private static final String DATA = "data";

    private CustomProgressDialog progress;

    /**
     * Set when the scanner service connects and cleared when it disconnects.
     */
    private IScanInterface scanInterface;

    private static final int SEND_HTTP_INIT_ERROR = 0x457;//请求网络失败

    private RabishTypeAdapter baseDataAdapter;
    /**
     * Waste types from the server as maps with "name", "value" and a Boolean "isSelector". Item
     * clicks and weight results index into this list and cast "isSelector", so every entry must
     * carry that flag.
     */
    private ArrayList<Map<String, Object>> list;

    /**
     * Comma-joined distinct office names and their ids across mList, rebuilt after each scan and
     * sent to the confirmation screen.
     */
    private String office_id, office_name;

    private StringBuilder type;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both error codes stop the progress dialog and show the message text. Without this, a
            // failed request would leave the dialog up.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                String result = "" + msg.obj;
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SEND_HTTP_INIT_ERROR) {
                progress.stopProgressDialog();
                String result = "" + msg.obj;
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
            // A bag lookup result. The JSON "data" object becomes one row map. A getString on a
            // missing key throws JSONException, which drops the whole result after the dialog has
            // been stopped.
            if (msg.what == GET_DATA_SUCCESS) {
                progress.stopProgressDialog();
                String returnValue = msg.obj.toString();
                String res = SendUtil.receive(returnValue);//解析
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        String data = jsonObject.getString("data");
                        JSONObject nameObject = new JSONObject(data);
                        Map<String, Object> map = new HashMap<>();

                        map.put("isPrint", nameObject.getString("isPrint"));
                        map.put("status", nameObject.getString("status"));
                        map.put("remarks", nameObject.getString("remarks"));
                        map.put("code", nameObject.getString("code"));
                        // These set the headline labels from the single result, but the summary
                        // rebuilt below overwrites both labels.
                        tv_keshi.setText(nameObject.getString("officeName"));
                        tv_no.setText(nameObject.getString("code"));
                        map.put("office.id", nameObject.getString("office.id"));
                        map.put("updateDate", nameObject.getString("updateDate"));
                        map.put("id", nameObject.getString("id"));
                        map.put("officeName", nameObject.getString("officeName"));
                        map.put("createBy.id", nameObject.getString("createBy.id"));
                        map.put("updateBy.id", nameObject.getString("updateBy.id"));
                        map.put("createDate", nameObject.getString("createDate"));
                        map.put("delFlag", nameObject.getString("delFlag"));

                        // A bag counts as recovered when the top-level "frequency" is "1" or when
                        // any "mwDetail" entry has frequency "1".
                        boolean isRecovered;//是否已回收
                        if (nameObject.has("frequency")) {
                            isRecovered = "1".equals(nameObject.getString("frequency"));
                        } else isRecovered = false;

                        if (nameObject.has("mwDetail")) {
                            JSONArray jsonArray = nameObject.getJSONArray("mwDetail");
                            List<Map<String, Object>> list = new ArrayList<>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jArrayObject = jsonArray.getJSONObject(j);
                                Map<String, Object> nameMap = new HashMap<>();
                                String num = jArrayObject.getString("num");
                                nameMap.put("num", num);
                                String weight = jArrayObject.getString("weight");
                                nameMap.put("weight", weight);
                                String signPeoTwo = jArrayObject.getString("signPeoTwo");
                                nameMap.put("signPeoTwo", signPeoTwo);
                                String frequency = jArrayObject.getString("frequency");
                                nameMap.put("frequency", frequency);
                                if ("1".equals(frequency)) {
                                    isRecovered = true;
                                }
                                String imgUrl = jArrayObject.getString("imgUrl");
                                nameMap.put("imgUrl", imgUrl);
                                String isLose = jArrayObject.getString("isLose");
                                nameMap.put("isLose", isLose);
                                String isWorn = jArrayObject.getString("isWorn");
                                nameMap.put("isWorn", isWorn);
                                String weightTime = jArrayObject.getString("weightTime");
                                nameMap.put("weightTime", weightTime);
                                list.add(nameMap);
                            }
                            map.put("mwDetail", list);
                        }

                        // This placeholder marks the row as unweighed. The row click, the confirm
                        // check and onActivityResult all compare against this exact string.
                        map.put("weight", "未称重");

                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date curDate = new Date(System.currentTimeMillis());
                        String str = formatter.format(curDate);
                        map.put("weightTime", str);
                        // Duplicates are found by comparing "code" strings only, so a second scan
                        // of the same bag is rejected even if other fields changed.
                        boolean isRepeat = false;
                        for (int k = 0; k < mList.size(); k++) {
                            if (("" + map.get("code")).equals(mList.get(k).get("code"))) {
                                isRepeat = true;
                                break;
                            }
                        }
                        if (isRepeat) {
                            Toast.makeText(MoreHuiShouActivity.this, "重复单号，此带已扫过", Toast.LENGTH_SHORT).show();
                        } else {
                            if (isRecovered) {
                                Toast.makeText(MoreHuiShouActivity.this, "此件已回收", Toast.LENGTH_SHORT).show();
                            } else {
                                // New rows go in at index 0, which shifts every existing row down
                                // by one. Incrementing position keeps it on the same row it
                                // pointed to before the insert.
                                mList.add(0, map);
                                position++;
                            }
                        }

                        // Rebuilds the summary from the whole list: office names and ids are
                        // deduplicated by name, while every code is kept. For example, rows with
                        // offices A, B, A and codes 1, 2, 3 give "A,B," and "1,2,3,", and the
                        // trailing commas are trimmed below.
                        StringBuilder keshi = new StringBuilder();
                        StringBuilder keshi_id = new StringBuilder();
                        StringBuilder no = new StringBuilder();
                        List<String> offices = new ArrayList<>();
                        for (int i = 0; i < mList.size(); i++) {
                            String officeName = "" + mList.get(i).get("officeName");
                            if (!offices.contains(officeName)) {
                                offices.add(officeName);
                                keshi.append(mList.get(i).get("officeName"));
                                keshi.append(",");
                                keshi_id.append(mList.get(i).get("office.id"));
                                keshi_id.append(",");
                            }
                            no.append(mList.get(i).get("code"));
                            no.append(",");
                        }

                        // An empty list leaves keshi as "", and trimming one character from it
                        // would throw. That case, and any builder of one character or less, is
                        // copied untrimmed instead.
                        if (ObjectUtil.isBlank(keshi.toString()) || keshi.toString().length() <= 1) {
                            office_name = keshi.toString();
                            tv_keshi.setText(keshi.toString());
                            office_id = keshi_id.toString();
                            tv_no.setText(no.toString());
                        } else {
                            office_name = keshi.substring(0, keshi.length() - 1);
                            tv_keshi.setText(office_name);
                            office_id = keshi_id.substring(0, keshi_id.length() - 1);
                            tv_no.setText(no.substring(0, no.length() - 1));
                        }

                        // The count includes rows not yet weighed.
                        allNumber = mList.size();
                        all_number.setText("" + allNumber);

                        // setHeight runs before the notify so the ListView is resized to fit the
                        // new row count.
                        mAdapter.setList(mList);
                        setHeight(mAdapter);
                        mAdapter.notifyDataSetChanged();

                    } else {
                        // A non-zero status shows the server message. If that message is the user
                        // verification failure text, the login screen is also opened.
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
            // The waste type list. A non-empty array replaces list in place, and every type starts
            // unselected.
            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                String returnValue = msg.obj.toString();
                String res = SendUtil.receive(returnValue);//解析
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        String json = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(json);
                        // An empty array keeps whatever types were loaded before.
                        if (jsonArray.length() <= 0) {
                            Toast.makeText(MoreHuiShouActivity.this, "没有医废类型数据", Toast.LENGTH_SHORT).show();
                        } else {
                            list.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> map = new HashMap<>();
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                map.put("name", jsonObject1.getString("label"));
                                map.put("value", jsonObject1.getString("value"));
                                map.put("isSelector", false);
                                list.add(map);
                            }
                            baseDataAdapter.setList(list);
                            baseDataAdapter.notifyDataSetChanged();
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

    /**
     * These are instance fields, so they are already set when handleMessage first compares against
     * them.
     */
    private int SEND_HTTP_ERROR = 0x29;
    private int SEND_HTTP_SUCCESS = 0x2d;
    private int GET_DATA_SUCCESS = 0x2a;

    /**
     * Codes from the device scanner follow the same lookup path as camera scans. Null or empty
     * data is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra(DATA);
            if (data != null && !data.isEmpty()) {
                sendHttpGetKeShi(data);
            }
        }
    };

    /**
     * Starts a scan as soon as the scanner service binds and stops it on disconnect.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            scanInterface = IScanInterface.Stub.asInterface(service);
            //open scan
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
                // The scan is stopped through the old binder before the reference is dropped; a
                // RemoteException here is only logged.
                scanInterface.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            scanInterface = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_hui_shou);

        progress = CustomProgressDialog.createDialog(this);

        config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放扫描成功的提示音
        config.setShake(true);//是否震动
        config.setDecodeBarCode(true);//是否扫描条形码
        config.setReactColor(R.color.blue_color);//设置扫描框四个角颜色
        config.setFrameLineColor(R.color.white_color);//设置扫描框边框颜色
        config.setFullScreenScan(false);//是否全屏扫描
        config.setShowFlashLight(true);
        config.setShowAlbum(true);
        config.setShowbottomLayout(false);

        registerReceiver();

        initUI();

        // Dismissed by the Handler on SEND_HTTP_SUCCESS or SEND_HTTP_INIT_ERROR.
        progress.startProgressDialog();

        initData();

        boolean isConnect = Debug.isDebuggerConnected();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DATA_CODE_RECEIVED);
        registerReceiver(receiver, filter);
    }

    /**
     * Requests the waste type list. The stored token, or "无" if none is saved, goes through
     * SendUtil.send as the "token" field.
     */
    private void initData() {
        Map<String, Object> map = new HashMap<>();
        map.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));

        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "communal/MwTypeList", map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_INIT_ERROR;
                msg.obj = "请求网络错误，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is reported with the same text as a transport failure, so the
                // user cannot tell the two apart.
                if (response.isSuccessful()) {
                    String returnValue = response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = returnValue;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_INIT_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(msg);
                }
            }
        });

    }

    @SuppressLint("WrongConstant")
    private void initUI() {
        all_weight = (TextView) findViewById(R.id.all_weight);
        all_number = (TextView) findViewById(R.id.all_number);
        menuRecyclerView = (RecyclerView) findViewById(R.id.menuRecyclerView);
        // A three-column vertical grid of type tiles.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        menuRecyclerView.setLayoutManager(layoutManager);
        MyItemDecoration4 itemLinDecoration = new MyItemDecoration4();
        menuRecyclerView.addItemDecoration(itemLinDecoration);
        list = new ArrayList<>();

        baseDataAdapter = new RabishTypeAdapter(list);
        menuRecyclerView.setAdapter(baseDataAdapter);

        baseDataAdapter.setOnItemClickListener(new RabishTypeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                Map<String, Object> itemBean = list.get(position);
                Boolean isSelector = false;
                for (int i = 0; i < list.size(); i++) {
                    if (i != position)
                        list.get(i).put("isSelector", isSelector);
                }
                isSelector = (Boolean) itemBean.get("isSelector");
                if (isSelector) {
                    list.get(position).put("isSelector", !isSelector);
                } else {
                    list.get(position).put("isSelector", true);
                }

                baseDataAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLongClick(int position) {

            }

        });

        tv_no = (TextView) findViewById(R.id.tv_no);
        tv_keshi = (TextView) findViewById(R.id.tv_keshi);

        listView = (ListView) findViewById(R.id.listView);
        mList = new ArrayList<>();
        mAdapter = new MoreHuiShouAdapter(MoreHuiShouActivity.this, mList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //单击
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                // This is stored before the checks, so a rejected tap still moves position to this
                // row.
                position = p;

                String timeno = (String) mList.get(p).get("timeno");

                if (!"未称重".equals((String) mList.get(p).get("weight"))) {
                    Toast.makeText(MoreHuiShouActivity.this, "此件已称重！", Toast.LENGTH_SHORT).show();
                    return;
                }

                StringBuilder stringBuilder = new StringBuilder();
                boolean isSelect = false;
                for (int i = 0; i < list.size(); i++) {
                    boolean bSelector = (boolean) list.get(i).get("isSelector");
                    if (bSelector) {
                        stringBuilder.append(list.get(i).get("name"));
                        stringBuilder.append(",");
                        isSelect = true;
                    }
                }
                if (!isSelect) {
                    Toast.makeText(MoreHuiShouActivity.this, "请选择类型！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ObjectUtil.isBlank(tv_no.getText().toString())) {
                    Toast.makeText(MoreHuiShouActivity.this, "请先扫描条形码！", Toast.LENGTH_SHORT).show();
                    return;
                }
                mIntent = new Intent(MoreHuiShouActivity.this, YiFeiWeightActivity.class);
                mIntent.putExtra("timeno", timeno);
                mIntent.putExtra("no", "" + mList.get(p).get("office.id"));
                mIntent.putExtra("keshi", "" + mList.get(p).get("officeName"));
                // Selected type names joined by commas with the last comma removed. At least one
                // type is selected at this point, so the builder is never empty.
                mIntent.putExtra("type", stringBuilder.substring(0, stringBuilder.length() - 1));
                startActivityForResult(mIntent, WEIGHT_CODE);
            }
        });
    }

    //用于设置ListView高度
    public void setHeight(BaseAdapter listAdapter) {
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            int height = listItem.getMeasuredHeight();
            totalHeight += height;
        }
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(listView.getLayoutParams());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    @SuppressLint("ShowToast")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_smt://确认
                for (int i = 0; i < mList.size(); i++) {
                    if ("未称重".equals(mList.get(i).get("weight"))) {
                        Toast.makeText(MoreHuiShouActivity.this, "请称重完成后重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if (mList.size() == 0) {
                    Toast.makeText(this, "请先扫码称重", Toast.LENGTH_SHORT).show();
                    return;
                }

                mIntent = new Intent(MoreHuiShouActivity.this, ConfirmActivity.class);
                ArrayBeanUtil arrayBeanUtil = new ArrayBeanUtil();
                arrayBeanUtil.setmList(mList);
                mIntent.putExtra("list", arrayBeanUtil);
                mIntent.putExtra("keshi", office_name);
                mIntent.putExtra("keshi_id", office_id);
                mIntent.putExtra("souce", "huishou");
                // The running total allWeight is formatted through ObjectUtil.formatMoney, not a
                // sum taken from the rows.
                BigDecimal b = new BigDecimal(allWeight);
                mIntent.putExtra("totalWeight", ObjectUtil.formatMoney(b));
                mIntent.putExtra("allNumber", "" + allNumber);
                startActivityForResult(mIntent, CONFIRM_CODE);
                break;
            case R.id.imgBack://退出
                finish();
                break;
            // Tapping either label opens the camera scanner configured in onCreate.
            case R.id.tv_no:
            case R.id.tv_keshi://扫描条形码
                mIntent = new Intent(getApplicationContext(), CaptureActivity.class);
                /*ZxingConfig是配置类  可以设置是否显示底部布局，闪光灯，相册，是否播放提示音  震动，画面四个角的颜色 等功能*/
                mIntent.putExtra(com.yzq.zxinglibrary.common.Constant.INTENT_ZXING_CONFIG, config);
                mIntent.putExtra("toZxingID", "空");
                startActivityForResult(mIntent, REQUEST_CODE_SCAN);
                break;
        }
    }


    /**
     * Running sum of the weights returned by the weighing screen. It is reset only after a
     * confirmed submit.
     */
    double allWeight = 0.0;


    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);//接收并处理称重信息返回

        Boolean isSelector = false;

        // Clears the rows, totals, labels and type selection so a new batch can start. allNumber
        // itself is not reset here; it is rewritten on the next successful scan.
        if (requestCode == CONFIRM_CODE && resultCode == CONFIRM_CODE) {//提交完成后清空数据
            allWeight = 0.0;
            all_weight.setText("" + allWeight);
            all_number.setText("0");

            mList.clear();
            mAdapter.setList(mList);
            setHeight(mAdapter);
            mAdapter.notifyDataSetChanged();

            tv_keshi.setText("");
            tv_no.setText("");

            for (int i = 0; i < list.size(); i++) {
                list.get(i).put("isSelector", isSelector);
            }

            baseDataAdapter.setList(list);
            baseDataAdapter.notifyDataSetChanged();
        }

        if (requestCode == WEIGHT_CODE && resultCode == WEIGHT_CODE) {//获取称重重量
            String weight = data.getStringExtra("weight");
            String number = data.getStringExtra("number");
            // The weight, time and number are written to the row at position, which is the row
            // tapped before the weighing screen opened.
            mList.get(position).put("weight", weight);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            mList.get(position).put("weightTime", str);
            mList.get(position).put("number", number);

            // The selected type is copied onto the row and then cleared, so each row must be given
            // its type again before it is weighed. Only one tile can be selected, so one type is
            // copied.
            for (int i = 0; i < list.size(); i++) {
                boolean bSelector = (boolean) list.get(i).get("isSelector");
                if (bSelector) {
                    mList.get(position).put("type", list.get(i).get("value"));
                    mList.get(position).put("typeName", list.get(i).get("name"));
                    list.get(i).put("isSelector", isSelector);
                }
            }
            baseDataAdapter.setList(list);
            baseDataAdapter.notifyDataSetChanged();

            try {
                // An unparsable weight leaves the total unchanged, but the row still keeps the
                // string. For example, 1.25 then 0.5 give a total of 1.75.
                allWeight += Double.parseDouble(weight);
            } catch (Exception e) {
                e.printStackTrace();
            }

            BigDecimal b = new BigDecimal(allWeight);

            all_weight.setText(ObjectUtil.formatMoney(b));
            mAdapter.setList(mList);
            mAdapter.notifyDataSetChanged();
        }
        // This path is for the camera scanner only; device scanner codes arrive through the
        // receiver.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getExtras().getString(com.yzq.zxinglibrary.common.Constant.CODED_CONTENT);
                sendHttpGetKeShi(content);
            }
        }
    }

    /**
     * 根据no获取keshi
     *
     * @param no
     */
    private void sendHttpGetKeShi(String no) {
        // Dismissed by the Handler on GET_DATA_SUCCESS or SEND_HTTP_ERROR.
        progress.startProgressDialog();

        Map<String, Object> map = new HashMap<>();
        map.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", no);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        map.put("data", SendUtil.send(jsonObject.toString()));

        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "communal/MarkInfo", map, new okhttp3.Callback() {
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
                // A non-2xx reply is reported as a network error. The body is only logged, and the
                // response is then closed.
                if (response.isSuccessful()) {
                    String returnValue = response.body().string();
                    Message msg = new Message();
                    msg.what = GET_DATA_SUCCESS;
                    msg.obj = returnValue;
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
