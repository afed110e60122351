/*
 * Assembles one medical-waste recovery record and uploads it. It shows the items passed in by
 * intent, asks the server for a recovery number, captures department and collector signatures in a
 * dialog, and lets the user take scene photos, then posts everything as one multipart form. OkHttp
 * callbacks run off the main thread, so they send Messages to the handler, which updates views,
 * asks for the number again and, on a saved record, finishes with result 112. Signatures are
 * written to two fixed JPEG paths set in onCreate, and createFile sets isKeshi/isBuMen, which
 * onClick checks against the sign_type setting before beginSaveData. Photos live in three lists
 * (list, files, listUris) that are inserted into and removed from at the same index.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.huiShou;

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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivity;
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
 * 医废-回收
 */
public class ConfirmActivity extends Activity {
    /**
     * Shows the recovery number once the handler has stored it in recoveryNo.
     */
    private TextView tv_huishou_dan;
    private ListView listView;
    private String keshi = "";
    private String keshi_id = "";//科室id
    private TextView tv_keshi;
    private TextView tv_total; //回收总数
    private AlertDialog alertDialog;
    private Bitmap mSignBitmap;
    /**
     * Read from the "sign_type" setting and tested with contains, so a value holding both "1" and
     * "2" requires both signatures, and a value holding neither lets the record be submitted with
     * none.
     */
    private String type;//配置的类型 1 为科室签字  2 为回收人签字
    private static final String TAG = "ConfirmActivity";

    /**
     * Item maps from the "list" extra; getParams_2 reads the keys id, code, office.id, officeName,
     * number, type and weight from each, plus officeName of the first item.
     */
    private List<Map<String, Object>> lastList; //集合数据
    /**
     * Created anew by each toPic call; onActivityResult hands it to the handler, which inserts it
     * at the front of files.
     */
    private File xiangJiFile;// 拍照生成的文件
    private CustomProgressDialog progress;// 等待
    private static final int REQUEST_WRITE_STORAGE = 0x00a3; // 存储权限请求码
    private static final int GO_XIANG_CE = 2;

    /**
     * Set by the signature dialog's OK button for the collector path, formatted with sdf; it is
     * sent as signTimeRecoveryOne.
     */
    private String huishouSignTime; //回收人签字时间

    private String totalWeight; // 总重量 totalWeightOne
    private String allNumber;

    /**
     * Empty until the handler stores the server's data field; getParams_2 sends whatever it holds
     * at the moment of submitting.
     */
    private String recoveryNo = "";//回收单号

    /**
     * Photo files, newest first, kept at the same indices as listUris; post_file takes only each
     * file's name from here.
     */
    private List<File> files = new ArrayList<>();
    /**
     * Set by createFile to whether the department signature was written; onClick blocks submitting
     * while it is false and type contains "1".
     */
    private boolean isKeshi;
    private boolean isBuMen;//回收人是否已签字

    /**
     * Adapter entries for the photo grid: the camera tile's drawable id is added first and photos
     * are inserted at index 0, so the tile stays at the end and a click on the last position opens
     * the camera.
     */
    private ArrayList<String> list;
    private RecyclerView menuRecyclerView;
    private BaseDataAdapter baseDataAdapter;

    /**
     * Target the camera writes to, replaced on each toPic call and read by the handler when the
     * capture result arrives.
     */
    private Uri photoUri; // 相机 拍照后的Url

    private Button btn_qian_zi;
    private TextView tv_keshi_qianzi;
    private TextView tv_keshi_qianzi_ok;

    private TextView tv_huishou_qianzi;
    private TextView tv_huishou_qianzi_ok;

    private String keshiSignTime; // 科室签字time

    /**
     * Shared by the signature dialog: reset to false each time it opens, set when the SignView
     * reports drawing, cleared by the clear button; OK refuses to save while it is false.
     */
    private boolean isSing; // 是否签字

    private String souce; // 回收页来源

    private String  sign_dir; //签字路径
    /**
     * Fixed path of huishousign.jpg; createFile recognises the collector signature by that name,
     * and post_file uploads whatever the file holds.
     */
    private String  _path; //回收人签字路径
    /**
     * Fixed path of keShiSign.jpg; the dialog compares its path argument to this one to decide
     * which sign time to set.
     */
    private String  _pathKeShi; // 科室签字路径 科室

    /**
     * 医废-回收 签字
     * @param savedInstanceState
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        progress = CustomProgressDialog.createDialog(ConfirmActivity.this);
        sign_dir = ConfirmActivity.this.getApplicationContext().getPackageResourcePath() +"/files/";
        // Both signature paths are fixed here before any dialog can open, since
        // showCustomAlertDialog, createFile and post_file all work from them.
        File file = ObjectUtil.getNewFile(this, "huishousign.jpg");
        _path = file.getAbsolutePath();

        File fileKeShi = ObjectUtil.getNewFile(this, "keShiSign.jpg");
        _pathKeShi = fileKeShi.getAbsolutePath();

        // The same "list" extra is read again in initUI for the list view and the total.
        lastList = ((ArrayBeanUtil)getIntent().getSerializableExtra("list")).getmList();

        souce = getIntent().getStringExtra("souce");

        initUI();
        // The handler stops this progress dialog when the recovery-number request answers.
        progress.startProgressDialog();
        initData();
    }

    /**
     * Asks the server for a new recovery number with the token from settings (default 无) passed
     * through SendUtil.send. The callback does not touch views; it posts the raw body as
     * ONCREATE_SUCCESS or an error text as SEND_HTTP_ERROR_1 to the handler, whose failure
     * branches call this method again.
     */
    private void initData() {
        Map<String, Object> parmasMap = new HashMap<>();
        String token = "无";

        token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, token));

        parmasMap.put("token", token);
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "communal/getRecoveryNo", parmasMap, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR_1;
                message.obj = "请求网络错误，请重试！";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {//回调的方法执行在子线程。
                    String responseStr = response.body().string();
                    Message message = new Message();
                    message.what = ONCREATE_SUCCESS;
                    message.obj = responseStr;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR_1;
                    message.obj = "请求网络错误，请重试！";

                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(message);
                }

            }
        });
    }

    @SuppressLint({"SetTextI18n", "WrongConstant"})
    private void initUI() {
        keshi = getIntent().getStringExtra("keshi");
        keshi_id = getIntent().getStringExtra("keshi_id");
        totalWeight = getIntent().getStringExtra("totalWeight");
        allNumber = getIntent().getStringExtra("allNumber");
        ArrayBeanUtil aBeanUtil = (ArrayBeanUtil) getIntent().getSerializableExtra("list");
        tv_keshi = findViewById(R.id.tv_keshi);
        tv_huishou_dan = findViewById(R.id.tv_huishou_dan);
        tv_keshi.setText(keshi);
        listView = (ListView) findViewById(R.id.listView);

        // setHeight then gives the ListView the summed height of all its rows, so every item is
        // laid out at once.
        MoreHuiShouAdapter1 as = new MoreHuiShouAdapter1(ConfirmActivity.this, aBeanUtil.getmList());
        listView.setAdapter(as);
        setHeight(as);
        tv_total = (TextView) findViewById(R.id.tv_total);
        // The total is the number of item entries, not the allNumber extra, which is only sent to
        // the server.
        tv_total.setText("" + aBeanUtil.getmList().size());

        menuRecyclerView = (RecyclerView) findViewById(R.id.menuRecyclerView);
        //构建一个LayoutManager 此处使用GridLayoutManager
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        //设置竖向滑动
        gridLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        menuRecyclerView.setLayoutManager(gridLayoutManager);
        //添加ItemDecoration 下划线
        menuRecyclerView.addItemDecoration(new MyItemDecoration3());

        list = new ArrayList<>();
        // The camera tile is stored as the string form of its drawable resource id, alongside
        // photo entries that are uri strings.
        String strUri = String.valueOf(R.drawable.cameraed);
        list.add(strUri);

        baseDataAdapter = new BaseDataAdapter(list);
        menuRecyclerView.setAdapter(baseDataAdapter);
        baseDataAdapter.setOnItemClickListener(new BaseDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {

                // The last position is the camera tile; any other position is a photo.
                if (position == list.size() - 1) {
                    addImage();

                } else {
                    // The preview gets the tapped entry, its index and every photo entry; it
                    // reports back under request code 200, where onActivityResult removes that
                    // index from all three lists.
                    String imgUrl = list.get(position);

                    Uri uri = Uri.fromFile(new File(imgUrl));

                    Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                    intent.putExtra("img_url", "" + uri);
                    intent.putExtra("index", position);
                    intent.putExtra("isCanDelete", true);

                    //-1 是去掉末尾的一个照相机图片
                    ArrayList<String> fileList = new ArrayList<>();
                    try {
                        int i = 0;
                        // Copies every entry except the last one (the camera tile); with two
                        // photos plus the tile, size 3 gives a list of 2.
                        while ((i < list.size())) {
                            if(list.size() -1 == i) {
                                break;
                            } else {
                                fileList.add(list.get(i));
                            }
                            i++;
                        }
                        intent.putStringArrayListExtra("uris", fileList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ConfirmActivity.this.startActivityForResult(intent, 200);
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
        if (Debug.isDebuggerConnected()) {
            type = MyApplication.mSettings.getString("sign_type", "");
        } else {
            type = MyApplication.mSettings.getString("sign_type", "");
        }

        // With neither digit in type no signature will be checked, so the button is labelled for
        // submitting right away.
        if (!type.contains("1") && !type.contains("2")) {
            btn_qian_zi.setText("提交");
        }

    }

    /**
     * Measures each row with unspecified size (0, 0) and adds the heights, e.g. three rows of 120
     * px give 360 px, then applies that height, full width and a 148 dp top margin to the
     * ListView.
     */
    public void setHeight(BaseAdapter mListAdapter) {
        int totalHeight = 0;
        for (int i = 0, len = mListAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = mListAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        // Fresh RelativeLayout params are built from the current ones, so the top margin is set
        // explicitly afterwards.
        RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(listView.getLayoutParams());
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = totalHeight;
        //设置margin
        params.topMargin = ObjectUtil.dip2px(this,148f);;
        listView.setLayoutParams(params);
    }

    /**
     * Dispatches clicks by view id: back and cancel close the screen, re_5 and re_6 open the
     * signature dialog for the department and collector files, and btn_qian_zi submits.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btn_cacl:
                finish();
                break;
            case R.id.re_5:
                showCustomAlertDialog(_pathKeShi);
                break;
            case R.id.re_6:
                showCustomAlertDialog(_path);
                break;
            case R.id.btn_qian_zi:
                // Each signature is demanded only when type contains its digit; the collector's is
                // checked first, with the same message for both.
                if (!isBuMen && type.contains("2")) {
                    Toast.makeText(this, "请先签字后重试！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isKeshi && type.contains("1")) {
                    Toast.makeText(this, "请先签字后重试！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Greyed and disabled so one tap sends one upload. The error paths in getParams_2
                // and the handler turn it back on.
                btn_qian_zi.setBackgroundColor(Color.parseColor("#e3e3e3"));
                btn_qian_zi.setEnabled(false);
                btn_qian_zi.setTextColor(Color.parseColor("#909090"));

                /** 签字完成 开始上传*/
                beginSaveData();
                break;
            default:
                break;

        }
    }

    /** 保存数据 */
    private void beginSaveData() {
        progress.startProgressDialog();
        Common common = new Common();
        String mUrl = common.getRequstUrl();
        String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        mUrl += "recovery/saveReovery?token=" + token;  //回收签字添加

        Map<String, Object> parmasMap = new HashMap<>();
        parmasMap.put("token", token);
        parmasMap.put("data", getParams_2());

        post_file(mUrl,  parmasMap, files);
    }

    /**
     * Builds the record: header fields, then mwList, an array of one object per item with status
     * "0", stored as a JSON string inside the outer object. The whole object goes through
     * SendUtil.send. On any exception the button is restored and null is returned.
     */
    private String getParams_2() {
        try {
            JSONObject jsonObject = new JSONObject();

            /** 回收单号 */
            jsonObject.put("recoveryNo", recoveryNo);
            // One timestamp serves both recoveryTime and fisrtWeighTime, so the two fields always
            // match.
            String recoveryTime = sdf.format(new Date());
            jsonObject.put("recoveryTime", recoveryTime);
            // The current user id from settings, or "" when it is not stored.
            jsonObject.put("recoveryPeoOne",  MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU, ""));
            // With an empty lastList this get(0) throws, which lands in the catch below.
            jsonObject.put("officePeo",  lastList.get(0).get("officeName"));
            jsonObject.put("signTimeOffice",  keshiSignTime);
            jsonObject.put("signTimeRecoveryOne",  huishouSignTime);
            jsonObject.put("totalWeightOne",  totalWeight);
            jsonObject.put("officeId",  keshi_id);
            jsonObject.put("officeName",  keshi);
            jsonObject.put("fisrtWeighTime",  recoveryTime);
            jsonObject.put("totalNumOne",  allNumber);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < lastList.size(); i++) {
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("codeId",lastList.get(i).get("id"));
                jsonObject2.put("codeNum",lastList.get(i).get("code"));
                jsonObject2.put("officeId",lastList.get(i).get("office.id"));
                jsonObject2.put("status","0");
                jsonObject2.put("officeName",lastList.get(i).get("officeName"));
                jsonObject2.put("num",lastList.get(i).get("number"));
                jsonObject2.put("type",lastList.get(i).get("type"));
                jsonObject2.put("weight",lastList.get(i).get("weight"));
                jsonArray.put(jsonObject2);
            }
            jsonObject.put("mwList", jsonArray.toString());
            return SendUtil.send(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();

            btn_qian_zi.setEnabled(true);
            btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
            btn_qian_zi.setTextColor(Color.WHITE);
        }
        return null;
    }

    @SuppressLint("ResourceType")
    private void post_file(String url, Map<String, Object> parmasMap , List<File> listFile) {
        //设置连接超时为 60s
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);


        // Image bytes come from listUris, decoded and compressed by getYaSuo, while each part's
        // file name is taken from listFile at the same index, so the two lists must stay aligned.
        if (listUris != null) {
            for (int i = 0; i < listUris.size(); i++) {
                Bitmap fileBitmap = ObjectUtil.getBitmapFromUri(ConfirmActivity.this, listUris.get(i));
                Bitmap fileBitmap2 = ObjectUtil.getYaSuo(fileBitmap);
                byte[] fileByte = ReadImgToBinary2.getButyArray(fileBitmap2);
                RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), fileByte);
                //文件名前加时间戳，避免重复
                builder.addFormDataPart("departSceneUrl", "" + (System.currentTimeMillis()) + listFile.get(i).getName(), imageBody);
            }
        }

        /** 科室签字图片 */
        File f = null;
        byte[] mContent;
        // Any exception while reading this signature is printed and only this part is left out;
        // the upload still goes ahead.
        try {
            f = new File(_pathKeShi);

            Uri uri = Uri.fromFile(f);
            Bitmap fileBitmap = ObjectUtil.getBitmapFromUri(ConfirmActivity.this, uri);
            Bitmap fileBitmap2 = ObjectUtil.getYaSuo(fileBitmap);

            mContent = ReadImgToBinary2.getButyArray(fileBitmap2);
            RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), mContent);
            builder.addFormDataPart("signUrlOffice", f.getName(), imageBody);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /** 回收人签字图片 */
        File fileHuiShou = null;
        byte[] mContentHuiShou;
        // Same handling as the department signature: a failure here drops only the signUrlRecovery
        // part.
        try {
            fileHuiShou = new File(_path);
            Bitmap fileBitmap = ObjectUtil.getBitmapFromUri(ConfirmActivity.this, Uri.fromFile(fileHuiShou));
            Bitmap fileBitmap2 = ObjectUtil.getYaSuo(fileBitmap);

            mContentHuiShou = ReadImgToBinary2.getButyArray(fileBitmap2);

            RequestBody imageBodyHuiShou = RequestBody.create(MediaType.parse("image/*"), mContentHuiShou);
            builder.addFormDataPart("signUrlRecovery", fileHuiShou.getName(), imageBodyHuiShou);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (parmasMap != null) {
            for (Map.Entry<String, Object> entry : parmasMap.entrySet()) {
                //String.valueOf 避免 value 为 null 时的空指针异常
                builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }

        //创建Request
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        Call call = client.newCall(request);
        // A transport failure is reported as SEND_HTTP_ERROR_2 and a non-2xx reply as
        // SEND_HTTP_ERROR; both handler branches re-enable the button and show
        // Common.REQUST_ERROR.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.obj = Common.REQUST_ERROR;
                message.what = SEND_HTTP_ERROR_2;
                handler.sendMessage(message);
                Log.i("ydp", "onFailure");
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {

                    String responseStr = response.body().string();
                    Message message = new Message();
                    message.obj = responseStr;
                    message.what = SAVE_SUCCESS;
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

    @SuppressLint("ResourceType")
    private Handler handler = new Handler() {
        @SuppressLint({"ShowToast", "ResourceType"})
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply is decoded with SendUtil.receive. Only status 0 with a non-blank data
            // field sets recoveryNo; a blank number, another status or a parse error calls
            // initData again.
            if (msg.what == ONCREATE_SUCCESS) {
                progress.stopProgressDialog();
                String jiemi = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(jiemi);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        if (ObjectUtil.isBlank(jsonObject.getString("data"))) {
                            initData();
                        } else {
                            recoveryNo = jsonObject.getString("data");
                            tv_huishou_dan.setText("回收单号：" + recoveryNo);
                        }

                    } else {
                        initData();
                    }
                } catch (Exception e) {
                    initData();
                    e.printStackTrace();
                }
            }

            // A failed number request is also sent again straight away.
            if (msg.what == SEND_HTTP_ERROR_1) {
                initData();
                progress.stopProgressDialog();
            }

            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();

                btn_qian_zi.setEnabled(true);
                btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                btn_qian_zi.setTextColor(Color.WHITE);

                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
            }
            if(msg.what == SEND_HTTP_ERROR_2) {
                progress.stopProgressDialog();
                btn_qian_zi.setEnabled(true);
                btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                btn_qian_zi.setTextColor(Color.WHITE);
                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
            }


            // Camera result: the file, the photoUri string and the uri go to index 0 of files,
            // list and listUris, keeping them aligned and leaving the camera tile last.
            if (msg.what == YSA_SUO_SUCCESS) {
                File file = (File)msg.obj;
                files.add(0,file);
                list.add(0, String.valueOf(photoUri));
                listUris.add(0, photoUri);
                baseDataAdapter.setList(list);
                baseDataAdapter.notifyDataSetChanged();
            }

            // Status 0 shows the server's msg, sets result code 112 with a resultCode extra of 112
            // and closes the screen. Any other status restores the button and shows msg, and the
            // user-verification failure text also opens LonginActivity.
            if (msg.what == SAVE_SUCCESS) {
                progress.stopProgressDialog();

                String jiemi = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(jiemi);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        Toast.makeText(getApplicationContext(), "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("resultCode", 112);
                        ConfirmActivity.this.setResult(112,intent);
                        finish();
                    } else {

                        btn_qian_zi.setEnabled(true);
                        btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                        btn_qian_zi.setTextColor(Color.WHITE);

                        Toast.makeText(getApplicationContext(), "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent i1= new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(i1);
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON leaves the button usable again without a
                    // message.
                    btn_qian_zi.setEnabled(true);
                    btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                    btn_qian_zi.setTextColor(Color.WHITE);
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Message codes shared by the callbacks and the handler.
     */
    private int SEND_HTTP_ERROR = 10;
    private int SAVE_SUCCESS = 11;
    private final int SEND_HTTP_ERROR_2 = 12311;
    private final int YSA_SUO_SUCCESS = 528;
    private final int SEND_HTTP_ERROR_1 = 141;
    private final int ONCREATE_SUCCESS = 142;

    /**
     * The parameter shadows the _path field: the path passed in decides both the file the
     * signature is written to and, by comparison with _pathKeShi, which sign time is recorded.
     */
    public void showCustomAlertDialog(final String _path){
        final LayoutInflater li = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View dialog=li.inflate(R.layout.qian_zi_dialog, null);

        alertDialog =  new AlertDialog.Builder(ConfirmActivity.this).setView(dialog).create();
        alertDialog.show();

        Button btn_cancel= (Button) dialog.findViewById(R.id.btn_clear);
        Button  btn_colose= (Button) dialog.findViewById(R.id.btn_close);
        final  SignView mView = dialog.findViewById(R.id.signView);
        // The flag is shared by all dialogs, so it is reset each time one opens.
        isSing = false;
        mView.setIsListener(new SignView.isSignListener() {
            @Override
            public void sign() {
                isSing = true;
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.clear();
                isSing = false;
            }
        });
        btn_colose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isSing) {
                    Toast.makeText(ConfirmActivity.this, "请先签字后再保存！", Toast.LENGTH_SHORT).show();
                    return;
                }
                alertDialog.dismiss();

                if (_path.equals(_pathKeShi)) {
                    // The sign time is taken when OK is pressed, before the file is written, so it
                    // is set even if the save then fails.
                    keshiSignTime = sdf.format(new Date());
                } else {
                    huishouSignTime = sdf.format(new Date());
                }

                // Captures the SignView as a bitmap and hands it to saveSign, which writes it to
                // the chosen path.
                Bitmap signBitmap = JiePingUtil.getViewBitmap(mView);
                saveSign(signBitmap, _path);

            }
        });
    }

    /**
     * Keeps the bitmap in mSignBitmap so createFile can compress it and onDestroy can recycle it;
     * only the most recent signature is held.
     */
    public  void saveSign(Bitmap bitmap,String path){
        mSignBitmap = bitmap;
        createFile(path);
    }

    /** 时间格式 */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles only the last signature bitmap.
        if (mSignBitmap != null) {
            mSignBitmap.recycle();
        }
    }

    /**
     * Compresses mSignBitmap as a JPEG at quality 100 into memory, then writes it to path; saved
     * becomes true only after the write succeeds.
     */
    private void createFile(String path) {
        FileOutputStream outputStream = null;
        byte[] buffer = null;
        ByteArrayOutputStream baos = null;
        boolean saved = false;
        try {
            baos = new ByteArrayOutputStream();
            mSignBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            buffer = baos.toByteArray();
            if (buffer != null) {
                outputStream = new FileOutputStream(new File(path));
                outputStream.write(buffer);
                saved = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
                if (outputStream != null) {
                    outputStream.close();
                }
                // In the finally block the outcome is reported. The flag for whichever fixed file
                // name the path contains is set to saved, so a failed re-sign clears an earlier
                // success. The signed/unsigned labels are then swapped to match.
                Toast.makeText(ConfirmActivity.this, saved ? "保存成功！" : "保存失败，请重试！", Toast.LENGTH_SHORT).show();
                if (path.contains("keShiSign.jpg")) {
                    isKeshi = saved;
                    tv_keshi_qianzi.setVisibility(saved ? View.GONE : View.VISIBLE);
                    tv_keshi_qianzi_ok.setVisibility(saved ? View.VISIBLE : View.GONE);
                }
                if (path.contains("huishousign.jpg")) {
                    isBuMen = saved;
                    tv_huishou_qianzi.setVisibility(saved ? View.GONE : View.VISIBLE);
                    tv_huishou_qianzi_ok.setVisibility(saved ? View.VISIBLE : View.GONE);
                }

                // The button reads 未签字 while any required signature is missing; e.g. with type
                // "1,2" and only the department signed, the collector check fails and it stays
                // 未签字.
                if ((!isBuMen && type.contains("2")) || (!isKeshi && type.contains("1"))) {
                    btn_qian_zi.setText("未签字");
                } else {
                    btn_qian_zi.setText("提交");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void addImage(){

        // Storage permission is requested only from API 23 up to but not including API 29; on
        // other versions the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.e("TAG", "没有权限");

                // When a rationale should be shown, a toast explains it before the request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.e("TAG", "没有权限,用户上次已经拒绝该权限，解释为什么需要这个权限");
                    Toast.makeText(this, "需要权限才能上传图片哦", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_STORAGE);
                } else {
                    Log.e("TAG", "没有权限，申请权限");
                    // The answer arrives in onRequestPermissionsResult under REQUEST_WRITE_STORAGE,
                    // which opens the camera when granted.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_STORAGE);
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
     * Creates yizhongxin.jpg for the capture and chooses photoUri by version. From Q it is a
     * MediaStore uri from createImageUri. From N it is a FileProvider uri for the file under
     * authority package + ".fileImageProvider", with read/write grants. Below N it is a plain file
     * uri. The result returns under GO_XIANG_CE.
     */
    private void toPic() {
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        /** 创建存放拍照后的路径*/
        xiangJiFile = ObjectUtil.getNewFile(this,"yizhongxin.jpg");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // From Q the camera writes to this MediaStore uri; xiangJiFile is still added to files
            // later, and post_file takes only its name.
            photoUri = ObjectUtil.createImageUri(this);

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri = FileProvider.getUriForFile(
                        this,
                        getPackageName() + ".fileImageProvider",
                        xiangJiFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                photoUri = Uri.fromFile(xiangJiFile);

            }
        }

        intent.putExtra(
                MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
        startActivityForResult(intent, GO_XIANG_CE);
    }

    /**
     * Photo uris, newest first, at the same indices as files; post_file reads the uploaded image
     * bytes from here.
     */
    private ArrayList<Uri> listUris = new ArrayList<>();
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Only the storage request is handled; when its first result is granted, the camera opens,
        // and otherwise a toast reports the denial.
        if (requestCode == REQUEST_WRITE_STORAGE) {
            if(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("ConfirmActivity","权限同意");
                toPic();
            } else {
                Log.e("ConfirmActivity","权限拒绝");
                Toast.makeText(this, "权限拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled preview or capture changes nothing.
        if (resultCode == RESULT_CANCELED) {
            return;
        }


        // The preview returned: the index extra, defaulting to 0, is removed from all three lists
        // at once so their positions keep matching.
        if (requestCode == 200) {
            int index = data.getIntExtra("index", 0);
            list.remove(index);
            files.remove(index);
            listUris.remove(index);
            baseDataAdapter.setList(list);
            baseDataAdapter.notifyDataSetChanged();

            return;
        }

        // The capture result is routed through the handler, which inserts the new photo into the
        // three lists.
        if (requestCode == GO_XIANG_CE) {
            Message message = new Message();
            message.what = YSA_SUO_SUCCESS;
            message.obj = xiangJiFile;
            handler.sendMessage(message);

        }
    }
}
