/*
 * Shows a confirmation screen for a warehouse record. The item list and counts arrive in the
 * launching Intent, the user may attach camera photos and draw up to two signatures, and one
 * submit tap posts everything as a multipart form. Captured photos pass from the camera result
 * through the Handler into three index-aligned lists (list, files, listUris), and list always
 * keeps a fixed add-image entry at its end. Each signature dialog writes a JPEG to one of two
 * fixed paths and sets a flag, and the sign_type setting decides which flags must be set before
 * submit is allowed. The upload runs on an OkHttp worker thread and reports back through the
 * Handler, which either finishes the screen with result 112 or re-enables the button.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.ruKu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.huiShou.MoreHuiShouAdapter1;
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

public class CHuRuKuConfirmActivity extends AppCompatActivity {

    /**
     * Request code for the camera capture. onActivityResult matches it to queue the captured file.
     */
    private static final int GO_XIANG_CE = 2;
    private static final String TAG = "ConfirmActivity";
    private String keshi;
    private String keshi_id;
    /**
     * Formatted times set when the re_5 signature (keshiSignTime) or the re_6 signature
     * (huishouSignTime) is confirmed. Both stay null until signed and then go into the request
     * JSON.
     */
    private String keshiSignTime;
    private String huishouSignTime;
    private TextView tv_keshi, tv_huishou_qianzi_ok, tv_keshi_qianzi_ok;
    private ListView listView;
    private TextView tv_total, tv_huishou_qianzi, tv_keshi_qianzi;
    private RecyclerView menuRecyclerView;
    private BaseDataAdapter baseDataAdapter;
    /**
     * Display entries for the photo grid: string forms of the photo Uris, followed by the
     * add-image drawable id as the last element. Index i here matches files and listUris at i for
     * every entry before that last one.
     */
    private ArrayList<String> list;
    private ArrayList<Uri> listUris = new ArrayList<>();
    private AlertDialog alertDialog;
    /**
     * Fixed signature file paths set in onCreate. _path holds the re_6 signature and _pathKeShi
     * the re_5 signature, and createFile overwrites them on every save.
     */
    private String _path;
    private String _pathKeShi;
    private Bitmap mSignBitmap;
    /**
     * Order number from the Intent, shown in the header and sent as warehoseNo.
     */
    private String recoveryNo = "";
    private List<File> files = new ArrayList<>();
    /**
     * Uri the camera writes the next photo to. It is set in toPic and read by the Handler when the
     * capture returns, so only the latest capture is tracked.
     */
    private Uri photoUri;
    private File xiangJiFile;
    /**
     * Message code onActivityResult uses to hand a finished capture to the Handler.
     */
    private final int YSA_SUO_SUCCESS = 528;
    /**
     * Runs on the thread that created the activity, so the OkHttp callbacks and the camera result
     * can safely touch views and lists here. Each message code is tested by a separate if, so a
     * message goes through every branch whose code matches.
     */
    @SuppressLint("HandlerLeak")
    private android.os.Handler handler = new Handler() {
        @Override
        @SuppressLint("ResourceType")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == YSA_SUO_SUCCESS) {
                File file = (File) msg.obj;
                // Prepending to all three lists keeps them aligned and leaves the add-image entry
                // last in list. Example: with one photo, list is [uriA, addId]; a new capture
                // makes it [uriB, uriA, addId], files [fileB, fileA] and listUris [uriB, uriA].
                files.add(0, file);
                list.add(0,photoUri+"");
                listUris.add(0,photoUri);
                baseDataAdapter.setList(list);
                baseDataAdapter.notifyDataSetChanged();
            }
            if (msg.what == SEND_HTTP_ERROR) {
                // Hides the progress dialog but leaves the submit button as it is.
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            // Network failure or non-2xx reply from post_file: restores the button to its enabled
            // blue style so the user can submit again.
            if (msg.what == SEND_HTTP_ERROR_2) {
                progress.stopProgressDialog();
                btn_qian_zi.setEnabled(true);
                btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                btn_qian_zi.setTextColor(Color.WHITE);
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SAVE_SUCCESS) {
                progress.stopProgressDialog();
                // The raw body goes through SendUtil.receive before it is parsed as JSON.
                String res = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // Status 0 means success: the caller gets result code 112, which is also put
                    // in the resultCode extra, and this screen closes.
                    if (jsonObject.getInt("status") == 0) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("resultCode", 112);
                        setResult(112, intent);
                        finish();
                    } else {
                        btn_qian_zi.setEnabled(true);
                        btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                        btn_qian_zi.setTextColor(Color.WHITE);
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Only an exact match of this message text opens the login screen, and
                        // this screen stays open underneath it.
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the body is not valid JSON or lacks status or msg. The button
                    // is re-enabled, and the progress dialog was already stopped above.
                    btn_qian_zi.setEnabled(true);
                    btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                    btn_qian_zi.setTextColor(Color.WHITE);
                    e.printStackTrace();
                }

            }
        }
    };
    /**
     * Item count from the Intent, sent as num, and the flow kind that picks the labels in initUI.
     */
    private String allNumber, souce;

    /**
     * Handler message codes. handleMessage reads them only when a message arrives, after
     * construction has set them, so their place below the Handler does not matter.
     */
    private int SEND_HTTP_ERROR = 10;
    private int SAVE_SUCCESS = 11;
    private final int SEND_HTTP_ERROR_2 = 141;

    private String totalWeight;
    private TextView tv_huishou_dan;
    /**
     * Comma list of sign-type digits from settings. A 5 requires the re_5 signature and a 6 the
     * re_6 signature before submit.
     */
    private String type;
    private Button btn_qian_zi;
    /**
     * Set by the SignView listener once the user draws in the open dialog. It is reset to false
     * each time a dialog opens or is cleared.
     */
    private boolean isSing;
    private CustomProgressDialog progress;
    /**
     * Item maps from the Intent list. getParams_2 turns each one into one mwList entry.
     */
    private List<Map<String, Object>> lastList;


    /**
     * Shared formatter for sign times and warehoseTime. SimpleDateFormat is not thread-safe, and
     * here it is only used from UI-thread code.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set by createFile after a successful save of the re_5 signature (isKeshi) or the re_6
     * signature (isBuMen). This class never resets them.
     */
    private boolean isKeshi;
    private boolean isBuMen;


    /**
     * Fixes both signature file paths before any dialog can open, reads the item list extra and
     * the souce flow kind, then builds the views. The list extra must be present, since calling
     * getmList on a null list1 throws NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chu_ru_ku_confirm);
        progress = CustomProgressDialog.createDialog(this);
        File file = ObjectUtil.getNewFile(this, "huishousign.jpg");
        _path = file.getAbsolutePath();
        File file1 = ObjectUtil.getNewFile(this, "keShiSign.jpg");
        _pathKeShi = file1.getAbsolutePath();
        ArrayBeanUtil list1 = (ArrayBeanUtil) getIntent().getSerializableExtra("list");
        lastList = list1.getmList();
        souce = getIntent().getStringExtra("souce");
        initUI();
    }

    /**
     * Reads the remaining Intent extras, labels the screen by flow kind, fills the item list and
     * the photo grid, and reads the sign_type setting that gates submit.
     */
    @SuppressLint({"SetTextI18n", "WrongConstant"})
    private void initUI() {
        Intent intent = getIntent();
        keshi = intent.getStringExtra("keshi");
        keshi_id = intent.getStringExtra("keshi_id");
        recoveryNo = intent.getStringExtra("recoveryNo");
        totalWeight = intent.getStringExtra("totalWeight");
        allNumber = intent.getStringExtra("allNumber");
        ArrayBeanUtil list1 = (ArrayBeanUtil) intent.getSerializableExtra("list");
        tv_keshi = (TextView) findViewById(R.id.tv_keshi);
        tv_huishou_dan = (TextView) findViewById(R.id.tv_huishou_dan);

        TextView tv_keshi_qianzi_1 = (TextView) findViewById(R.id.tv_keshi_qianzi_1);
        TextView tv_huishou_qianzi_1 = (TextView) findViewById(R.id.tv_huishou_qianzi_1);
        // souce must not be null, because a String switch on null throws NullPointerException. For
        // huishou only the order label changes and the signature captions keep their layout text;
        // an unknown value changes none of the three labels.
        switch (souce) {
            case "chuku":
                tv_huishou_dan.setText("出库单号：" + recoveryNo);
                tv_keshi_qianzi_1.setText("出库人员签名");
                tv_huishou_qianzi_1.setText("回收公司人员签名");
                break;
            case "ruku":
                tv_huishou_dan.setText("入库单号：" + recoveryNo);
                tv_keshi_qianzi_1.setText("回收人员签名");
                tv_huishou_qianzi_1.setText("入库人员签名");
                break;
            case "huishou":
                tv_huishou_dan.setText("回收单号：" + recoveryNo);
                break;
            case "zancun":
                tv_huishou_dan.setText("暂存单号：" + recoveryNo);
                tv_keshi_qianzi_1.setText("回收人员签名");
                tv_huishou_qianzi_1.setText("暂存点人员签名");
                break;
        }
        tv_keshi.setText(keshi);
        listView = (ListView) findViewById(R.id.listView);
        // The adapter shows the same map list that getParams_2 later sends, and tv_total shows its
        // size rather than allNumber.
        MoreHuiShouAdapter1 adapter = new MoreHuiShouAdapter1(this, list1.getmList());
        listView.setAdapter(adapter);
        // Called after the adapter is set, so every row can be measured.
        setHeight(adapter);

        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_total.setText(list1.getmList().size() + "");
        menuRecyclerView = (RecyclerView) findViewById(R.id.menuRecyclerView);
        // Four photo cells per row.
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 4);
        manager.setOrientation(OrientationHelper.VERTICAL);
        menuRecyclerView.setLayoutManager(manager);
        menuRecyclerView.addItemDecoration(new MyItemDecoration3());

        // A new list is made each time initUI runs, and it starts with only the add-image entry.
        list = new ArrayList<>();
        // 最后一项为拍照按钮（资源 id）
        list.add(R.drawable.x_add_image + "");
        baseDataAdapter = new BaseDataAdapter(list);
        menuRecyclerView.setAdapter(baseDataAdapter);
        baseDataAdapter.setOnItemClickListener(new BaseDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The last position is always the add-image entry, because photos are only ever
                // inserted at index 0.
                if (position == list.size() - 1) {
                    //拍照
                    addImage();
                } else {
                    //跳转
                    String s = list.get(position);
                    Uri fileUri = Uri.fromFile(new File(s));
                    Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                    intent.putExtra("img_url", fileUri + "");
                    intent.putExtra("index", position);
                    intent.putExtra("isCanDelete",true);
                    try {
                        // Copies every entry except the trailing add-image id, so the viewer gets
                        // only photos, in grid order, with indexes matching grid positions.
                        ArrayList<String> list33 = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            if (list.size() - 1 == i) {
                                break;
                            } else {
                                list33.add(list.get(i));
                            }
                        }
                        intent.putStringArrayListExtra("uris", list33);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Request code 200: the viewer returns the index to delete, which
                    // onActivityResult handles.
                    startActivityForResult(intent, 200);
                }
            }

            @Override
            public void onLongClick(int position) {

            }
        });
        tv_keshi_qianzi = (TextView) findViewById(R.id.tv_keshi_qianzi);
        tv_huishou_qianzi = (TextView) findViewById(R.id.tv_huishou_qianzi);
        tv_keshi_qianzi_ok = (TextView) findViewById(R.id.tv_keshi_qianzi_ok);
        tv_huishou_qianzi_ok = (TextView) findViewById(R.id.tv_huishou_qianzi_ok);
        btn_qian_zi = (Button) findViewById(R.id.btn_qian_zi);
        // With a debugger attached, an unset sign_type defaults to all eight types, which makes
        // both signatures required. Otherwise it defaults to empty and no signature is required.
        if (Debug.isDebuggerConnected()) {
            type = MyApplication.mSettings.getString("sign_type", "1,2,3,4,5,6,7,8");
        } else {
            type = MyApplication.mSettings.getString("sign_type", "");
        }

        // contains matches substrings, so a value such as 15 also counts as type 5. When neither 5
        // nor 6 is present no signature is needed, and the button text becomes 提交 from the start.
        if (type.contains("5") || type.contains("6")) {
        } else {
            btn_qian_zi.setText("提交");
        }

    }

    // ListView中item的高度设置

    public void setHeight(BaseAdapter listAdapter) {
        // Sums the natural heights of all rows so the ListView is exactly tall enough to show them
        // without scrolling. measure(0, 0) passes UNSPECIFIED for both sides, so each row reports
        // its content height; for example, three rows of 120 px give 360 px.
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView); // listAdapter.getView(i, null, listView)得到每个listView的item项
            listItem.measure(0, 0); // 计算子项view 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        // Only width and height are copied from the old params. Rules and margins from the layout
        // file are lost, which is why topMargin is set again below.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(listView.getLayoutParams());
        // The 148 dp top margin is converted to pixels for the current screen density.
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = totalHeight;
        params.topMargin = ObjectUtil.dip2px(this, 148);
        listView.setLayoutParams(params);
    }

    /**
     * Dispatches clicks by view id. Submit checks the re_6 signature first, then re_5. Only when
     * every signature that type requires is done does it grey out and disable the button before
     * saving, so a second tap cannot send twice while the request runs.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cacl:
                finish();
                break;
            case R.id.btn_qian_zi:
                if (!isBuMen && type.contains("6")) {
                    Toast.makeText(this, "请先签字后重试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isKeshi && type.contains("5")) {
                    Toast.makeText(this, "请先签字后重试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.inner_color));
                btn_qian_zi.setEnabled(false);
                btn_qian_zi.setTextColor(Color.parseColor("#909090"));
                beginSaveData();
                break;
            // re_6 signs into _path and re_5 into _pathKeShi. createFile later tells the two apart
            // by file name.
            case R.id.re_6:
                showCustomAlertDialog(_path);
                break;
            case R.id.re_5:
                showCustomAlertDialog(_pathKeShi);
                break;
            case R.id.imgBack:
                finish();
                break;
        }
    }

    /**
     * Starts the progress dialog that the Handler later stops. The token defaults to 无 when none
     * is stored, and the encoded token goes both in the URL query and as a form field, next to the
     * encoded JSON under data.
     */
    private void beginSaveData() {
        progress.startProgressDialog();
        Common common = new Common();
        String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("data", getParams_2());
        String url = common.getRequstUrl() + "warehouse/saveWarehouse?token=" + token;
        post_file(url, map, files);

    }

    /**
     * Builds the record JSON, encodes the whole text with SendUtil.send and returns the result. On
     * any exception it re-enables the button and returns null.
     */
    @SuppressLint("ResourceType")
    private String getParams_2() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("warehoseNo", recoveryNo);
            jsonObject.put("warehoseTime", sdf.format(new Date()));
            jsonObject.put("warehosePeo", MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU, ""));
            // recoveryPeo is sent as the four-letter text null, not as a JSON null.
            jsonObject.put("recoveryPeo", "null");
            // A sign time that is still null is dropped, because Android's JSONObject.put removes
            // the key for a null value. An unsigned side therefore sends no time field.
            jsonObject.put("signTimeWare", keshiSignTime);
            jsonObject.put("signTimeRecovery", huishouSignTime);
            jsonObject.put("weight", totalWeight);
            jsonObject.put("num", allNumber + "");
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < lastList.size(); i++) {
                JSONObject jsonObject1 = new JSONObject();
                // Each item map is read by fixed keys. A missing key gives a null value, which
                // leaves that field out of the entry.
                jsonObject1.put("codeId", lastList.get(i).get("code_id"));
                jsonObject1.put("id", lastList.get(i).get("id"));
                jsonObject1.put("codeNum", lastList.get(i).get("code_num"));
                jsonObject1.put("officeId", lastList.get(i).get("office.id"));
                jsonObject1.put("status", "1");
                @SuppressLint("ResourceType") List<Map<String, Object>> list1 = (List<Map<String, Object>>) lastList.get(i).get("mwDetail");
                // Picks the signer of the last detail whose frequency reads 2. Because the value
                // is compared after +"", a number 2 and the text 2 both match.
                for (int j = 0; list1 != null && j < list1.size(); j++) {
                    if ("2".equals(list1.get(j).get("frequency") + "")) {
                        jsonObject1.put("detialSignName", list1.get(j).get("signPeoTwo") + "");
                    }
                }
                // When no detail has frequency 2, the last detail's signPeoTwo is used. Example:
                // frequencies [1, 3] take index 1 here, [1, 2, 3] take index 1 through the loop
                // above, and an empty or absent mwDetail leaves the field out.
                if (!jsonObject1.has("detialSignName")) {
                    if (list1 != null && list1.size() > 0) {
                        jsonObject1.put("detialSignName", list1.get(list1.size() - 1).get("signPeoTwo") + "");
                    }
                }
                jsonObject1.put("officeName", lastList.get(i).get("officeName"));
                jsonObject1.put("num", lastList.get(i).get("number") + "");
                jsonObject1.put("type", lastList.get(i).get("type"));
                jsonObject1.put("weight", lastList.get(i).get("weight") + "");
                jsonArray.put(jsonObject1);
            }
            // mwList is sent as a JSON string nested inside the object, not as an array.
            jsonObject.put("mwList", jsonArray.toString());
            String send = jsonObject.toString();
            String encode = SendUtil.send(send);
            return encode;
        } catch (Exception e) {
            btn_qian_zi.setEnabled(true);
            btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
            btn_qian_zi.setTextColor(Color.WHITE);
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 上传带文件的form表单
     */
    @SuppressLint("ResourceType")
    private void post_file(String actionUrl,
                           Map<String, Object> paramsMap, List<File> files) {
        // Builds a fresh client on each call with 60-second connect, write and read timeouts. It
        // adds the photos, the two signatures and the plain fields as form parts, then posts
        // asynchronously, and the result always comes back through the Handler rather than a
        // return value.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)//设置连接超时时间
                .writeTimeout(60, TimeUnit.SECONDS)//设置写入超时时间
                .readTimeout(60, TimeUnit.SECONDS)//设置读取超时
                .build();

        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);


        //压缩拍摄的图片并添加到MultipartBody
        if (listUris != null) {
            // The image bytes come from listUris, while files.get(i) only supplies the part name.
            // This relies on both lists having the same size and order. The millisecond prefix
            // keeps the names apart.
            for (int i = 0; i < listUris.size(); i++) {
                // Each photo is decoded, shrunk by getYaSuo and re-encoded in memory before
                // upload; this method writes nothing back to disk.
                Bitmap bitmap = ObjectUtil.getBitmapFromUri(CHuRuKuConfirmActivity.this, listUris.get(i));
                Bitmap yaSuo = ObjectUtil.getYaSuo(bitmap);
                byte[] buty = ReadImgToBinary2.getButyArray(yaSuo);
                RequestBody body = RequestBody.create(MediaType.parse("image/*"), buty);
                multipartBodyBuilder.addFormDataPart("warehoseUrl", System.currentTimeMillis() + files.get(i).getName(), body);
            }
        }
        // Each signature part is built in its own try. If that file cannot be read or converted,
        // the exception is caught and only that part is left out of the form.
        try {
            File file = new File(_pathKeShi);
            Bitmap bitmap = ObjectUtil.getBitmapFromUri(CHuRuKuConfirmActivity.this, Uri.fromFile(file));
            Bitmap yaSuo = ObjectUtil.getYaSuo(bitmap);
            byte[] buty = ReadImgToBinary2.getButyArray(yaSuo);
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), buty);
            // The re_5 signature goes under signUrlRecovery and the re_6 one under signUrlWare
            // below. Both part names are the fixed file names.
            multipartBodyBuilder.addFormDataPart("signUrlRecovery", file.getName(), body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            File file = new File(_path);
            Bitmap bitmap = ObjectUtil.getBitmapFromUri(CHuRuKuConfirmActivity.this, Uri.fromFile(file));
            Bitmap yaSuo = ObjectUtil.getYaSuo(bitmap);
            byte[] buty = ReadImgToBinary2.getButyArray(yaSuo);
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), buty);
            multipartBodyBuilder.addFormDataPart("signUrlWare", file.getName(), body);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every map value is sent as text through String.valueOf.
        if (paramsMap != null) {
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                multipartBodyBuilder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }

        final Request request = new Request.Builder()
                .url(actionUrl)
                .post(multipartBodyBuilder.build())
                .build();
        // The callbacks run on an OkHttp worker thread, so they only build messages and leave all
        // view work to the Handler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                final Message message = new Message();
                message.obj = Common.REQUST_ERROR;
                message.what = SEND_HTTP_ERROR_2;
                handler.sendMessage(message);
                Log.i("ydp", "onFailure");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    // A response body can be read only once, so its text is kept before it is
                    // handed on.
                    final String res = response.body().string();

                    final Message message = new Message();
                    message.obj = res;
                    message.what = SAVE_SUCCESS;
                    handler.sendMessage(message);

                } else {
                    // Any non-2xx status is treated like a network failure, with the same message
                    // code and error text.
                    final Message message = new Message();
                    message.what = SEND_HTTP_ERROR_2;
                    message.obj = Common.REQUST_ERROR;
                    handler.sendMessage(message);
                    Log.d("response", response.body().string());
                }
            }
        });

    }

    /**
     * Opens a new signing dialog for one target file. OK refuses to save until the user has drawn,
     * records the sign time for the side signPath names, then captures the SignView as a bitmap
     * and writes it to signPath. Close dismisses without saving and leaves earlier signatures as
     * they were.
     */
    public void showCustomAlertDialog(final String signPath) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.qian_zi_dialog, null);
        alertDialog = new AlertDialog.Builder(this)
                .setView(layout)
                .create();
        alertDialog.show();
        Button btn_clear = layout.findViewById(R.id.btn_clear);
        Button btn_close = layout.findViewById(R.id.btn_close);
        final SignView mView = layout.findViewById(R.id.signView);
        isSing = false;
        mView.setIsListener(new SignView.isSignListener() {
            @Override
            public void sign() {
                isSing = true;
            }
        });
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.clear();
                isSing = false;
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        Button btn_ok = layout.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSing) {
                    Toast.makeText(CHuRuKuConfirmActivity.this, "请先签字后再保存！", Toast.LENGTH_SHORT).show();
                    return;
                }
                alertDialog.dismiss();
                // Compared by value with _pathKeShi; any other path counts as the re_6 side.
                if (signPath.equals(_pathKeShi)) {
                    keshiSignTime = sdf.format(new Date());
                } else {
                    huishouSignTime = sdf.format(new Date());
                }
                Bitmap viewBitmap = JiePingUtil.getViewBitmap(mView);
                saveSign(viewBitmap, signPath);
            }
        });

    }


    /**
     * Keeps the bitmap in mSignBitmap for createFile and for recycling in onDestroy. Each save
     * replaces the reference held from the one before.
     */
    public void saveSign(Bitmap bitmap, String signPath) {
        mSignBitmap = bitmap;
        createFile(signPath);
    }


    /**
     * Recycles only the last signature bitmap kept by saveSign.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSignBitmap != null)
            mSignBitmap.recycle();
    }

    /**
     * Encodes mSignBitmap as a JPEG at quality 100 into memory, then writes the bytes over
     * signPath. Only after the write succeeds does it mark that side signed, swap its hint for the
     * done label and update the submit button text.
     */
    private void createFile(String signPath) {

        ByteArrayOutputStream bos = null;
        boolean saved = false;
        try {
            bos = new ByteArrayOutputStream();
            mSignBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bytes = bos.toByteArray();

            if (bytes != null) {
                File file = new File(signPath);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(bytes);
                } finally {
                    // The file stream is closed even when write throws. In that case saved stays
                    // false and the failure toast shows.
                    fos.close();
                }
                saved = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null)
                    bos.close();
                if (!saved) {
                    Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
                    // The side is chosen by file name, so the two fixed names given in onCreate
                    // must stay in step with these checks.
                    if (signPath.contains("keShiSign.jpg")) {
                        isKeshi = true;
                        tv_keshi_qianzi.setVisibility(View.GONE);
                        tv_keshi_qianzi_ok.setVisibility(View.VISIBLE);
                    }
                    if (signPath.contains("huishousign.jpg")) {
                        isBuMen = true;
                        tv_huishou_qianzi.setVisibility(View.GONE);
                        tv_huishou_qianzi_ok.setVisibility(View.VISIBLE);
                    }
                    // Submit text appears once every required side is signed. Example: with type
                    // 5,6 and only re_5 saved, isKeshi is true and isBuMen false, so the button
                    // reads 未签字 until re_6 is saved too.
                    if ((isBuMen || !type.contains("6")) && (isKeshi || !type.contains("5"))) {
                        btn_qian_zi.setText("提交");
                    } else {
                        btn_qian_zi.setText("未签字");
                    }
                }
            } catch (IOException e) {
                Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }


    }

    /**
     * 添加图片
     */
    private void addImage() {
        //Build.VERSION.SDK_INT 获取当前 Android SDK 的版本号
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //6.0才用动态权限
            initPermission();
        } else {
            //拍照
            toPic();
        }
    }

    /**
     * 拍照
     */
    private void toPic() {
        // 创建File对象，用于存储拍照后的图片
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // getNewFile puts the current time before the name, so on API levels below 29 each
        // capture gets its own file.
        xiangJiFile = ObjectUtil.getNewFile(CHuRuKuConfirmActivity.this,"yizhongxin.jpg");
        // From Android 10 the camera writes to a MediaStore Uri from createImageUri, and
        // xiangJiFile only lends its name to the upload part. Android 7 to 9 need a FileProvider
        // content Uri with read and write grants, because file Uris cannot be passed to another
        // app there. Older versions pass the file Uri directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            photoUri = ObjectUtil.createImageUri(this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileImageProvider", xiangJiFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            photoUri = Uri.fromFile(xiangJiFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The result comes back in onActivityResult under GO_XIANG_CE.
        startActivityForResult(intent, GO_XIANG_CE);

    }

    /**
     * 请求动态权限
     */
    private static final int REQUEST_WRITE_STORAGE = 163;

    /**
     * Below API 29, only WRITE_EXTERNAL_STORAGE is checked before opening the camera.
     */
    private void initPermission() {
        //判断有没有权限:如果有则返回 PackageManager.PERMISSION_GRANTED  否则就返回 PackageManager.PERMISSION_DENIED
        int checkSelfPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // On Android 10 and later the check is skipped and the camera opens at once. Below that,
        // the camera opens only after the permission is granted, through
        // onRequestPermissionsResult; both branches below make the same request and differ only by
        // the toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && checkSelfPermission != PackageManager.PERMISSION_GRANTED) {  //判断用户是否拥有这个权限
            Log.e("TAG", "没有权限");
            //判断是否需要向用户解释为什么需要该权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.e("TAG", "没有权限,用户上次已经拒绝该权限，解释为什么需要这个权限");
                Toast.makeText(this, "需要权限才能上传图片哦", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            } else {
                Log.e("TAG", "没有权限，申请权限");
                //申请权限:
                //permissions:权限数组 requestCode:请求码
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            }
        } else {
            Log.e("ydp", "有权限，执行相关操作");
            toPic();
        }
    }

    /**
     * 获取权限之后结果回调
     *
     * @param requestCode  请求的识别码
     * @param permissions  权限数组
     * @param grantResults 结果数组
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code 163 has to match.
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // An empty result array counts as denied; this happens when the request is
            // interrupted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {  //用户同意权限
                Log.e(TAG, "权限同意");
                toPic();
            } else {  //用户拒绝权限
                Log.e(TAG, "权限拒绝");
                Toast.makeText(this, "权限拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or viewer returns here, so nothing is added or removed.
        if (resultCode == Activity.RESULT_CANCELED) return;
        if (requestCode == 200) {
            // The viewer returns the position it removed. Removing that position from all three
            // lists keeps them aligned, and since it lies below the add-image entry, that entry
            // stays last. A missing index extra removes position 0.
            int index = data.getIntExtra("index", 0);
            list.remove(index);
            files.remove(index);
            listUris.remove(index);
            baseDataAdapter.setList(list);
            baseDataAdapter.notifyDataSetChanged();
        } else {
            // Hands the capture file to the Handler, which prepends it, together with photoUri, to
            // the lists.
            if (requestCode == GO_XIANG_CE) {
                Message message = new Message();
                message.what = YSA_SUO_SUCCESS;
                message.obj = xiangJiFile;
                handler.sendMessage(message);
            }
        }
    }
}
