/*
 * Shows one alarm task's detail screen and collects a chosen result, an on-site remark, a handling
 * remark and up to four photos, then submits them as an encrypted multipart form. onCreate reads
 * the task map and mode from the Intent, initUI binds the views, and onClick drives submitting,
 * the result picker and adding photos. Adding a photo runs through inspectPermission and toPic to
 * a chooser whose result lands in onActivityResult, which appends to the parallel lists file, bms
 * and photoUris and redraws the slots through setImage. startSubmit either posts through post_file
 * or, with offline mode on, stores an UpData record locally. The OkHttp callbacks report back only
 * through handler messages, where the reply is decrypted and the activity finishes with result
 * code 233.
 */
package alrino.org.earhospital.activity.Main.catch9.baoJingWork;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivity;
import alrino.org.earhospital.activity.Main.dayWork.adapter.XJDetileAdapter;
import alrino.org.earhospital.activity.Main.dayWork.adapter.XJItemAdapter;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.NetWorkUtils;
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
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class YiFeiBaoJingDetialActivity extends AppCompatActivity {
    private List<Map<String, Object>> mList;
    private XJDetileAdapter mAdapter;
    private TextView tv_type, tv_shebei_type;
    private EditText et_xianchang;
    private View ll_selector;
    /**
     * Seven containers: 1 to 4 hold photos, with 4 doubling as the add button, and 5 to 7 hold no
     * image view; setImage shows or hides them so that exactly four containers are visible for any
     * count of 0 to 4 photos.
     */
    private LinearLayout ll_image_1, ll_image_2, ll_image_3, ll_image_4, ll_image_5, ll_image_6, ll_image_7;
    private EditText et_name, et_yijian;
    private TextView num_image;
    private ImageView iv_image_1, iv_image_2, iv_image_3, iv_image_4;
    private Button btn_smt;
    /**
     * Task row passed in under arrayBean; its id is sent as taskId and its task_name is shown on
     * screen and used in the offline record title.
     */
    private Map<String, Object> lastMap;
    private AlertDialog alertDialog;
    /**
     * Chosen photo files, kept index-aligned with bms and photoUris, since a deletion removes the
     * same index from all three lists.
     */
    private List<File> file;
    /**
     * Holds only null placeholders, one per photo, so its size gives the n/4 counter text.
     */
    private ArrayList<Bitmap> bms;
    /**
     * Intent extra, 1 when absent; state 1 hides the submit button, so the screen can only be
     * viewed.
     */
    private int state;
    private CustomProgressDialog progress;
    /**
     * Handler message codes: CREATE_SUCCESS is sent by post_file1 and SAVE_SUCCESS by post_file.
     */
    private final int CREATE_SUCCESS = 25;
    private final int SAVE_SUCCESS = 12;
    /**
     * Created during construction on the main thread, so it handles messages there; the OkHttp
     * callbacks run on a background thread and post here to touch views, stop the progress dialog
     * and finish.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Plain failure: the text carried in obj (Common.REQUST_ERROR from the post methods)
            // is shown as a toast.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Log.d("Dog", msg.obj.toString());
                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
            }
            // Socket timeout in post_file: with offline mode on, startSubmit skips the network and
            // saves the record locally; with it off, the method returns after the toast and
            // nothing is saved.
            if (msg.what == SEND_HTTP_ERROR_LIXIAN_2) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "请求超时，已转为离线操作", Toast.LENGTH_SHORT).show();
                if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
                    Toast.makeText(getApplicationContext(), "没有开启离线模式，无法保存数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                startSubmit(2);
            }
            if (msg.what == SAVE_SUCCESS) {
                Log.d("Dog", msg.obj.toString());
                progress.stopProgressDialog();
                // The response body is encrypted; SendUtil.receive turns it back into JSON text,
                // and any parse failure or missing field lands in the catch with a generic toast.
                String decrypString = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject objson = new JSONObject(decrypString);
                    // status 0 means success; any other status shows the server's msg text.
                    if (objson.getInt("status") == 0) {
                        Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                        mAdapter.notifyDataSetChanged();
                        mAdapter.hasError();
                        Intent intent = new Intent();
                        intent.putExtra("isException", 0);
                        // Result code 233 with isException 0 tells the caller the alarm result was
                        // saved; the CREATE_SUCCESS branch sends 1 instead.
                        setResult(233, intent);
                        YiFeiBaoJingDetialActivity.this.finish();
                    } else {
                        Toast.makeText(getApplicationContext(), objson.getString("msg"), Toast.LENGTH_SHORT).show();
                        // An exact match of this server message opens the login screen; this
                        // activity is not finished, so it stays underneath.
                        if ("用户信息验证失败".equals(objson.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    String res = "保存失败！";
                    Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT).show();
                }
            }
            if (msg.what == CREATE_SUCCESS) {
                Log.d("Dog", msg.obj.toString());
                progress.stopProgressDialog();
                String decrypString = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject objson = new JSONObject(decrypString);
                    if (objson.getInt("status") == 0) {
                        Toast.makeText(getApplicationContext(), "已生成报修单，请及时处理！", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("isException", 1);
                        setResult(233, intent);
                        YiFeiBaoJingDetialActivity.this.finish();
                    } else {
                        Toast.makeText(getApplicationContext(), objson.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(objson.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    String res = "生成失败！";
                    Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    private String url;
    private final int SEND_HTTP_ERROR = 1;
    private final int SEND_HTTP_SUCCESS = 2;
    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult.
     */
    private int REQUEST_WRITE_STORAGE = 12;
    private String TAG = "Dong";
    /**
     * 相机照的相片
     */
    private File xiangJiFile;
    /**
     * photoUri and cameraPath are set by toPic before each chooser launch, so the camera branch of
     * onActivityResult knows where the shot was written.
     */
    private Uri photoUri;
    private String cameraPath;
    private String imgFileName;
    /**
     * Uris of the photos in slot order; setImage reads them by index and startDaTu sends all of
     * them to the viewer.
     */
    private ArrayList<Uri> photoUris;
    /**
     * Sent only for a SocketTimeoutException in post_file; the handler turns it into an offline
     * save.
     */
    private final int SEND_HTTP_ERROR_LIXIAN_2 = 16;
    private String equipment_type_name;

    /**
     * True while the result list is hidden, so the next re_show_selector click shows it; both that
     * click and an item pick flip it.
     */
    private boolean isselector = true;
    private String[] strs = new String[]{"确认丢失", "已经找回"};//报警结果
    /**
     * Index into strs sent as alarmMwResult; before any pick the value sent is "1", the second
     * option.
     */
    private String selecterIndex = "1";//报警结果
    private String error;
    private String type;
    private String equipmentThresho;//修改阈值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_fei_bao_jing_detial);
        url = new Common().getRequstUrl();
        // A missing extra counts as state 1, the read-only mode.
        state = getIntent().getIntExtra("state", 1);
        type = getIntent().getStringExtra("type");
        // The caller must put an ArrayBeanUtil under arrayBean; lastMap is read from it for the
        // rest of the screen.
        ArrayBeanUtil arrayBeanUtil = (ArrayBeanUtil) getIntent().getSerializableExtra("arrayBean");
        lastMap = arrayBeanUtil.getmMap();
        equipmentThresho = getIntent().getStringExtra("equipmentThresho");

        // Built before initUI, because the handler and startSubmit call start and stop on it.
        progress = CustomProgressDialog.createDialog(this);
        file = new ArrayList<>();
        bms = new ArrayList<>();
        photoUris = new ArrayList<>();

        initUI();
        // String concatenation turns a missing task_name into the text "null" rather than
        // throwing.
        tv_shebei_type.setText(lastMap.get("task_name") + "");

    }

    private void initUI() {
        tv_shebei_type = (TextView) findViewById(R.id.tv_shebei_type);
        et_xianchang = (EditText) findViewById(R.id.et_xianchang);
        ll_selector = (View) findViewById(R.id.ll_selector);
        tv_type = (TextView) findViewById(R.id.tv_type);
        ListView listView = ((ListView) findViewById(R.id.listView));
        XJItemAdapter adapter = new XJItemAdapter(getApplicationContext(), strs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flipping here puts isselector back to true as the panel hides, so the next
                // header click opens it again.
                isselector = !isselector;
                ll_selector.setVisibility(View.GONE);
                tv_type.setText(strs[position]);
                // The position is stored as text, giving "0" or "1" for the two options.
                selecterIndex = position + "";
                Log.d("DONG", position + "");
            }
        });
        et_xianchang.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Restyles the submit button on every edit; checkBtn leaves it enabled either way,
                // so the empty check in onClick is what blocks an empty submit.
                checkBtn();
            }
        });
        et_name = (EditText) findViewById(R.id.et_name);
        btn_smt = (Button) findViewById(R.id.btn_smt);
        // Pre-filled with the stored user id, or with the fallback text when none is stored.
        et_name.setText(MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU, "无"));

        /**
         * 图片
         */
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
        et_yijian = (EditText) findViewById(R.id.et_yijian);


        mList = new ArrayList<>();
        mAdapter = new XJDetileAdapter(this, mList);

        if (state == 1) {
            btn_smt.setVisibility(View.GONE);
        } else {
            btn_smt.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Dispatches clicks by view id; the public View-taking signature matches a layout onClick
     * attribute.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btn_smt://提交
                // Only the on-site remark is required; the handling remark may be sent empty.
                if (et_xianchang.getText() == null || et_xianchang.getText().toString().length() == 0) {
                    Toast.makeText(YiFeiBaoJingDetialActivity.this, "请输入现场情况后再提交", Toast.LENGTH_SHORT).show();

                    return;
                }
                startSubmit(1);
                break;

            case R.id.re_show_selector:
                if (isselector) {
                    ll_selector.setVisibility(View.VISIBLE);
                } else {
                    ll_selector.setVisibility(View.GONE);

                }
                isselector = !isselector;
                break;
            // The fourth slot acts as the add button until it holds a photo.
            case R.id.iv_image_4:
                addImage();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the plain parameter map, encrypts its JSON form with SendUtil.send and wraps it as
     * data, with the encrypted token alongside. With offline mode off it posts only if a network
     * is connected, otherwise it just warns; with offline mode on it queues an UpData record and
     * finishes without any network call.
     */
    private void startSubmit(int whar) {
        Map<String, String> parames = new HashMap<>();

        parames.put("taskId", lastMap.get("id") + "");
        parames.put("alarmSolveRemark", et_yijian.getText().toString());
        parames.put("alarmLocaleRemark", et_xianchang.getText().toString());
        parames.put("alarmMwResult", selecterIndex);
        // Device clock at submit time, formatted as year-month-day then hours:minutes:seconds on a
        // 24-hour clock.
        parames.put("logTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        String jsonString = new JSONObject(parames).toString();
        String encryptParams = SendUtil.send(jsonString);

        //提交信息
        Map<String, String> params = new HashMap<>();
        params.put("data", encryptParams);
        // The encrypted token goes both into the form fields and into the URL query below.
        String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        params.put("token", token);
        if (!MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false)) {
            if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
                progress.startProgressDialog();
                // Both file and bms are passed; only the files become upload parts.
                post_file(url + "alarmMw/saveAlarmDetailResult?token=" + token, params, file, bms);
            } else {
                Toast.makeText(this, "暂无网络，没有开启离线模式，请先下载数据", Toast.LENGTH_SHORT).show();
            }
            // The return keeps the online path from falling through into the offline save.
            return;
        }
        // 离线模式：保存至本地，稍后上传
        UpData upData = new UpData();
        File files = null;
        List<String> list = new ArrayList<>();
        // The loop variable shadows the field of the same name, so inside the loop file is one
        // File; each photo's absolute path is collected.
        for (File file : file) {
            files = file;
            list.add(files.getAbsolutePath());
        }
        upData.setFiles(list);
        // The record keeps the encrypted data, the file paths and a URL without the token query;
        // UpDataUtil.setJSON persists it.
        upData.setParames(encryptParams);
        upData.setState("0");
        upData.setTitle("巡检任务" + ":" + lastMap.get("task_name"));
        upData.setUpdataTime(System.currentTimeMillis() + "");
        upData.setUrl(url + "alarmMw/saveAlarmDetailResult");
        UpDataUtil.setJSON(upData);
        Toast.makeText(this, "暂无网络，已保存至本地，请及时上传数据", Toast.LENGTH_SHORT).show();
        // Result 233 with no isException extra, unlike the two online success paths.
        setResult(233, new Intent());
        finish();
    }


    /**
     * 获取照片
     */
    private void addImage() {
        // No count check happens here; the four-photo limit comes from setImage taking over the
        // fourth slot.
        inspectPermission();
    }


    /**
     * 检查权限
     */
    private void inspectPermission() {
        //判断Android 版本是否不低于23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist only from API 23, so older devices go straight to the
            // picker.
            int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // When a rationale should be shown, a toast explains it before the request.
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                Log.e("TAG", "没有权限");
                //判断是否需要 向用户解释，为什么要申请该权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.e("TAG", "没有权限,用户上次已经拒绝该权限，解释为什么需要这个权限");
                    Toast.makeText(this, "需要权限才能上传图片哦", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                } else {
                    Log.e("TAG", "没有权限，申请权限");
                    // The reply arrives in onRequestPermissionsResult under REQUEST_WRITE_STORAGE,
                    // which opens the picker on grant.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                }
            } else {
                Log.e("ydp", "有权限，执行相关操作");
                toPic();
            }
        } else {//低于23直接成功
            toPic();
        }

    }

    /**
     * 获取照片方法
     */
    private void toPic() {
        // 本地相册
        Intent Picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 指定目录用来存储图片
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fresh camera target is made on each launch, named by the current milliseconds, so each
        // shot gets its own file in the shared Pictures folder.
        xiangJiFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
        cameraPath = xiangJiFile.getAbsolutePath();
        photoUri = Uri.fromFile(xiangJiFile);
        // The camera app is told to write the full image to that file Uri rather than return it in
        // the result Intent.
        it.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The chooser lists gallery pickers and adds the camera intent as an extra entry; both
        // return under request code 100.
        Intent chooser = Intent.createChooser(Picture, "选择上传巡检图片");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{it});
        startActivityForResult(chooser, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许
                Log.e(TAG, "权限同意");
                toPic();
            } else {//禁止
                Log.e(TAG, "权限拒绝");
                Toast.makeText(this, "权限拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 接收图片
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The viewer returns resultCode 200 after a deletion, with the index of the removed photo
        // in the extra.
        if (requestCode == 200 && resultCode == 200) {
            int index = data.getIntExtra("index", 0);
            // The same index is removed from all three lists so they stay aligned; an index past
            // the end would throw here.
            bms.remove(index);
            num_image.setText(bms.size() + "/4");
            photoUris.remove(index);
            file.remove(index);

            // With no photos left, the loop below runs zero times, so the layout is reset here:
            // add icon in slot 4 plus containers 5 to 7, four visible in all.
            if (photoUris.size() == 0) {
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

            // Each call draws slot i + 1, and the last call sets the final layout.
            for (int i = 0; i < photoUris.size(); i++) {
                setImage(photoUris.get(i), i + 1);
            }

        } else {


            // Every other result code is treated as a picker or camera
            // result.
            if (resultCode == RESULT_CANCELED) {
                // Any result other than 200/200 reaches this branch, including a cancelled return
                // from the viewer; RESULT_CANCELED leaves all lists unchanged.
                return;
            } else {
                ContentResolver resolver = getContentResolver();
                Log.d(TAG, photoUri.toString());
                // A non-null Intent is taken as a gallery pick; a null one as a camera shot
                // already written to xiangJiFile.
                if (data != null) {
                    Uri uris = data.getData();
                    ContentResolver cr = this.getContentResolver();
                    // The content Uri is resolved to a file path through the DATA column, because
                    // the upload parts and the offline record need a File.
                    Cursor cursor = cr.query(uris, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    try {
                        cursor.moveToNext();
                        String imgPath = cursor.getString(0);
                        Log.i("hxl", "filePath========" + imgPath);
                        // Without a path nothing is added, so the three lists stay aligned.
                        if (imgPath == null) {
                            Toast.makeText(this, "无法获取图片路径", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        bms.add(null);
                        imgFileName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
                        num_image.setText(bms.size() + "/4");
                        Log.i("hxl", "imgFileName========" + imgFileName);
                        File files = new File(imgPath);
                        file.add(files);
                        photoUris.add(uris);
                        // The new count picks the slot, e.g. a second photo calls setImage with 2
                        // and fills iv_image_2.
                        setImage(uris, photoUris.size());
                    } finally {
                        cursor.close();
                    }
                } else {
                    //获取文件路径
                    Uri imgUri = Uri.fromFile(xiangJiFile);
                    bms.add(null);
                    num_image.setText(bms.size() + "/4");
                    file.add(xiangJiFile);
                    photoUris.add(imgUri);
                    setImage(imgUri, photoUris.size());
                }

            }
        }
    }

    /**
     * Only the look changes: grey background and grey text when the on-site remark is empty, the
     * highlighted background with white text otherwise.
     */
    private void checkBtn() {
        if (et_xianchang.getText() == null || et_xianchang.getText().toString().length() <= 0) {
            btn_smt.setEnabled(true);
            btn_smt.setClickable(true);
            btn_smt.setBackgroundResource(R.drawable.e3_content);
            btn_smt.setTextColor(Color.parseColor("#909090"));
        } else {
            btn_smt.setEnabled(true);
            btn_smt.setClickable(true);
            btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
            btn_smt.setTextColor(Color.WHITE);
        }

    }


    //压缩图片
    private void adjustImage(String imagePath, Bitmap bitmap) {
        // Decodes in two passes: the first reads only the size, the second decodes at a reduced
        // scale. inSampleSize is the integer ratio of the longer side to the matching screen side,
        // e.g. a 4000×3000 image on a 1080-wide screen gives 4000 / 1080 = 3; an image no larger
        // than the screen keeps 1.
        BitmapFactory.Options options = new BitmapFactory.Options();

        //设置成了true,不占用内存，只获取bitmap宽高
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight.
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        //获取当前图片的实际大小，和手机的宽高
        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;
        @SuppressWarnings("deprecation")
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        @SuppressWarnings("deprecation")
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        //计算实际大小于缩放后大小之比
        options.inSampleSize = 1;
        // A landscape image is measured against the screen width, a portrait or square one against
        // the screen height.
        if (imgWidth > imgHeight) {
            if (imgWidth > screenWidth)
                options.inSampleSize = imgWidth / screenWidth;
        } else {
            if (imgHeight > screenHeight)
                options.inSampleSize = imgHeight / screenHeight;
        }
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
    }


    /**
     * 把路径转换图片的函数
     *
     * @param uris
     */
    private void setImage(Uri uris, int s) {
        // s is the photo count after the change, 1 to 4, and slot s receives uris. Each case
        // rebinds the viewer click on slots 1 to s from photoUris by index, so photoUris must
        // already hold at least s entries. Visible containers stay at four: n photo slots plus
        // slot 4 plus 3 − n of containers 5 to 7 while n < 4.
        switch (s) {
            case 1:
                iv_image_1.setBackgroundColor(Color.WHITE);
                iv_image_1.setImageURI(uris);
                startDaTu(iv_image_1, photoUris.get(0) + "", 0);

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
                iv_image_2.setImageURI(uris);
                // Slot 1 is rebound as well, because after a deletion its Uri and index may have
                // shifted.
                startDaTu(iv_image_1, photoUris.get(0) + "", 0);
                startDaTu(iv_image_2, photoUris.get(1) + "", 1);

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
                iv_image_3.setImageURI(uris);
                startDaTu(iv_image_1, photoUris.get(0) + "", 0);
                startDaTu(iv_image_2, photoUris.get(1) + "", 1);
                startDaTu(iv_image_3, photoUris.get(2) + "", 2);

                ll_image_1.setVisibility(View.VISIBLE);
                ll_image_2.setVisibility(View.VISIBLE);
                ll_image_3.setVisibility(View.VISIBLE);
                ll_image_4.setVisibility(View.VISIBLE);
                ll_image_5.setVisibility(View.GONE);
                ll_image_6.setVisibility(View.GONE);
                ll_image_7.setVisibility(View.GONE);
                break;

            // The fourth photo replaces the add icon in iv_image_4 and its listener now opens the
            // viewer; the size check below then skips restoring the picker, so no fifth photo can
            // be added.
            case 4:
                iv_image_4.setBackgroundColor(Color.WHITE);
                iv_image_4.setImageURI(uris);

                startDaTu(iv_image_1, photoUris.get(0) + "", 0);
                startDaTu(iv_image_2, photoUris.get(1) + "", 1);
                startDaTu(iv_image_3, photoUris.get(2) + "", 2);
                startDaTu(iv_image_4, photoUris.get(3) + "", 3);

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
        // Below four files, slot 4 is reset to the add icon and its click to addImage, replacing
        // any viewer listener case 4 set before a deletion.
        if (file.size() < 4) {
            iv_image_4.setImageURI(Uri.parse("res:///" + R.drawable.x_add_image));
            iv_image_4.setBackgroundResource(R.drawable.x_add_image);
            iv_image_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addImage();
                }
            });
        }
    }

    /**
     * 图片详情
     *
     * @param image
     * @param uriString
     */
    private void startDaTu(ImageView image, final String uriString, final int index) {
        // uriString and index are fixed when the listener is bound, which is why setImage rebinds
        // every slot on each redraw; the full uris list is built at click time from the current
        // photoUris.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                intent.putExtra("img_url", uriString);
                intent.putExtra("index", index);
                intent.putExtra("isCanDelete", true);
                try {
                    ArrayList<String> uris = new ArrayList<>();
                    for (Uri uri : photoUris) {
                        uris.add(uri + "");
                    }
                    intent.putStringArrayListExtra("uris", uris);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Request code 200 pairs with the deletion branch in onActivityResult.
                startActivityForResult(intent, 200);
            }
        });

    }

    protected void post_file(final String requestUrl, Map<String, String> params,
                             List<File> img_fil, List<Bitmap> bitmap_img) {
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder meBodybuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // MediaType.parse() 里面是上传文件的type
        RequestBody fileBody = null;
        // A null file list sends only the text fields.
        if (img_fil != null) {
            for (int i = 0; i < img_fil.size(); i++) {
                fileBody = RequestBody.create(
                        MediaType.parse("image/*"), img_fil.get(i));
                // 参数分别为， 请求key ，文件名称 ， RequestBody
                meBodybuilder.addFormDataPart("imgs", img_fil.get(i).getName(), fileBody);
            }
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                meBodybuilder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry
                        .getValue()));
            }
        }
        Request request = new Request.Builder().url(requestUrl)
                .post(meBodybuilder.build()).build();

        client.newCall(request).
                enqueue(new okhttp3.Callback() {

                    @Override
                    public void onFailure(Call arg0, IOException e) {
                        // Only timeouts are split off, so a refused connection or a DNS failure
                        // shows the error toast instead of saving offline.
                        if (e instanceof SocketTimeoutException) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = SEND_HTTP_ERROR_LIXIAN_2;
                            msg.obj = "";
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.obj = Common.REQUST_ERROR;
                            msg.what = SEND_HTTP_ERROR;
                            handler.sendMessage(msg);
                            Log.i("ydp", "onFailure");
                        }

                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {
                        // isSuccessful is true for status codes 200 to 299.
                        if (response.isSuccessful()) {
                            // The body text is read once here and handed to the handler for
                            // decryption.
                            String resultInfo = response.body().string();
                            Message msg = new Message();
                            msg.obj = resultInfo;
                            msg.what = SAVE_SUCCESS;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = SEND_HTTP_ERROR;
                            msg.obj = Common.REQUST_ERROR;
                            Log.d("response", response.body().toString());
                            response.body().close();
                            handler.sendMessage(msg);
                        }
                        Log.d("dongjing", "onResponse" + response.body().toString());
                    }
                });
    }

    /**
     * Builds the same multipart form as post_file, but the param values are converted with
     * String.valueOf and success is reported as CREATE_SUCCESS. Every failure, timeouts included,
     * becomes SEND_HTTP_ERROR, so this path has no offline fallback.
     */
    protected void post_file1(final String requestUrl, Map<String, Object> params,
                              List<File> img_fil, List<Bitmap> bitmap_img) {
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder meBodybuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // MediaType.parse() 里面是上传文件的type
        RequestBody fileBody = null;
        if (img_fil != null) {
            for (int i = 0; i < img_fil.size(); i++) {
                fileBody = RequestBody.create(
                        MediaType.parse("image/*"), img_fil.get(i));
                String filename = img_fil.get(i).getName();
                // 参数分别为， 请求key ，文件名称 ， RequestBody
                meBodybuilder.addFormDataPart("imgs", img_fil.get(i).getName(), fileBody);
            }
        }
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                meBodybuilder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry
                        .getValue()));
            }
        }
        Request request = new Request.Builder().url(requestUrl)
                .post(meBodybuilder.build()).build();

        client.newCall(request).
                enqueue(new okhttp3.Callback() {

                    @Override
                    public void onFailure(Call arg0, IOException e) {
                        Message msg = new Message();
                        msg.obj = Common.REQUST_ERROR;
                        msg.what = SEND_HTTP_ERROR;
                        handler.sendMessage(msg);
                        Log.i("ydp", "onFailure");
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {
                        if (response.isSuccessful()) {
                            String resultInfo = response.body().string();
                            Message msg = new Message();
                            msg.obj = resultInfo;
                            msg.what = CREATE_SUCCESS;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = SEND_HTTP_ERROR;
                            msg.obj = Common.REQUST_ERROR;
                            Log.d("response", response.body().toString());
                            handler.sendMessage(msg);
                        }
                        Log.d("dongjing", "onResponse" + response.body().toString());
                    }
                });
    }

}
