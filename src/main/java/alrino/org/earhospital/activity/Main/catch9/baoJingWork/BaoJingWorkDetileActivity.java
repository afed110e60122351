/*
 * Drives an alarm-handling detail form for one task: it fills the equipment type label and
 * collects up to four photos plus two remarks. The task and equipment ids and the cached equipment
 * JSON come from the launching Intent. The label comes from a server lookup, or from the cached
 * JSON when offline mode is on. Photos arrive through ProcessImageUtil callbacks that append to
 * three index-aligned lists (bitmaps, URIs, files), which deletion and upload both rely on. OkHttp
 * callbacks run off the main thread and only post Messages, so the Handler does all UI work by
 * message code. Submission either posts a multipart form or stores an UpData record for later
 * upload.
 */
package alrino.org.earhospital.activity.Main.catch9.baoJingWork;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivity;
import alrino.org.earhospital.activity.Main.dayWork.adapter.XJDetileAdapter;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.ActivityResultCallback;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.DialogUitl;
import alrino.org.earhospital.util.ImageResultCallback;
import alrino.org.earhospital.util.NetWorkUtils;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.ProcessImageUtil;
import alrino.org.earhospital.util.ReadImgToBinary2;
import alrino.org.earhospital.util.SendUtil;
import alrino.org.earhospital.util.UpData;
import alrino.org.earhospital.util.UpDataUtil;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BaoJingWorkDetileActivity extends AppCompatActivity {

    /**
     * Read from the "state" extra with a default of 1; initUI hides the submit button when it is 1
     * and shows it otherwise.
     */
    private int state;
    private String type;
    /**
     * Empty list handed to XJDetileAdapter in initUI; the adapter is only notified when a save
     * succeeds.
     */
    private List<Map<String, Object>> mList;
    private XJDetileAdapter mAdapter;
    private TextView tv_shebei_type;
    /**
     * Set from the server lookup ("无" when blank) or from setData ("" when blank), and used in the
     * title of an offline upload record.
     */
    private String equipment_type_name;
    /**
     * Shows the photo count as "n/4", always computed from bms.size().
     */
    private TextView num_image;
    /**
     * Slots 1 to 3 show photos; slot 4 is either the fourth photo or the add-photo button; slots 5
     * to 7 are filler that setImage shows or hides by photo count.
     */
    private LinearLayout ll_image_1;
    private ImageView iv_image_1;
    private LinearLayout ll_image_2;
    private ImageView iv_image_2;
    private LinearLayout ll_image_3;
    private ImageView iv_image_3;
    private LinearLayout ll_image_4;
    private ImageView iv_image_4;
    private LinearLayout ll_image_5;
    private LinearLayout ll_image_6;
    private LinearLayout ll_image_7;
    /**
     * bms, photoUris and file are parallel lists: entry i of each describes the same photo, and
     * every add or remove touches all three at the same index.
     */
    private ArrayList<Bitmap> bms;
    private ArrayList<Uri> photoUris;
    private AlertDialog alertDialog;
    private ProcessImageUtil mImageUtil;
    private File xiangJiFile;
    private EditText et_name;
    private EditText et_xianchang;
    private EditText et_yijian;
    private Button btn_smt;
    /**
     * taskId is sent as "id" on submission, and equipment_id as "id" in the equipment lookup.
     */
    private String taskId,route_id,equipment_id;
    /**
     * Started by initData and by online submits; every Handler branch that answers one of those
     * requests stops it.
     */
    private CustomProgressDialog progress;
    private List<File> file;
    /**
     * Message code posted by post_file1 on a 2xx response.
     */
    private final int CREATE_SUCCESS = 25;
    private String error;
    /**
     * Message code posted by post_file on a 2xx response.
     */
    private final int SAVE_SUCCESS = 12;
    private Uri photoUri;
    private Map<String, Object> lastMap;
    private  ArrayList<Uri> listUri=new ArrayList<>();
    /**
     * Request code that onRequestPermissionsResult matches before it shows the photo chooser.
     */
    private static final int PERMISSION_READ_AND_CAMERA = 822;
    private String imgFileName;

    /**
     * Sends the remarks and compressed photos as one multipart POST and reports through the
     * Handler. A timeout posts SEND_HTTP_ERROR_LIXIAN_2, which can fall back to an offline save.
     * Any other failure, or a non-2xx reply, posts SEND_HTTP_ERROR_2, which re-enables the submit
     * button. A 2xx reply posts SAVE_SUCCESS with the raw body.
     */
    protected void post_file(String requsetPath, Map<String, String> parames, List<File> files, List<Bitmap> bitmaps) {
        //okhttp请求网络 步骤 1获取到okhttpclient
        OkHttpClient client = new OkHttpClient();
        //创建MultipartBody.builder，用于同时提交图片文件和文本参数
        MultipartBody.Builder builder = new MultipartBody.Builder();
        //设置类型为表单
        builder.setType(MultipartBody.FORM);
        //添加文件内容
        if (files != null) {
            // A null files list sends no image parts; a non-null list must not be longer than
            // bitmaps, or bitmaps.get(i) throws.
            for (int i = 0; i < files.size(); i ++) {
                File file = files.get(i);
                // The bitmap at the same index is what gets uploaded, so the file only supplies
                // the part's file name; this is why the lists must stay aligned.
                Bitmap bitmap = bitmaps.get(i);
                // Uploads the compressed bitmap bytes rather than the file on disk, so the part
                // size depends on ObjectUtil.getYaSuo, not on the photo file.
                Bitmap yasuo = ObjectUtil.getYaSuo(bitmap);
                byte[] bty = ReadImgToBinary2.getButyArray(yasuo);
                RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), bty);
                // Every photo uses the same field name "imgs", so four photos arrive as four
                // repeated parts, told apart only by file name.
                builder.addFormDataPart("imgs", file.getName(), fileBody);
            }
        }
        //添加文本参数 map集合
        if (parames != null) {

            for (Map.Entry<String, String> parame : parames.entrySet()) {
                // String.valueOf turns a null value into the text "null" instead of failing.
                builder.addFormDataPart(String.valueOf(parame.getKey()), String.valueOf(parame.getValue()));
            }
        }
        //创建请求体
        RequestBody requestBody = builder.build();
        //创建请求
        Request request = new Request.Builder().url(requsetPath).post(requestBody).build();
        //okhttp请求的异步方法 帮我们过一个子线程
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                //请求失败
                if (e instanceof SocketTimeoutException) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR_LIXIAN_2;
                    // The SEND_HTTP_ERROR_LIXIAN_2 branch never reads obj, so an empty string is
                    // enough.
                    message.obj = "";
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.obj = Common.REQUST_ERROR;
                    message.what = SEND_HTTP_ERROR_2;
                    handler.sendMessage(message);
                    Log.i("ydp", "onFailure");
                }

                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求成功
                if (response.isSuccessful()) {
                    // The body can be read only once; the text read here is what SAVE_SUCCESS
                    // later passes to SendUtil.receive.
                    String string = response.body().string();
                    Message message = new Message();
                    message.obj = string;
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
                Log.d("dongjing", "onResponse" + response.body().toString());
            }
        });

    }
    /**
     * Same multipart POST as post_file, but each photo file is streamed from disk as is and
     * parameter values may be any Object. Every failure, timeouts included, posts SEND_HTTP_ERROR,
     * which leaves the submit button as it is. A 2xx reply posts CREATE_SUCCESS.
     */
    protected void post_file1(String requsetPath, Map<String, Object> parames, List<File> files, List<Bitmap> bitmaps) {
        //okhttp请求网络 步骤 1获取到okhttpclient
        OkHttpClient client = new OkHttpClient();
        //创建MultipartBody.builder，用于同时提交图片文件和文本参数
        MultipartBody.Builder builder = new MultipartBody.Builder();
        //设置类型为表单
        builder.setType(MultipartBody.FORM);
        //添加文件内容
        if (files != null) {
            for (int i = 0; i < files.size(); i ++) {
                File file = files.get(i);
                // RequestBody.create with a File sends the file's bytes as they are, with no
                // compression step.
                RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
                String filename = file.getName();
                builder.addFormDataPart("imgs", file.getName(), fileBody);
            }
        }
        //添加文本参数 map集合
        if (parames != null) {

            for (Map.Entry<String, Object> parame : parames.entrySet()) {
                builder.addFormDataPart(String.valueOf(parame.getKey()), String.valueOf(parame.getValue()));
            }
        }
        //创建请求体
        RequestBody requestBody = builder.build();
        //创建请求
        Request request = new Request.Builder().url(requsetPath).post(requestBody).build();
        //okhttp请求的异步方法 帮我们过一个子线程
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                //请求失败
                Message message = new Message();
                message.obj = Common.REQUST_ERROR;
                message.what = SEND_HTTP_ERROR;
                handler.sendMessage(message);
                Log.i("ydp", "onFailure");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求成功
                if (response.isSuccessful()) {
                    String string = response.body().string();
                    Message message = new Message();
                    message.obj = string;
                    message.what = CREATE_SUCCESS;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    handler.sendMessage(message);
                }
                Log.d("dongjing", "onResponse" + response.body().toString());
            }
        });

    }
    private String url;
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so handleMessage runs on the main looper. The message codes are distinct (1, 2, 12, 15, 16,
     * 19 and 25), so each message matches exactly one of the independent if blocks below.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Error from initData or post_file1: hides the progress dialog and shows the message,
            // with no change to the button.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Log.d("Dog",msg.obj.toString());
                Toast.makeText(getApplicationContext(), ""+msg.obj, Toast.LENGTH_SHORT).show();
            }
            // Error from post_file: onClick disabled the button before submitting, so it is
            // re-enabled here to allow a retry.
            if (msg.what == SEND_HTTP_ERROR_2) {
                progress.stopProgressDialog();
                Log.d("Dog",msg.obj.toString());
                Toast.makeText(getApplicationContext(), ""+msg.obj, Toast.LENGTH_SHORT).show();
                btn_smt.setEnabled(true);
                btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                btn_smt.setTextColor(Color.WHITE);
            }
            // Lookup timeout: the cached equipment JSON is used only when offline mode is on and
            // the cache is neither "" nor "[]"; otherwise the label stays unset.
            if (msg.what == SEND_HTTP_ERROR_LIXIAN) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "请求超时，已转为离线操作", Toast.LENGTH_SHORT).show();
                if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN,false)){
                    Toast.makeText(getApplicationContext(), "没有开启离线模式，无法保存数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A null cache passes this check; setData then catches the parse failure and
                // leaves the label as it is.
                if ("".equals(equipmentThresho)||"[]".equals(equipmentThresho)){
                    Toast.makeText(getApplicationContext(), "无下载数据，请先连接网络下载数据", Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    setData();
                }
            }
            // Submit timeout: when offline mode is on, startSubmit sees the setting and stores the
            // record locally; otherwise the button is re-enabled.
            if (msg.what == SEND_HTTP_ERROR_LIXIAN_2) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "请求超时，已转为离线操作", Toast.LENGTH_SHORT).show();
                if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN,false)){
                    btn_smt.setEnabled(true);
                    btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                    btn_smt.setTextColor(Color.WHITE);
                    Toast.makeText(getApplicationContext(), "没有开启离线模式，无法保存数据", Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    startSubmit(2);
                }
            }
            //保存
            if (msg.what == SAVE_SUCCESS) {
                Log.d("Dog",msg.obj.toString());
                progress.stopProgressDialog();
                String receive = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject=new JSONObject(receive);
                    int status=jsonObject.getInt("status");
                    if (status==0){
                        Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                        mAdapter.notifyDataSetChanged();
                        mAdapter.hasError();
                        Intent data=new Intent();
                        data.putExtra("isException",0);
                        setResult(233,data);
                        finish();
                    }else {
                        checkBtn();
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Exact text match on the server message decides whether to open the login
                        // screen.
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                }catch (Exception e){
                    // Also catches replies that don't parse or lack "status", so the button state
                    // is still restored.
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    checkBtn();
                }
            }
            // Reply from post_file1: status 0 returns result 233 with isException 1 and closes the
            // screen; on failure only a toast is shown.
            if (msg.what == CREATE_SUCCESS) {
                Log.d("Dog",msg.obj.toString());
                progress.stopProgressDialog();
                String receive = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject=new JSONObject(receive);
                    int status=jsonObject.getInt("status");
                    if (status==0){
                        Toast.makeText(getApplicationContext(), "已生成报修单，请及时处理！", Toast.LENGTH_SHORT).show();
                        Intent data=new Intent();
                        data.putExtra("isException",1);
                        setResult(233,data);
                        finish();
                    }else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), "生成失败！", Toast.LENGTH_SHORT).show();
                }
            }
            // Lookup reply: a non-zero status or a parse error leaves the label unchanged with no
            // message to the user.
            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                String s = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        String data = jsonObject.getString("data");
                        JSONObject object = new JSONObject(data);
                        // getString and then re-parsing works whether "data" and "equipmentbase"
                        // come as nested objects or as JSON-encoded strings, because org.json
                        // turns an object value into its JSON text.
                        String equipmentbase = new JSONObject(object.getString("equipmentbase")).getString("equipment_type_name");
                        equipment_type_name = ObjectUtil.isBlank(equipmentbase) ? "无" : equipmentbase;
                        tv_shebei_type.setText(equipment_type_name);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };
    /**
     * Message codes shared by the request callbacks and the Handler; every value must stay
     * distinct from the others.
     */
    private final int SEND_HTTP_ERROR = 1;
    private final int SEND_HTTP_ERROR_2 = 19;
    private final int SEND_HTTP_SUCCESS = 2;
    private String cameraPath;
    private int REQUEST_CALL_PHONE=12;
    private String TAG="Dong";
    private final int SEND_HTTP_ERROR_LIXIAN=15;
    private final int SEND_HTTP_ERROR_LIXIAN_2=16;
    /**
     * Cached equipment JSON from the launching Intent, read when offline mode is on or when the
     * lookup times out.
     */
    private String equipmentThresho;

    /**
     * The lists and mImageUtil are created before initUI, and initUI runs before initData or
     * setData, because both write to tv_shebei_type. The progress dialog must exist before
     * initData starts it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_jing_work_detile);

        url = new Common().getRequstUrl();
        state = getIntent().getIntExtra("state", 1);
        type = getIntent().getStringExtra("type");
        taskId=getIntent().getStringExtra("taskId");
        route_id=getIntent().getStringExtra("routeId");
        equipment_id=getIntent().getStringExtra("equipmentId");
        equipmentThresho=getIntent().getStringExtra("equipmentThresho");
        progress= CustomProgressDialog.createDialog(this);
        file=new ArrayList<>();
        bms = new ArrayList<>();
        photoUris = new ArrayList<>();
        mImageUtil = new ProcessImageUtil(this);
        // Each success callback appends to bms, photoUris and file in the same call, so the three
        // lists grow together; setImage then draws the photo into the slot matching the new count.
        mImageUtil.setImageResultCallback(new ImageResultCallback() {
            @Override
            public void beforeCamera() {

            }
            @Override
            public void onSuccess(File file) {
                // Camera result: the bitmap is decoded at full size straight from the file.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                bms.add(bitmap);
                // The authority is the package name plus ".fileImageProvider", and it must match
                // the FileProvider the app declares for the file's URI to resolve.
                Uri uri = FileProvider.getUriForFile(BaoJingWorkDetileActivity.this, getPackageName()+".fileImageProvider", file);
                num_image.setText(bms.size()+"/4");
                BaoJingWorkDetileActivity.this.file.add(file);
                photoUris.add(uri);
                setImage(uri, photoUris.size());
                // Runs checkBtn after each addition, so a remark typed before the first photo
                // enables submit as soon as that photo arrives.
                checkBtn();
            }
            @Override
            public void onSuccess(File file , Uri uri) {
                //根据uri获取原图
                BaoJingWorkDetileActivity.this.file.add(file);
                photoUris.add(uri);
                // Album result: the URI is given, and the bitmap is loaded from it rather than
                // from the file.
                Bitmap bitmap = ObjectUtil.getBitmapFromUri(BaoJingWorkDetileActivity.this, uri);
                bms.add(bitmap);
                num_image.setText(bms.size()+"/4");
                setImage(uri, photoUris.size());
                checkBtn();
            }
            @Override
            public void onFailure() {
                Log.e("ddd", "onFailure");
            }
        });
        initUI();

        // With offline mode off, the lookup needs a connection and otherwise only a toast appears.
        // With it on, no request is made and the cached JSON fills the label.
        if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN,false)) {
            if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                initData();
            } else {
                Toast.makeText(BaoJingWorkDetileActivity.this, "暂无网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
            }
        }else {
            if ("".equals(equipmentThresho)||"[]".equals(equipmentThresho)){
                Toast.makeText(BaoJingWorkDetileActivity.this, "下载数据为空", Toast.LENGTH_SHORT).show();
                return;
            }else {
                setData();
            }
        }
    }

    /**
     * Reads "equipmentbase" from the cached JSON and its "equipment_type_name". A blank name is
     * stored as "" but shown as "无", so an offline record title becomes "巡检任务:" with nothing after
     * it. Any parse error leaves both the field and the label unchanged.
     */
    private void setData() {
        try {
            String equipmentbase = new JSONObject(equipmentThresho).getString("equipmentbase");
            String equipment_type_name_=new JSONObject(equipmentbase).getString("equipment_type_name");
            equipment_type_name=ObjectUtil.isBlank(equipment_type_name_)?"":equipment_type_name_;
            tv_shebei_type.setText(ObjectUtil.isBlank(equipment_type_name)?"无":equipment_type_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up equipment details by equipment_id. The body has two form fields: "data" holds
     * {"id": equipment_id} as JSON passed through SendUtil.send, and "token" holds the stored
     * token (default "无") passed the same way.
     */
    private void initData() {
        progress.startProgressDialog();
        //根据设备id请求设备详情
        Map<String, String> parames = new HashMap<>();
        parames.put("id", equipment_id);
        String string = new JSONObject(parames).toString();
        String send = SendUtil.send(string);
        Map<String, String> data = new HashMap<>();
        data.put("data", send);
        data.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        OkHttp3Utils.doSynPost(url + "tblTask/getEquipmentThresholdById", data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Logs only the request body object, not its contents.
                Log.d(TAG, "IOException:" + call.request().body().toString());
                e.printStackTrace();
                // A timeout posts SEND_HTTP_ERROR_LIXIAN so the Handler can fall back to the
                // cached JSON; other failures post a retry message.
                if (e instanceof SocketTimeoutException) {
                    //判断超时异常
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR_LIXIAN;
                    message.obj="";
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A 2xx body goes to SEND_HTTP_SUCCESS as a string; parsing happens on the main
                // thread.
                if (response.isSuccessful()) {
                    String str = response.body().string();
                    Message message = new Message();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = str;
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

    /**
     * Binds the views and sets the submit button's starting visibility from state.
     */
    private void initUI() {
        tv_shebei_type = (TextView) findViewById(R.id.tv_shebei_type);
        et_xianchang=(EditText)findViewById(R.id.et_xianchang);
        // The button is enabled only when the on-site remark is non-empty and at least one photo
        // exists, the same rule checkBtn applies. Using btn_smt before it is assigned below works
        // because the watcher runs only on later edits.
        et_xianchang.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                if (s==null||s.toString().length()<=0||bms.size()==0){
                    btn_smt.setBackgroundResource(R.drawable.e3_content);
                    btn_smt.setEnabled(false);
                    btn_smt.setTextColor(Color.parseColor("#909090"));
                }else {
                    btn_smt.setEnabled(true);
                    btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                    btn_smt.setTextColor(Color.WHITE);
                }
            }
        });
        et_name=(EditText) findViewById(R.id.et_name);
        btn_smt=(Button)findViewById(R.id.btn_smt);
        // Prefills the name field with the stored user value, or "无" if none is stored.
        et_name.setText(MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU, "无"));
        num_image = (TextView) findViewById(R.id.num_image);
        ll_image_1 = (LinearLayout) findViewById(R.id.ll_image_1);
        iv_image_1 = (ImageView) findViewById(R.id.iv_image_1);
        ll_image_2 = (LinearLayout) findViewById(R.id.ll_image_2);
        iv_image_2 = (ImageView) findViewById(R.id.iv_image_2);
        ll_image_3 = (LinearLayout) findViewById(R.id.ll_image_3);
        iv_image_3 = (ImageView) findViewById(R.id.iv_image_3);
        ll_image_4 = (LinearLayout) findViewById(R.id.ll_image_4);
        iv_image_4 = (ImageView) findViewById(R.id.iv_image_4);
        ll_image_5 = (LinearLayout) findViewById(R.id.ll_image_5);
        ll_image_6 = (LinearLayout) findViewById(R.id.ll_image_6);
        ll_image_7 = (LinearLayout) findViewById(R.id.ll_image_7);

        et_yijian=(EditText) findViewById(R.id.et_yijian);

        mList = new ArrayList<Map<String, Object>>();
        mAdapter = new XJDetileAdapter(BaoJingWorkDetileActivity.this, mList);
        if (state == 1) {
            //修改按钮
            btn_smt.setVisibility(View.GONE);
        } else {
            btn_smt.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Handles clicks by view id: back closes the screen, slot 4 starts the photo flow, and submit
     * validates and sends.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.iv_image_4:
                checkStoragePermission();
                break;
            case R.id.btn_smt:
                //提交
                if (et_xianchang.getText()==null||et_xianchang.getText().toString().length()==0){
                    Toast.makeText(BaoJingWorkDetileActivity.this, "请输入现场情况后再提交", Toast.LENGTH_SHORT).show();
                    return;
                }else if (bms.size()<=0){
                    Toast.makeText(BaoJingWorkDetileActivity.this, "请选择图片后再提交", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disables the button before the request so it can't be sent twice; the Handler's
                // error and failed-save branches enable it again.
                btn_smt.setBackgroundResource(R.drawable.e3_content);
                btn_smt.setEnabled(false);
                btn_smt.setTextColor(Color.parseColor("#909090"));
                startSubmit(1);
                break;
            default:
                break;
        }
    }
    /**
     * Builds the submission: "id" is taskId, the two remark fields come from the form, and
     * "logTime" is the local time as "yyyy-MM-dd HH:mm:ss". The JSON goes through SendUtil.send
     * and then into the "data" field. Offline mode off: posts online if connected, else re-enables
     * the button. Offline mode on: saves locally without checking the connection.
     */
    private void startSubmit(int type) {
        Map<String, Object> map=new HashMap<>();
        map.put("id",taskId);
        map.put("alarmSolveRemark",et_yijian.getText().toString());
        map.put("alarmLocaleRemark",et_xianchang.getText().toString());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format= simpleDateFormat.format(new Date());
        map.put("logTime",format);
        JSONObject jsonObject=new JSONObject(map);
        String s=SendUtil.send(jsonObject.toString());

        Map<String,String> pseram=new HashMap<>();
        pseram.put("data",s);
        String token=SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        pseram.put("token", token);
        if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN,false)) {
            if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                progress.startProgressDialog();
                // The token is sent both as a query parameter here and as the "token" form field.
                String url1 = url + "alarmDetail/saveAlarmDetail?token=" + token;
                post_file(url1, pseram, file, bms);
            }else {
                Toast.makeText(BaoJingWorkDetileActivity.this, "暂无网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
                btn_smt.setEnabled(true);
                btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                btn_smt.setTextColor(Color.WHITE);
            }
        }else {
            // The offline record stores the file paths, not the compressed bitmaps, along with the
            // encoded "data" string, state "0", a title, the save time in epoch milliseconds and
            // the URL without the token query.
            UpData upData = new UpData();
            List<String> filePaths = new ArrayList<>();
            for(File file1:file){
                String path=file1.getAbsolutePath();
                filePaths.add(path);
            }

            upData.setFiles(filePaths);
            upData.setParames(s);
            upData.setState("0");
            upData.setTitle("巡检任务:"+equipment_type_name);
            upData.setUpdataTime(""+System.currentTimeMillis());
            upData.setUrl(url+"alarmDetail/saveAlarmDetail");
            UpDataUtil.setJSON(upData);
            Toast.makeText(BaoJingWorkDetileActivity.this, "暂无网络，已保存至本地，请及时上传数据", Toast.LENGTH_SHORT).show();
            Intent data=new Intent();
            // Returns result 233 with no isException extra, unlike the online success paths.
            setResult(233,data);
            finish();
        }

    }
/**
 * Only WRITE_EXTERNAL_STORAGE is checked; if it is denied, camera and both storage permissions are
 * requested together. Otherwise the chooser opens, where the camera entry starts a capture and any
 * other choice opens the album.
 */
private void checkStoragePermission(){
    if (ContextCompat.checkSelfPermission(BaoJingWorkDetileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_DENIED) {
        // 申请相机与存储权限
        String[] permArray = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(BaoJingWorkDetileActivity.this, permArray, PERMISSION_READ_AND_CAMERA);
    } else {
        //上传照片
        DialogUitl.showStringArrayDialog(this, new Integer[]{R.string.camera, R.string.alumb}, new DialogUitl.StringArrayDialogCallback() {
            @Override
            public void onItemClick(String str,int pos) {
                if(pos == R.string.camera){
                    mImageUtil.getImageByCamera();
                }else{
                    mImageUtil.getImageByAlumb();
                }
            }
        });
    }
}
    /**
     * Requests with other codes are ignored. For ours, one denied entry stops the flow with a
     * toast; otherwise the same chooser as checkStoragePermission opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isPermissionGranted=true;
        if (requestCode == PERMISSION_READ_AND_CAMERA) {
            for (int i=0;i<grantResults.length;i++){
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, leaves the flag true and opens the chooser.
                if (grantResults[i]==PackageManager.PERMISSION_DENIED){//有权限没有通过
                    isPermissionGranted=false;
                    break;
                }
            }
            if (!isPermissionGranted) {
                Toast.makeText(BaoJingWorkDetileActivity.this, "why ??????", Toast.LENGTH_SHORT).show();
            } else {
                DialogUitl.showStringArrayDialog(this, new Integer[]{R.string.camera, R.string.alumb}, new DialogUitl.StringArrayDialogCallback() {
                    @Override
                    public void onItemClick(String str,int pos) {
                        if(pos == R.string.camera){
                            mImageUtil.getImageByCamera();
                        }else{
                            mImageUtil.getImageByAlumb();
                        }
                    }
                });
            }
        }
    }
    /**
     * Applies the submit rule: enabled only with a non-empty on-site remark and at least one
     * photo. It is called after a photo is added or deleted and after a failed save.
     */
    private void checkBtn() {
        if (et_xianchang.getText()==null||et_xianchang.getText().toString().length()<=0||bms.size()==0){
            btn_smt.setEnabled(false);
            btn_smt.setBackgroundResource(R.drawable.e3_content);
            btn_smt.setTextColor(Color.parseColor("#909090"));
        }else {
            btn_smt.setEnabled(true);
            btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
            btn_smt.setTextColor(Color.WHITE);
        }
    }
    /**
     * Decodes bounds first, then picks an integer inSampleSize from the longer side against the
     * screen. Example: 4000x3000 on a 1080-wide screen is landscape and 4000 > 1080, so 4000/1080
     * = 3. Example: 3000x4000 on a 1920-high screen gives 4000/1920 = 2. A landscape image no
     * wider than the screen stays at 1, even if it is taller than the screen.
     */
    private void adjustImage(String filePath, Bitmap bm) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true; // 仅描边，不读入像素
        BitmapFactory.decodeFile(filePath, opts);
        int srcWidth = opts.outWidth;
        int srcHeight = opts.outHeight;
        Display display = BaoJingWorkDetileActivity.this.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        opts.inSampleSize = 1;// 调整比例，以此来压缩图片
        // Square images take the height branch, since srcWidth > srcHeight is false.
        if (srcWidth > srcHeight) {
            if (srcWidth > screenWidth) {
                int widthScale = srcWidth / screenWidth;
                opts.inSampleSize = widthScale;
            }
        } else if (srcHeight > screenHeight) {
            int heightScale = srcHeight / screenHeight;
            opts.inSampleSize = heightScale;
        }
        opts.inJustDecodeBounds = false;// 读入像素
        bm = BitmapFactory.decodeFile(filePath, opts);
    }

    /**
     * size is the photo count after the change; the URI is drawn into slot size. Preview listeners
     * for slots 1 to size are rebound to indexes 0 to size-1. Fewer photos show more filler slots:
     * with 1 photo slots 5 and 6 show, with 2 only slot 5, and with 3 or 4 none.
     */
    private void setImage(Uri uri, int size) {
        switch (size) {
            case 1:
                iv_image_1.setBackgroundColor(Color.WHITE);
                iv_image_1.setImageURI(uri);
                startDaTu(iv_image_1, "" + photoUris.get(0), 0);
                ll_image_1.setVisibility(View.VISIBLE);
                ll_image_2.setVisibility(View.GONE);
                ll_image_3.setVisibility(View.GONE);
                ll_image_4.setVisibility(View.VISIBLE);
                ll_image_5.setVisibility(View.VISIBLE);
                ll_image_6.setVisibility(View.VISIBLE);
                ll_image_7.setVisibility(View.GONE);
                break;
            case 2:
                iv_image_2.setBackgroundColor(Color.WHITE);
                iv_image_2.setImageURI(uri);
                // Rebinding earlier slots matters after a deletion, when the same slot now holds a
                // photo at a different index.
                startDaTu(iv_image_1, "" + photoUris.get(0), 0);
                startDaTu(iv_image_2, "" + photoUris.get(1), 1);
                ll_image_1.setVisibility(View.VISIBLE);
                ll_image_2.setVisibility(View.VISIBLE);
                ll_image_3.setVisibility(View.GONE);
                ll_image_4.setVisibility(View.VISIBLE);
                ll_image_5.setVisibility(View.VISIBLE);
                ll_image_6.setVisibility(View.GONE);
                ll_image_7.setVisibility(View.GONE);
                break;
            case 3:
                iv_image_3.setBackgroundColor(Color.WHITE);
                iv_image_3.setImageURI(uri);
                startDaTu(iv_image_1, "" + photoUris.get(0), 0);
                startDaTu(iv_image_2, "" + photoUris.get(1), 1);
                startDaTu(iv_image_3, "" + photoUris.get(2), 2);
                ll_image_1.setVisibility(View.VISIBLE);
                ll_image_2.setVisibility(View.VISIBLE);
                ll_image_3.setVisibility(View.VISIBLE);
                ll_image_4.setVisibility(View.VISIBLE);
                ll_image_5.setVisibility(View.GONE);
                ll_image_6.setVisibility(View.GONE);
                ll_image_7.setVisibility(View.GONE);
                break;
            case 4:
                iv_image_4.setBackgroundColor(Color.WHITE);
                iv_image_4.setImageURI(uri);
                startDaTu(iv_image_1, "" + photoUris.get(0), 0);
                startDaTu(iv_image_2, "" + photoUris.get(1), 1);
                startDaTu(iv_image_3, "" + photoUris.get(2), 2);
                startDaTu(iv_image_4, "" + photoUris.get(3), 3);
                ll_image_1.setVisibility(View.VISIBLE);
                ll_image_2.setVisibility(View.VISIBLE);
                ll_image_3.setVisibility(View.VISIBLE);
                ll_image_4.setVisibility(View.VISIBLE);
                ll_image_5.setVisibility(View.GONE);
                ll_image_6.setVisibility(View.GONE);
                ll_image_7.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Runs after the switch, so with fewer than four photos slot 4 is always reset to the add
        // button. Its listener, possibly set by startDaTu in an earlier call, is replaced with the
        // chooser.
        if (file.size()<4) {
            iv_image_4.setImageURI(Uri.parse("res:///" + R.drawable.x_add_image));
            iv_image_4.setBackgroundResource(R.drawable.x_add_image);
            iv_image_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkStoragePermission();
                }
            });
        }
    }

    /**
     * Makes a slot open PictureDisplayActivity with its index and deletion allowed. A deletion
     * result removes that index from all three lists and redraws the slots.
     */
    private void startDaTu(ImageView iv_img,final String imgUrl,final int index) {
        iv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("img_url", imgUrl);
                intent.putExtra("index", index);
                intent.putExtra("isCanDelete", true);
                try {
                    ArrayList<String> uris = new ArrayList<>();
                    // The URI list is built when the slot is clicked, not when it is bound, so it
                    // includes photos added since.
                    for(Uri uri: photoUris) {
                        String uriStr = "" + uri;
                        uris.add(uriStr);
                    }
                    intent.putStringArrayListExtra("uris", uris);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mImageUtil.startActivityForResult(intent, new ActivityResultCallback() {
                    @Override
                    public void onSuccess(Intent data) {
                        // A result without an "index" extra removes the first photo.
                        int index = data.getIntExtra("index",0);
                        // The same index is removed from bms, photoUris and file so the lists stay
                        // aligned for post_file and later deletions.
                        bms.remove(index);
                        num_image.setText(bms.size()+"/4");
                        photoUris.remove(index);
                        file.remove(index);
                        // With no photos left the redraw loop doesn't run, so this block hides
                        // slots 1 to 3, restores the add button and shows all filler slots.
                        if (photoUris.size() == 0) {
                            checkBtn();
                            ll_image_1.setVisibility(View.GONE);
                            ll_image_2.setVisibility(View.GONE);
                            ll_image_3.setVisibility(View.GONE);
                            ll_image_4.setVisibility(View.VISIBLE);
                            iv_image_4.setImageURI(Uri.parse("res:///" + R.drawable.x_add_image));
                            iv_image_4.setBackgroundResource(R.drawable.x_add_image);
                            ll_image_5.setVisibility(View.VISIBLE);
                            ll_image_6.setVisibility(View.VISIBLE);
                            ll_image_7.setVisibility(View.VISIBLE);
                        }
                        // Pass j redraws slot j + 1 with photo j. The final pass hides slots
                        // beyond the new count and rebinds all preview listeners to their new
                        // positions.
                        for (int j = 0; j < photoUris.size(); j++) {
                            setImage(photoUris.get(j), j + 1);
                        }
                    }
                });
            }
        });
    }

}
