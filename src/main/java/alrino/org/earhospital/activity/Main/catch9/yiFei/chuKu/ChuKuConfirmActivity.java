/*
 * Runs the confirmation screen for sending medical waste out of storage. It lists the items passed
 * in by intent, loads the recovery companies from the server, records up to two signatures and any
 * number of camera photos, and posts everything as one multipart form. Network callbacks and
 * camera results only build Messages for `handler`, which is where views and the photo lists
 * change. The lists `list`, `files` and `listUris` stay index-aligned, and `list` always ends with
 * the add tile. Submission is gated by the `isKeshi`/`isBuMen` flags, which are required when the
 * `sign_type` setting contains "7"/"8", and by a non-blank `compterID`.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.chuKu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.huiShou.MoreHuiShouAdapter1;
import alrino.org.earhospital.activity.Main.catch9.yiFei.zanCun.ResultAdapter;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.adapter.BaseDataAdapter;
import alrino.org.earhospital.itemDecoration.MyItemDecoration3;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.parentView.SignView;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.JiePingUtil;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.ReadImgToBinary2;
import alrino.org.earhospital.util.SendUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Describe: 医废出库签字界面
 * */
public class ChuKuConfirmActivity extends AppCompatActivity {
    private static final String TAG = "ConfirmActivity";
    /**
     * Request code for the storage permission; onRequestPermissionsResult matches it to resume
     * toPic.
     */
    private static final int REQUEST_WRITE_STORAGE = 163;
    private CustomProgressDialog progress;
    /**
     * Reassigned by every toPic call and sent to the handler as msg.obj when the camera returns,
     * so only the latest capture's file is added.
     */
    private File xiangJiFile;
    /**
     * Photo files, newest first, index-aligned with listUris and with list minus its trailing add
     * tile; post_file reads files.get(i) for each index of listUris.
     */
    private List<File> files = new ArrayList<>();
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private static final int GO_XIANG_CE = 2;
    private String totalWeight;
    private String recoveryNo = "";
    /**
     * Latest signature bitmap; createFile compresses this field rather than a parameter, and
     * onDestroy recycles it.
     */
    private Bitmap mSignBitmap;
    /**
     * Set only when keShiSign.jpg is written; submit requires it when type contains "7".
     */
    private boolean isKeshi;
    /**
     * Set only when huishousign.jpg is written; submit requires it when type contains "8".
     */
    private boolean isBuMen;
    private Button btn_qian_zi;
    /**
     * Fixed signature file paths set in onCreate; the dialog compares against _pathKeShi to pick
     * the timestamp, and createFile matches the file names by substring.
     */
    private String _pathKeShi,_path;
    private TextView tv_gognsi,tv_huishou_qianzi_ok;
    private String allNumber;
    private String keshi,keshi_id;
    private TextView tv_keshi_qianzi,tv_keshi_qianzi_ok,tv_huishou_qianzi;
    /**
     * Selected company id and manager; an empty string means no company, which blocks submit.
     */
    private String compterID;
    private String manager;
    /**
     * Whether the open signature dialog has received a stroke; reset whenever a dialog opens or is
     * cleared.
     */
    private boolean isSing;
    /**
     * Formatted with sdf when a signature is confirmed; stays null if that signature was never
     * saved, and is sent as signTimeStock / signTimeComp.
     */
    private String keshiSignTime,huishouSignTime;
    /**
     * type is the comma-separated sign_type setting; souce is the screen mode from the intent.
     */
    private String type,souce;
    private AlertDialog alertDialog;
    private FrameLayout aframe;
    /**
     * Strings shown by the photo grid: photo URI strings at the front and, last, the add
     * drawable's resource id as text.
     */
    private ArrayList<String> list;
    private BaseDataAdapter baseDataAdapter;
    private final int YSA_SUO_SUCCESS = 0X210;
    /**
     * Set by toPic before the camera starts and read by the handler when the result arrives.
     */
    private Uri photoUri;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @SuppressLint({"ShowToast", "ResourceType", "SetTextI18n"})
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == YSA_SUO_SUCCESS){
                File file = (File) msg.obj;
                // Prepending to all three lists at index 0 keeps them aligned and keeps the add
                // tile last in list; photoUri is read now, so it is the URI from the most recent
                // toPic.
                files.add(0,file);
                list.add(0,""+photoUri);
                listUris.add(0,photoUri);
                baseDataAdapter.setList(list);
                baseDataAdapter.notifyDataSetChanged();
            }

            // Failure to load companies only closes the progress dialog and shows the message.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "" + msg.obj,
                        Toast.LENGTH_SHORT).show();
            }
            // Submit failure restores the blue, enabled button that beginSaveData greyed out.
            if (msg.what == SEND_HTTP_ERROR_2){
                progress.stopProgressDialog();
                btn_qian_zi.setEnabled(true);
                btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                btn_qian_zi.setTextColor(Color.WHITE);
                Toast.makeText(getApplicationContext(), "" + msg.obj,
                        Toast.LENGTH_SHORT).show();
            }

            // The body is passed through SendUtil.receive before parsing; status 0 means success,
            // and "data" holds the company array as a string that is parsed separately.
            if (msg.what == GET_DATA_SUCCESS) {
                progress.stopProgressDialog();
                JSONObject jsonObject;
                String json = SendUtil.receive(msg.obj.toString());
                try {
                    jsonObject = new JSONObject(json);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        JSONArray array = new JSONArray(jsonObject.getString("data"));;
                        // Clearing first means a reload replaces the company list instead of
                        // appending to it.
                        competerList.clear();
                        for (int i = 0;i< array.length();i++){
                            Map<String,String> map = new HashMap<>();
                            JSONObject object = array.getJSONObject(i);
                            // getString throws if a field is missing; the catch below then leaves
                            // competerList holding the companies copied so far.
                            map.put("name",object.getString("name"));
                            map.put("update_date",object.getString("update_date"));
                            map.put("address",object.getString("address"));
                            map.put("id",object.getString("id"));
                            map.put("main",object.getString("main"));
                            map.put("manager",object.getString("manager"));
                            competerList.add(map);
                        }
                    }
                    // The first company is preselected, e.g. with three results the first one's
                    // name, id and manager are used; with none, compterID becomes "" so submit
                    // shows the choose-company toast.
                    if (competerList.size()!=0){
                        tv_gognsi.setText(""+competerList.get(0).get("name"));
                        compterID = ""+competerList.get(0).get("id");
                        manager = ""+competerList.get(0).get("manager");
                    }else {
                        tv_gognsi.setText("没有查出相关的回收公司");
                        compterID = "";
                        manager = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Status 0 toasts the server message, returns result code 112 (also put as extra
            // "resultCode") and closes; any other status re-enables the button for another try.
            if (msg.what == SAVE_SUCCESS) {
                progress.stopProgressDialog();
                JSONObject jsonObject;
                String json = SendUtil.receive(msg.obj.toString());
                try {
                    jsonObject = new JSONObject(json);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("resultCode",112);
                        setResult(112,intent);
                        finish();
                    } else {
                        btn_qian_zi.setEnabled(true);
                        btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                        btn_qian_zi.setTextColor(Color.WHITE);
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // For this exact server message LonginActivity is started as well, on top
                        // of this screen.
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))){
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                }  catch (JSONException e) {
                    // A malformed reply also re-enables the button; progress was already stopped
                    // above.
                    btn_qian_zi.setEnabled(true);
                    btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                    btn_qian_zi.setTextColor(Color.WHITE);
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Item maps from the intent; getParams_2 reads keys code_id, id, code_num, office.id,
     * officeName, number, type and weight from each.
     */
    private List<Map<String, Object>> lastList;
    private ListView listView;
    private int SEND_HTTP_ERROR = 10;
    private int SAVE_SUCCESS = 11;
    private int GET_DATA_SUCCESS = 1552;
    private List<Map<String,String>> competerList = new ArrayList<>();
    private final int SEND_HTTP_ERROR_2 = 1231;
    /**
     * URIs the camera wrote to; post_file decodes each one to build an image part.
     */
    private List<Uri> listUris = new ArrayList<>();
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chu_ku_confirm);
        progress = CustomProgressDialog.createDialog(this);
        // Both paths come from ObjectUtil.getNewFile with fixed names, which createFile later
        // matches with contains.
        _pathKeShi = ObjectUtil.getNewFile(this, "keShiSign.jpg").getAbsolutePath();
        _path = ObjectUtil.getNewFile(this, "huishousign.jpg").getAbsolutePath();
        aframe = findViewById(R.id.aframe);
        Intent intent = getIntent();
        // The "list" extra is required: its result is dereferenced with no null check, here and
        // again in initUI.
        ArrayBeanUtil arrayBeanUtil = (ArrayBeanUtil) intent.getSerializableExtra("list");
        lastList = arrayBeanUtil.getmList();
        souce = getIntent().getStringExtra("souce");
        // initUI must run before initComData because the company response writes tv_gognsi.
        initUI();
        initComData();
    }

    //获取回收公司的信息
    private void initComData() {
        // Stopped by the handler on either GET_DATA_SUCCESS or SEND_HTTP_ERROR.
        progress.startProgressDialog();
        Map<String, Object> par = new HashMap<>();
        // Falls back to "无" when no token is stored; the token is passed through SendUtil.send
        // before it is sent.
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        token = SendUtil.send(token);
        par.put("token", token);
        Common common = new Common();
        String requstUrl = common.getRequstUrl()+"communal/RecoveryCompList";
        // Both callbacks only build Messages; parsing and view updates happen in handler.
        OkHttp3Utils.doSynPost(requstUrl, par, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong","IOException:"+call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = "请求网络错误，请重试！";
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    String jsonDatas = response.body().string();
                    Message message = new Message();
                    message.what = GET_DATA_SUCCESS;
                    message.obj = jsonDatas;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    // The body is closed before the error message is posted.
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(message);
                }
            }

        });
    }

    @SuppressLint({"SetTextI18n", "WrongConstant"})
    private void initUI() {
        //keshi
        keshi = getIntent().getStringExtra("keshi");
        // keshi, keshi_id, recoveryNo, totalWeight and allNumber are plain string extras; keshi_id
        // is read here but not used anywhere in this class.
        keshi_id = getIntent().getStringExtra("keshi_id");
        //设置回收单号
        recoveryNo = getIntent().getStringExtra("recoveryNo");
        totalWeight = getIntent().getStringExtra("totalWeight");
        allNumber = getIntent().getStringExtra("allNumber");
        Intent intent = getIntent();
        ArrayBeanUtil arrayBeanUtil = (ArrayBeanUtil) intent.getSerializableExtra("list");

        TextView tv_keshi = findViewById(R.id.tv_keshi);
        TextView tv_huishou_dan = findViewById(R.id.tv_huishou_dan);
        tv_gognsi = findViewById(R.id.tv_huishou_gongsi);
        TextView tv_keshi_qianzi_1 = findViewById(R.id.tv_keshi_qianzi_1);
        TextView tv_huishou_qianzi_1 = findViewById(R.id.tv_huishou_qianzi_1);

        // souce must be non-null, because a switch on a null String throws NullPointerException;
        // an unlisted value leaves the layout's default labels.
        switch (souce){
            //0：回收，1：入库，2：出库，3：暂存
            case "huishou":
                //回收
                tv_huishou_dan.setText("回收单号："+recoveryNo);
                break;
            case "ruku":
                //入库
                tv_huishou_dan.setText("入库单号："+recoveryNo);
                tv_keshi_qianzi_1.setText("暂存点人员签名");
                tv_huishou_qianzi_1.setText("入库人员签名");
                break;
            case "chuku":
                //出库
                tv_huishou_dan.setText("出库单号："+recoveryNo);
                tv_keshi_qianzi_1.setText("出库人员签名");
                tv_huishou_qianzi_1.setText("回收公司人员签名");
                break;
            case "zancun":
                //暂存
                tv_huishou_dan.setText("暂存单号："+recoveryNo);
                tv_keshi_qianzi_1.setText("回收人员签名");
                tv_huishou_qianzi_1.setText("暂存点人员签名");
                break;
        }

        tv_keshi.setText(keshi);
        listView = findViewById(R.id.listView);
        // Same item list as lastList; setHeight must run after the adapter exists because it
        // measures every row.
        MoreHuiShouAdapter1 moreHuiShouAdapter = new MoreHuiShouAdapter1(this,arrayBeanUtil.getmList());
        listView.setAdapter(moreHuiShouAdapter);
        setHeight(moreHuiShouAdapter);
        TextView textView_total = findViewById(R.id.tv_total);
        // Shows the number of item rows, not allNumber or totalWeight.
        textView_total.setText(arrayBeanUtil.getmList().size()+"");


        RecyclerView menuRecyclerView = findViewById(R.id.menuRecyclerView);
        // Four columns, vertical scrolling.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(),4);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        menuRecyclerView.setLayoutManager(layoutManager);
        menuRecyclerView.addItemDecoration(new MyItemDecoration3());
        list = new ArrayList<>();
        // The grid starts with only the add tile; the handler inserts photos ahead of it.
        list.add(R.drawable.add+"");
        baseDataAdapter = new BaseDataAdapter(list);
        menuRecyclerView.setAdapter(baseDataAdapter);
        baseDataAdapter.setOnItemClickListener(new BaseDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // 最后一项是添加按钮
                if (position == list.size() -1){
                    addImage();
                }else {
                    String string = list.get(position);
                    Uri uri = Uri.fromFile(new File(string));
                    Intent intent = new Intent(getApplicationContext(),PictureDisplayActivity.class);
                    intent.putExtra("img_url",""+ uri);
                    intent.putExtra("index",position);
                    intent.putExtra("isCanDelete",true);
                    try {
                        // The viewer gets every entry except the trailing add tile, e.g. [a, b,
                        // add] becomes [a, b].
                        ArrayList<String> stringsuris = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            if (list.size() - 1 != i){
                                stringsuris.add(list.get(i));
                            }
                        }
                        intent.putStringArrayListExtra("uris",stringsuris);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Request code 200 returns to onActivityResult, which deletes the index the
                    // viewer reports.
                    startActivityForResult(intent,200);
                }

            }

            @Override
            public void onLongClick(int position) {

            }
        });



        //科室签字
        tv_keshi_qianzi = findViewById(R.id.tv_keshi_qianzi);
        //回收签字
        tv_huishou_qianzi = findViewById(R.id.tv_huishou_qianzi);
        tv_keshi_qianzi_ok = findViewById(R.id.tv_keshi_qianzi_ok);
        tv_huishou_qianzi_ok = findViewById(R.id.tv_huishou_qianzi_ok);
        btn_qian_zi = findViewById(R.id.btn_qian_zi);
        // With a debugger attached, a missing sign_type defaults to "1,2,3,4,5,6,7,8", so both
        // signatures become required; otherwise the default is empty.
        if (Debug.isDebuggerConnected()){
            //开启了debug
            type = MyApplication.mSettings.getString("sign_type", "1,2,3,4,5,6,7,8");
        }else {
            type = MyApplication.mSettings.getString("sign_type", "");
        }
        // contains is a substring test; when neither "7" nor "8" is present, no signature is
        // required and the button reads "提交" from the start.
        if (!type.contains("7") && !type.contains("8")){
            btn_qian_zi.setText("提交");
        }
    }

    /**
     * Sums each row's height, measured with unspecified specs (0, 0), and sizes the ListView to
     * that total so every row shows without inner scrolling. For example, 5 rows of 120 px give a
     * height of 600 px. The width is set to match the parent, and the top margin is fixed at 148
     * dp converted with ObjectUtil.dip2px.
     */
    public void setHeight(BaseAdapter listAdapter) {
        int totalHeight = 0;
        int adapterCount = listAdapter.getCount();
        for (int i = 0; i < adapterCount; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
        }
        RelativeLayout.LayoutParams params1p = new RelativeLayout.LayoutParams(listView.getLayoutParams());
        params1p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params1p.height = totalHeight;
        params1p.topMargin = ObjectUtil.dip2px(this,148);
        listView.setLayoutParams(params1p);//设置ListView的布局参数Param（width与height）
    }

    /**
     * Dispatches clicks by view id; re_5 opens the dialog for the keShiSign path, while re_6 and
     * tv_huishou_qianzi open it for the huishousign path.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_huishou_gongsi:
                //弹出popwindow显示结果
                showPopDialog(v);
                break;
            case R.id.imgBack://返回上一步
                finish();
                break;
            case R.id.btn_cacl://返回上一步
                finish();
                break;
            case R.id.re_5:
                showCustomAlertDialog(_pathKeShi);
                break;
            case R.id.re_6:
                showCustomAlertDialog(_path);
                break;
            case R.id.tv_huishou_qianzi:
                showCustomAlertDialog(_path);
                break;
            case R.id.btn_qian_zi://提交
                // Checks run in order: the "8" signature, then the "7" signature, then the
                // company; only when all pass does beginSaveData disable the button.
                if (!isBuMen && type.contains("8")) {
                    Toast.makeText(this, "请先签字后重试！", Toast.LENGTH_SHORT).show();
                } else if (!isKeshi && type.contains("7")) {
                    Toast.makeText(this, "请先签字后重试！", Toast.LENGTH_SHORT).show();
                } else if (ObjectUtil.isBlank(compterID)){
                    Toast.makeText(this, "请选择回收公司后重试", Toast.LENGTH_SHORT).show();
                } else {
                    beginSaveData();
                }
                break;
        }
    }


    //popwindow
    private void showPopDialog(View v) {
        // 1.获取内容视图
        View contentView = getLayoutInflater().inflate(R.layout
                .list_view_adapter, null);
        //popwindow
        final PopupWindow pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // 2.设置外部可触模，如果不设置外部点击无法消失
        pop.setOutsideTouchable(true);
        // 3.设置内容立即获取焦点
        pop.setFocusable(true);
        pop.setTouchable(true); // 设置PopupWindow可触摸
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ListView listView = pop.getContentView().findViewById(R.id.listView);
        //3.设置适配器
        ResultAdapter resultAdapter = new ResultAdapter(getApplicationContext(),competerList);
        listView.setAdapter(resultAdapter);

        resultAdapter.notifyDataSetChanged();

        //item的点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                tv_gognsi.setText(competerList.get(i).get("name"));
                compterID = competerList.get(i).get("id");
                manager = competerList.get(i).get("manager");
                pop.dismiss();
                aframe.setAlpha(0);
                aframe.setVisibility(View.GONE);
            }
        });
        if (pop.isShowing()) {
            pop.dismiss();
        } else {// 显示PopupWindow
            pop.showAsDropDown(v,0,0);
        }
        aframe.setVisibility(View.VISIBLE);

        // aframe acts as a dimming overlay at 0.3 alpha while the popup is open.
        aframe.setAlpha(0.3f);

        //设置PopWindow消失的监听器
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                aframe.setAlpha(0);
                aframe.setVisibility(View.GONE);
            }
        });
    }


    //提交出库数据
    private void beginSaveData() {
        // The button stays disabled until the handler re-enables it on SEND_HTTP_ERROR_2 or a
        // non-zero status; on success the activity finishes.
        btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.inner_color));
        btn_qian_zi.setEnabled(false);
        //设置灰色
        btn_qian_zi.setTextColor(Color.parseColor("#909090"));
        progress.startProgressDialog();
        Common common = new Common();
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        // The processed token goes both into the URL query and into the "token" form field.
        token = SendUtil.send(token);
        Map<String, Object> par = new HashMap<>();
        par.put("token", token);
        // If getParams_2 returns null, post_file's String.valueOf turns it into the text "null".
        par.put("data", getParams_2());
        post_file(common.getRequstUrl() + "outbound/saveOutbound?token="+token, par,files);

    }

    //以json格式上传数据
    @SuppressLint("ResourceType")
    private String getParams_2() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("outStockNo",recoveryNo);//单据编号
            jsonObject.put("outStockTime",sdf.format(new Date()));//出库时间
            // The user id comes from the USERID_KEY_KU setting, or empty if unset.
            jsonObject.put("outStockPeo",MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU,""));//出库人员
            jsonObject.put("recoveryCompPeo",manager);//回收公司人员
            jsonObject.put("signTimeComp", huishouSignTime);//回收公司人签名时间
            jsonObject.put("signTimeStock", keshiSignTime);//出库人签名时间
            jsonObject.put("weight",totalWeight);//总重量
            jsonObject.put("num",""+allNumber);//总废物代数
            // batchNum is sent as the literal text "batchNum".
            jsonObject.put("batchNum","batchNum");//批次
            jsonObject.put("recoveryCo",compterID);//出库回收公司
            JSONArray array = new JSONArray();
            for (int i = 0; i < lastList.size(); i++) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("codeId",lastList.get(i).get("code_id"));
                jsonObject1.put("id", lastList.get(i).get("id"));
                jsonObject1.put("codeNum",lastList.get(i).get("code_num"));
                jsonObject1.put("officeId",lastList.get(i).get("office.id"));
                // Every item is sent with status "2".
                jsonObject1.put("status", "2");
                jsonObject1.put("officeName",lastList.get(i).get("officeName"));
                jsonObject1.put("num",""+lastList.get(i).get("number"));
                jsonObject1.put("type",lastList.get(i).get("type"));
                jsonObject1.put("weight",""+lastList.get(i).get("weight"));
                array.put(jsonObject1);
            }
            // mwList is embedded as a JSON string, not as a nested array.
            jsonObject.put("mwList",array.toString());
            return SendUtil.send(jsonObject.toString());
        } catch (Exception e) {
            btn_qian_zi.setEnabled(true);
            btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
            btn_qian_zi.setTextColor(Color.WHITE);
            e.printStackTrace();
        }
        return null;
    }

    //请求网络
    @SuppressLint("ResourceType")
    private void post_file(String url, Map<String, Object> paramsMap, List<File> files) {
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)//设置连接超时的时间
                .writeTimeout(60, TimeUnit.SECONDS)//设置写操作超时的时间
                .readTimeout(60, TimeUnit.SECONDS).build();//设置读操作超时的时
        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        //向建造者中添加各种参数
        if (listUris != null){
            // The loop runs over listUris but indexes files, so the two lists must stay the same
            // length. Each photo becomes a repeated "outStockUrl" part whose filename is prefixed
            // with the current milliseconds.
            for (int i = 0; i < listUris.size(); i++) {
                File file = files.get(i);
                // Image bytes come from decoding the URI and passing the bitmap through
                // ObjectUtil.getYaSuo and ReadImgToBinary2.getButyArray; the File supplies only
                // the name.
                Bitmap yaSuoBefor =  ObjectUtil.getBitmapFromUri(this,listUris.get(i));
                Bitmap yaSuoBitmap = ObjectUtil.getYaSuo(yaSuoBefor);
                byte[] data = ReadImgToBinary2.getButyArray(yaSuoBitmap);
                RequestBody body = RequestBody.create(MEDIA_TYPE_PNG, data);
                builder.addFormDataPart("outStockUrl", System.currentTimeMillis()+file.getName(), body);
            }
        }

        //向建造者添加文件
        try {
            File file = new File(_pathKeShi);

            Bitmap yaSuoBefor =  ObjectUtil.getBitmapFromUri(this,Uri.fromFile(file));
            Bitmap yaSuoBitmap = ObjectUtil.getYaSuo(yaSuoBefor);
            byte[] data = ReadImgToBinary2.getButyArray(yaSuoBitmap);
            RequestBody body = RequestBody.create(MEDIA_TYPE_PNG, data);
            builder.addFormDataPart("signUrlStock", file.getName(), body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //向建造者添加文件
        try {
            File file = new File(_path);
            Bitmap yaSuoBefor =  ObjectUtil.getBitmapFromUri(this,Uri.fromFile(file));
            Bitmap yaSuoBitmap = ObjectUtil.getYaSuo(yaSuoBefor);
            byte[] data = ReadImgToBinary2.getButyArray(yaSuoBitmap);
            RequestBody body = RequestBody.create(MEDIA_TYPE_PNG, data);
            builder.addFormDataPart("signUrlComp", file.getName(), body);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //向建造者添加普通参数
        if (paramsMap != null) {
            // Each parameter becomes a plain text field via String.valueOf.
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {

                builder.addFormDataPart(String.valueOf(entry.getKey()),String.valueOf(entry.getValue()));
            }
        }
        // 创建请求对象
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the callbacks on an OkHttp background thread, so they only post to handler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                // Common.REQUST_ERROR becomes the toast text shown by the handler.
                message.obj = Common.REQUST_ERROR;
                message.what = SEND_HTTP_ERROR_2;
                handler.sendMessage(message);
                Log.i("ydp", "onFailure");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    Message message = new Message();
                    message.obj = json;
                    message.what = SAVE_SUCCESS;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR_2;
                    message.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(message);
                }
            }


        });
    }

    /**
     * Builds a fresh dialog on every call. The SignView listener sets isSing on the first stroke,
     * and "clear" resets it. "OK" is refused until isSing is true; it then dismisses the dialog,
     * records the timestamp for whichever path was passed, and saves the view's bitmap to that
     * path.
     */
    public void showCustomAlertDialog(String path) {
        View view = LayoutInflater.from(this).inflate(R.layout.qian_zi_dialog, null);
        alertDialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        //显示
        alertDialog.show();

        //签字区域
        Button clear = view.findViewById(R.id.btn_clear);
        Button close = view.findViewById(R.id.btn_close);
        SignView signView = view.findViewById(R.id.signView);
        isSing = false;
        signView.setIsListener(new SignView.isSignListener() {
            @Override
            public void sign() {
                isSing = true;
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signView.clear();
                isSing = false;
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        Button btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSing) {
                    Toast.makeText(ChuKuConfirmActivity.this, "请先签字后再保存！", Toast.LENGTH_SHORT).show();
                } else {
                    //dialog消失
                    alertDialog.dismiss();
                    //记录签字时间
                    if (path.equals(_pathKeShi)){
                        keshiSignTime = sdf.format(new Date());
                    }else {
                        huishouSignTime = sdf.format(new Date());
                    }

                    Bitmap bitmap = JiePingUtil.getViewBitmap(signView);
                    saveSign(bitmap, path);
                }
            }
        });

    }



    /**
     * Stores the bitmap in mSignBitmap, replacing any earlier reference, because createFile reads
     * the field.
     */
    public void saveSign(Bitmap signBitmap, String path) {
        mSignBitmap = signBitmap;//得到位图
        createFile(path);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the most recent signature bitmap is still referenced here to recycle.
        if (mSignBitmap != null) {
            mSignBitmap.recycle();
        }
    }

    /**
     * Compresses mSignBitmap to JPEG at quality 100 in memory, writes it to path, and sets saved
     * only after the write and close succeed. It then picks the flag to set from the file name in
     * path and recomputes the submit label.
     */
    private void createFile(String path) {
        ByteArrayOutputStream baos = null;
        boolean saved = false;
        try {
            baos = new ByteArrayOutputStream();
            mSignBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] photoBytes = baos.toByteArray();
            if (photoBytes != null) {
                FileOutputStream fos = new FileOutputStream(new File(path));
                try {
                    fos.write(photoBytes);
                } finally {
                    fos.close();
                }
                saved = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                // The toast and flag updates run in finally; after an IOException while writing
                // the file they say so and leave the flags as they were.
                Toast.makeText(this, saved ? "保存成功！" : "保存失败！", Toast.LENGTH_SHORT).show();
                // Matching by file name ties the flag to the fixed names chosen in onCreate.
                if (saved && path.contains("keShiSign.jpg")) {
                    isKeshi = true;
                    tv_keshi_qianzi.setVisibility(View.GONE);//销毁掉
                    tv_keshi_qianzi_ok.setVisibility(View.VISIBLE);
                }
                if (saved && path.contains("huishousign.jpg")) {
                    isBuMen = true;
                    tv_huishou_qianzi.setVisibility(View.GONE);//销毁掉
                    tv_huishou_qianzi_ok.setVisibility(View.VISIBLE);
                }
                // For example, with type "7,8" and only keShiSign saved, isBuMen is false and type
                // contains "8", so the label reads "未签字".
                if ((!isBuMen && type.contains("8")) || (!isKeshi && type.contains("7"))) {

                    btn_qian_zi.setText("未签字");
                } else {
                    btn_qian_zi.setText("提交");
                }
            } catch (IOException e) {
                Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    private void addImage() {
        // The storage permission is requested only on API 23 to 28; below 23 and on 29 and up, the
        // camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(ChuKuConfirmActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.e("TAG", "没有权限");
                // After an earlier refusal a toast explains it before the request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.e("TAG", "没有权限,用户上次已经拒绝该权限，解释为什么需要这个权限");
                    Toast.makeText(ChuKuConfirmActivity.this, "需要权限才能上传图片哦", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(ChuKuConfirmActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                } else {
                    Log.e("TAG", "没有权限，申请权限");
                    // The outcome arrives in onRequestPermissionsResult, which calls toPic if
                    // permission is granted.
                    ActivityCompat.requestPermissions(ChuKuConfirmActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                }
            } else {
                Log.e("ydp", "有权限，执行相关操作");
                toPic();
            }
        } else {
            toPic();
        }
    }

    /**
     * Picks where the camera writes by API level: on Q and up, a URI from
     * ObjectUtil.createImageUri; on N to P, a FileProvider URI for xiangJiFile under authority
     * package + ".fileImageProvider"; below N, a file URI. On Q and up, xiangJiFile is still
     * created but the camera writes to the other URI, and post_file reads from that URI.
     */
    private void toPic() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        xiangJiFile = ObjectUtil.getNewFile(ChuKuConfirmActivity.this, "yizhongxin.jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            photoUri = ObjectUtil.createImageUri(ChuKuConfirmActivity.this);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//大于7.0使用此方法
            photoUri = FileProvider.getUriForFile(ChuKuConfirmActivity.this, getPackageName()+".fileImageProvider", xiangJiFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {//小于7.0使用此方法
            photoUri = Uri.fromFile(xiangJiFile);
        }
        // EXTRA_OUTPUT makes the camera write the full image to photoUri instead of returning a
        // thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        //开启activity
        startActivityForResult(intent, GO_XIANG_CE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                //grantResult[] 授权结果：PERMISSION_GRANTED 或者PERMISSION_DENIED
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "权限同意");
                    toPic();
                } else {
                    Log.e(TAG, "权限拒绝");
                    Toast.makeText(this, "权限拒绝", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning here means a cancelled photo or viewer leaves the lists
        // unchanged.
        if (resultCode == RESULT_CANCELED){
            return;
        }

        // The viewer returns the deleted photo's index, defaulting to 0; the same index is removed
        // from all three lists to keep them aligned.
        if (requestCode == 200){
            int index = data.getIntExtra("index",0);
            list.remove(index);
            files.remove(index);
            listUris.remove(index);
            baseDataAdapter.setList(list);
            baseDataAdapter.notifyDataSetChanged();
            return;
        }


        // The camera result is forwarded through the handler, which adds xiangJiFile and photoUri
        // to the lists.
        if (requestCode == GO_XIANG_CE) {
            Message message = new Message();
            message.what = YSA_SUO_SUCCESS;
            message.obj = xiangJiFile;
            handler.sendMessage(message);

        }
    }
}
