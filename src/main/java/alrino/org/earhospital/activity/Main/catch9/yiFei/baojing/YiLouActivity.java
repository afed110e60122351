/*
 * Shows the detail of one alarm. On creation it posts the alarm id from the launching intent to
 * the server. The reply reaches a main-thread handler, which fills the header text views, a list
 * of weighing rows with duplicates removed, and a four-column grid of image URLs. Both list views
 * share one row list, and setHeight resizes each one after an update so every row shows. A camera
 * capture, started when the permission request with code REQUEST_WRITE_STORAGE is granted, puts
 * the new photo's path at the front of the grid. A result with codes 200/200 removes one grid
 * entry.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.baojing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivityTwo;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YiLouActivity extends AppCompatActivity {
    private String TAG = "YI_LOU_ACTIVITY";
    private TextView tv_type, tv_time, tv_baojing_user, tv_order_no, tv_keshi, tv_fei_leixing, tv_number;
    private String type, url, imgUrl;
    private ListView weightListView, weightDetileListView;
    private CustomProgressDialog progress;
    /**
     * Weighing rows, one for each distinct frequency. initUI replaces the list made in onCreate,
     * and that new instance is given to both list adapters.
     */
    private ArrayList<Map<String, Object>> mList;
    private WeightAdapter weightAdapter;
    private WeightDetileAdapter weightDetileAdapter;
    private RecyclerView menuRecyclerView;
    private ImageDataAdapter baseDataAdapter;
    private File xiangJiFile;
    private Uri photoUri;
    /**
     * Full image URLs (server paths prefixed with imgUrl) plus local photo paths, shown in the
     * grid and passed to the picture viewer.
     */
    private ArrayList<String> list;
    private String cameraPath;
    /**
     * Header values of the latest reply, rebuilt by each setMap call and read by the row loop for
     * code_num.
     */
    private HashMap<Object, Object> mMap;
    /**
     * Map carried by the "utile" extra; only its "id" is used, as the request key.
     */
    private Map<String, Object> lastMap;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On failure only the dialog is closed and a toast shown; the lists and header keep
            // their current content.
            if (msg.what == SEND_HTTP_ERROR) {
                Toast.makeText(YiLouActivity.this, "查询数据失败", Toast.LENGTH_SHORT).show();
                progress.stopProgressDialog();
            }
            if (msg.what == SEND_HTTP_SUCCESS) {
                // msg.obj holds the raw body text, and SendUtil.receive turns it into the JSON
                // text parsed below.
                String messageResponse = SendUtil.receive(msg.obj.toString());
                progress.stopProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(messageResponse);
                    // Status 0 means success. Its "msg" field is itself a JSON string, parsed a
                    // second time to reach mwInfo.
                    if (jsonObject.getInt("status") == 0) {
                        String msg1 = jsonObject.getString("msg");
                        JSONObject msgObject = new JSONObject(msg1);
                        JSONObject mwInfoObject = msgObject.getJSONObject("mwInfo");
                        // setMap runs first so mMap is set before the rows copy code_num from it.
                        // setMap catches its own errors, so the row loop still runs.
                        setMap(msgObject, mwInfoObject);
                        // Cleared rather than replaced, because both adapters hold this same
                        // instance.
                        mList.clear();
                        JSONArray mwDetail = mwInfoObject.getJSONArray("mwDetail");
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < mwDetail.length(); i++) {
                            Map<String, Object> mapBean = new HashMap<>();
                            JSONObject beanObject = mwDetail.getJSONObject(i);
                            // getDouble and getString throw when a key is missing. That sends
                            // control to the catch below, and none of the lists are refreshed.
                            mapBean.put("weight", beanObject.getDouble("weight"));
                            mapBean.put("id", beanObject.getString("id"));
                            mapBean.put("frequency", beanObject.getString("frequency"));
                            mapBean.put("isLose", beanObject.getString("isLose"));
                            mapBean.put("signPeoTwoName", beanObject.getString("signPeoTwo"));
                            mapBean.put("ticket", beanObject.getString("ticket"));
                            mapBean.put("msInfoId", beanObject.getString("msInfoId"));
                            mapBean.put("createDate", beanObject.getString("createDate"));
                            mapBean.put("signPeoTwo", beanObject.getString("signPeoTwo"));
                            mapBean.put("isStrImport", beanObject.getString("isStrImport"));
                            // code_num comes from the reply's top-level codeNum through mMap, so
                            // every row carries the same value.
                            mapBean.put("codeNum", mMap.get("code_num"));
                            mapBean.put("isWorn", beanObject.getString("isWorn"));
                            mapBean.put("weightTime", beanObject.getString("weightTime"));
                            mapBean.put("updateDate", beanObject.getString("updateDate"));
                            mapBean.put("imgUrl", beanObject.getString("imgUrl"));
                            if (!ObjectUtil.isBlank(beanObject.getString("imgUrl"))) {
                                // Each URL is kept once. Each path of the row's comma list is
                                // compared with the whole entries of the joined text.
                                for (String path : beanObject.getString("imgUrl").split(",")) {
                                    if (!Arrays.asList(stringBuilder.toString().split(",")).contains(path)) {
                                        stringBuilder.append(path).append(",");
                                    }
                                }
                            }
                            mapBean.put("signPeo", beanObject.getString("signPeo"));
                            mapBean.put("codeId", beanObject.getString("codeId"));
                            mapBean.put("signTime", beanObject.getString("signTime"));
                            mapBean.put("num", beanObject.getInt("num"));
                            // Rows are deduplicated by frequency, compared as text, and the first
                            // row with a given frequency wins. For example, frequencies "1", "2",
                            // "1" keep only the first two rows.
                            boolean contain = false;
                            for (int j = 0; j < mList.size(); j++) {
                                String map1 = mapBean.get("frequency") + "";
                                String map2 = mList.get(j).get("frequency") + "";
                                if (map1.equals(map2)) {
                                    contain = true;
                                }
                            }
                            if (!contain) {
                                mList.add(mapBean);
                            }
                        }
                        // For example, "a.jpg", "b.jpg" and "a.jpg" build "a.jpg,b.jpg,", which
                        // splits to [a.jpg, b.jpg] because trailing empty parts are dropped. With
                        // no images, nothing is added.
                        String string = stringBuilder.toString();
                        String[] strings = string.split(",");
                        if (!string.isEmpty()) {
                            list.addAll(Arrays.asList(strings));
                        }
                        // Every entry gets the imgUrl prefix here, so the server paths become full
                        // URLs before they reach the grid.
                        for (int j = 0; j < list.size(); j++) {
                            list.set(j, imgUrl + list.get(j));
                        }
                        // The grid and both list views are refreshed from the new data. setHeight
                        // follows each list refresh so the view height fits the new row count.
                        baseDataAdapter.setList(list);
                        baseDataAdapter.notifyDataSetChanged();
                        weightDetileAdapter.setList(mList);
                        weightDetileAdapter.notifyDataSetChanged();
                        setHeight(weightDetileAdapter, weightDetileListView);
                        weightAdapter.setList(mList);
                        weightAdapter.notifyDataSetChanged();
                        setHeight(weightAdapter, weightListView);
                    } else {
                        Toast.makeText(YiLouActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(YiLouActivity.this, LonginActivity.class);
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
     * Message codes, read only when a message is sent or handled, so declaring them after the
     * handler makes no difference.
     */
    private int SEND_HTTP_ERROR = 1;
    private int SEND_HTTP_SUCCESS = 2;

    @SuppressLint("SetTextI18n")
    private void setMap(JSONObject jsonObject, JSONObject mwInfoObject) {
        // A new map on each call, assigned before the try so it exists even when a field below is
        // missing.
        mMap = new HashMap<>();
        try {
            mMap.put("alarmFirstOccureTime", jsonObject.getString("alarmFirstOccureTime"));
            mMap.put("alarmConfirmStatus", jsonObject.getString("alarmConfirmStatus"));
            mMap.put("alarmSolveStatus", jsonObject.getString("alarmSolveStatus"));
            mMap.put("createName", jsonObject.getString("createName"));
            mMap.put("categoryName", jsonObject.getString("categoryName"));
            mMap.put("id", jsonObject.getString("id"));
            mMap.put("office_name", mwInfoObject.getString("office_name"));
            mMap.put("recovery_no", mwInfoObject.getString("recovery_no"));
            mMap.put("status", mwInfoObject.getString("status"));
            mMap.put("type", mwInfoObject.getString("type"));
            mMap.put("office_id", mwInfoObject.getString("office_id"));
            mMap.put("code_num", jsonObject.getString("codeNum"));
            mMap.put("update_date", mwInfoObject.getString("update_date"));

            // Each getString throws on a missing key, and the catch then skips every later line.
            // Header views after the failing one keep their old text.
            tv_keshi.setText(mwInfoObject.getString("office_name"));
            tv_type.setText(mMap.get("categoryName") + "");
            tv_order_no.setText(mMap.get("code_num") + "");
            // The numeric type is matched to a RubbishType entry by typeID. With no match the
            // label is left as it was. A non-numeric type throws NumberFormatException, and the
            // catch skips the rest of the header.
            int aInt = Integer.parseInt(mwInfoObject.getString("type"));
            for (RubbishType.Type value : RubbishType.Type.values()) {
                if (value.typeID == aInt) {
                    tv_fei_leixing.setText(value.name);
                }
            }
            tv_time.setText(mMap.get("alarmFirstOccureTime") + "");
            mMap.put("createName", jsonObject.getString("createName"));
            // The reporter label is always fixed text (system automatic alarm), never createName.
            tv_baojing_user.setText("系统自动报警");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_lou);
        progress = CustomProgressDialog.createDialog(this);
        // The intent must carry a "utile" extra, since its map is read right away and getmMap
        // would otherwise be called on null.
        ArrayBeanUtil utile = (ArrayBeanUtil) getIntent().getSerializableExtra("utile");
        type = getIntent().getStringExtra("type");
        Common common = new Common();
        url = common.getRequstUrl();
        imgUrl = common.getImageRequstUrl();
        lastMap = utile.getmMap();
        mList = new ArrayList<>();
        // The request starts before the views exist. This works because the reply goes through the
        // handler queue, which runs only after onCreate returns and initUI has built the adapters.
        initData();
        initUI();
    }

    @SuppressLint("WrongConstant")
    private void initUI() {
        tv_type = findViewById(R.id.tv_type);
        tv_time = findViewById(R.id.tv_time);
        tv_baojing_user = findViewById(R.id.tv_user);
        tv_order_no = findViewById(R.id.tv_no);
        tv_keshi = findViewById(R.id.tv_keshi);
        tv_fei_leixing = findViewById(R.id.tv_fei_leixing);
        weightDetileListView = findViewById(R.id.weightDetileListView);
        // A fresh list shared by both adapters. The handler fills this instance, not the one made
        // in onCreate.
        mList = new ArrayList<>();
        weightDetileAdapter = new WeightDetileAdapter(this, mList);
        weightDetileListView.setAdapter(weightDetileAdapter);
        tv_number = findViewById(R.id.tv_number);
        weightListView = findViewById(R.id.weightListView);
        weightAdapter = new WeightAdapter(this, mList);
        weightListView.setAdapter(weightAdapter);
        menuRecyclerView = findViewById(R.id.menuRecyclerView);
        // Four columns of image cells, laid out vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        menuRecyclerView.setLayoutManager(layoutManager);
        MyItemDecoration3 itemDecoration = new MyItemDecoration3();
        menuRecyclerView.addItemDecoration(itemDecoration);
        list = new ArrayList<>();
        menuRecyclerView.setAdapter(baseDataAdapter);
        baseDataAdapter = new ImageDataAdapter(list);
        menuRecyclerView.setAdapter(baseDataAdapter);
        // A tap opens the viewer with a copy of the current URLs, the tapped index, and deletion
        // turned off.
        baseDataAdapter.setOnItemClickListener(new ImageDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int index) {
                //这个位置是点击图片查看大图用的
                ArrayList<String> uris = new ArrayList<>(list);
                String img_url = uris.get(index);
                Intent intent = new Intent(YiLouActivity.this, PictureDisplayActivityTwo.class);
                intent.putExtra("img_url", img_url + "");
                intent.putExtra("index", index);
                intent.putExtra("isCanDelete", false);
                try {
                    intent.putStringArrayListExtra("uris", uris);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }

            @Override
            public void onLongClick(int index) {

            }
        });
        LinearLayout ll_imags = findViewById(R.id.ll_imags);
        // The image area is shown only when the caller passes the type "泄露报警" (leak alarm); every
        // other type, including null, hides it.
        if ("泄露报警".equals(type)) {
            ll_imags.setVisibility(View.VISIBLE);
        } else {
            ll_imags.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // The caller's map must hold the id as a String, or this cast fails.
        String id = (String) lastMap.get("id");
        // The dialog stays up until the handler receives either message code.
        progress.startProgressDialog("");
        Map<String, String> map = new HashMap<>();
        // If no token is saved, the default "无" goes through SendUtil.send like a real token.
        String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is JSON {"id": ...}, passed through SendUtil.send and posted as the form field
        // "data" beside "token".
        String data = jsonObject.toString();
        data = SendUtil.send(data);
        map.put("data", data);
        map.put("token", token);
        OkHttp3Utils.doSynPost(url + "alarmMw/getAlarmDetailById", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = Common.REQUST_ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 2xx reply forwards its body text. An OkHttp body can be read only once, so it
                // is read here and only the text travels in the message.
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    Message message = new Message();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = body;
                    handler.sendMessage(message);
                } else {
                    // Any reply that is not 2xx is reported as an error, and its body is closed to
                    // release the connection.
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    response.body().close();
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Both the back image and the submit button close the screen; other ids are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
            case R.id.btn_smt:
                this.finish();
                break;
        }
    }

    /**
     * 调用系统相机
     */
    private void toPic() {

        //指定存放拍摄照片的位置
        xiangJiFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
        // The photo file is named after the current millisecond time in the public Pictures
        // folder. cameraPath and photoUri record where the camera will write.
        cameraPath = xiangJiFile.getAbsolutePath();
        photoUri = Uri.fromFile(xiangJiFile);
        //调用系统中的相机
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Request code 100 is the one onActivityResult checks before adding the photo.
        startActivityForResult(takePictureIntent, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                // An empty grantResults array counts as a denial, the same as a refused grant.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "权限同意");
                    toPic();
                } else {
                    // Permission Denied
                    Log.e(TAG, "权限拒绝");
                    Toast.makeText(this, "权限拒绝", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult; only a grant under this code starts the
     * camera.
     */
    private static final int REQUEST_WRITE_STORAGE = 163;


    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 with result code 200 removes the entry at the returned index (0 if
        // absent) from the grid list. This check runs before the cancel test.
        if (requestCode == 200 && resultCode == 200) {
            int index = data.getIntExtra("index", 0);
            list.remove(index);
            baseDataAdapter.setList(list);
            baseDataAdapter.notifyDataSetChanged();
            return;
        }
        // Any cancelled result, such as backing out of the camera, stops here, so no path is added
        // for a photo that was never taken.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // The camera result adds the local file path at the front, without the imgUrl prefix. It
        // relies on xiangJiFile having been set by toPic in this same instance.
        if (requestCode == 100) {
            Log.d(TAG, "a");
            Uri outputUri = Uri.fromFile(xiangJiFile);
            list.add(0, xiangJiFile.getAbsolutePath());
            baseDataAdapter.setList(list);
            baseDataAdapter.notifyDataSetChanged();
            return;
        }
    }

    /**
     * 重新计算ListView的高度
     */

    public void setHeight(BaseAdapter adapter, ListView listView) {
        // Sums the measured height of every row so the list is tall enough to show all rows at
        // once. For example, three rows of 120 px each give 360 px. Divider heights and list
        // padding are not added.
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) { //adapter.getCount()返回数据项的数目
            // A new row view is built for each position; passing null means no view is reused.
            View listItem = adapter.getView(i, null, listView);
            // Passing 0 for both specs means UNSPECIFIED, so each row reports its natural height.
            listItem.measure(0, 0); //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
        }
        // New LinearLayout params are copied from the current ones, so the list is expected to sit
        // inside a LinearLayout. The width is forced to match the parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(listView.getLayoutParams());
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }
}
