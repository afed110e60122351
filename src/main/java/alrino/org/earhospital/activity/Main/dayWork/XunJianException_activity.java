/*
 * Shows the details of one inspection exception record. onCreate reads the record id from the
 * launching Intent, binds the views and the list adapter in initUI, then initData posts the id to
 * the server. The HTTP callback hands its outcome to the handler as a Message, and the handler
 * fills the inspector name, equipment type, remarks, up to four photos and the list of exception
 * items. Tapping a filled photo opens PictureDisplayActivityTwo with every photo URL and that
 * photo's position. initUI has to run before initData, because the handler writes into mList,
 * imageList and mAdapter.
 */
package alrino.org.earhospital.activity.Main.dayWork;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivityTwo;
import alrino.org.earhospital.activity.Main.dayWork.adapter.XuJianExcptionAdapter;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.parentView.MyListView;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡检发现异常
 */
public class XunJianException_activity extends AppCompatActivity {
    /**
     * Base server address from Common.getRequstUrl; initData appends the endpoint path to it.
     */
    private String url;
    //获取图片接口
    private String imageUrl;
    /**
     * Record id taken from the Intent extra "id"; it is the only field sent in the request body.
     */
    private String id;

    private TextView tv_shebei_type;

    private LinearLayout ll_data;
    private LinearLayout ll_no_data;
    private MyListView ls_content;
    private EditText et_name;
    private TextView num_image;
    private SimpleDraweeView iv_image_1;
    private SimpleDraweeView iv_image_2;
    private SimpleDraweeView iv_image_3;
    private SimpleDraweeView iv_image_4;
    private EditText et_yijian;

    /**
     * Message codes set by the HTTP callback in what; the handler compares against them to pick
     * the error or success branch.
     */
    private final int SEND_HTTP_ERROR = 1;
    private final int SEND_HTTP_SUCCESS = 2;
    private CustomProgressDialog progress;

    /**
     * Rows for the exception list, one map per item with keys target_result, target_name and
     * task_log_id; the handler clears and refills it on each successful reply.
     */
    private List<Map<String, Object>> mList;
    /**
     * Photo entries with keys img_url and task_log_id, rebuilt from the reply and then passed to
     * setImage.
     */
    private ArrayList<Map<String, Object>> imageList;


    private XuJianExcptionAdapter mAdapter;

    /**
     * Created while the activity is built, so its messages are handled on that thread; this is
     * where the network result reaches the views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Error branch: stops the dialog, swaps the data area for the empty panel, and toasts
            // msg.obj, which the callback sets to Common.REQUST_ERROR.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Log.d("Dog", msg.obj.toString());
                ll_data.setVisibility(View.GONE);
                ll_no_data.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
            }

            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                // The reply is decoded by SendUtil.receive before parsing, mirroring the
                // SendUtil.send encoding applied to the request.
                String receiveData = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(receiveData);
                    // Status 0 means success; the "msg" field then holds a JSON object as a
                    // string, so it is parsed a second time into msgJson.
                    if (jsonObject.getInt("status") == 0) {
                        String msg2 = jsonObject.getString("msg");
                        JSONObject msgJson = new JSONObject(msg2);
                        String imgs = msgJson.getString("imgs");
                        JSONArray imgsArray = new JSONArray(imgs);
                        // Emptied first so that a repeated reply replaces the photo entries rather
                        // than adding to them.
                        imageList.clear();
                        for (int i = 0; i < imgsArray.length(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            JSONObject jsonObject1 = imgsArray.getJSONObject(i);
                            String img_url = jsonObject1.getString("img_url");
                            String task_log_id = jsonObject1.getString("task_log_id");
                            map.put("img_url", img_url);
                            map.put("task_log_id", task_log_id);
                            imageList.add(map);
                        }
                        setImage(imageList);

                        String inspectingPersonName = msgJson.getString("inspectingPersonName");
                        // A blank name is shown as "无"; the equipment type below follows the same
                        // rule, and blank remarks get a placeholder text instead.
                        if (ObjectUtil.isBlank(inspectingPersonName)) {
                            et_name.setText("无");
                        } else {
                            et_name.setText(inspectingPersonName);
                        }

                        String equipmentTypeName = msgJson.getString("equipmentTypeName");
                        if (ObjectUtil.isBlank(equipmentTypeName)) {
                            tv_shebei_type.setText("无");
                        } else {
                            tv_shebei_type.setText(equipmentTypeName);
                        }

                        String remarks = msgJson.getString("remarks");
                        if (ObjectUtil.isBlank(remarks)) {
                            et_yijian.setText("暂无备注。。。");
                        } else {
                            et_yijian.setText(remarks);
                        }

                        String exceptionDetails = msgJson.getString("exceptionDetails");
                        JSONArray array = new JSONArray(exceptionDetails);
                        // An empty exceptionDetails array shows the empty panel; mList is still
                        // cleared below, so old rows disappear as well.
                        if (array.length() <= 0) {
                            ll_data.setVisibility(View.GONE);
                            ll_no_data.setVisibility(View.VISIBLE);
                        } else {
                            ll_data.setVisibility(View.VISIBLE);
                            ll_no_data.setVisibility(View.GONE);
                        }
                        mList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            JSONObject jsonObject1 = array.getJSONObject(i);
                            String target_result = jsonObject1.getString("target_result");
                            String target_name = jsonObject1.getString("target_name");
                            String task_log_id = jsonObject1.getString("task_log_id");
                            map.put("target_result", target_result);
                            map.put("target_name", target_name);
                            map.put("task_log_id", task_log_id);
                            mList.add(map);
                        }
                        // The adapter was built on this same list in initUI; setList is called as
                        // well before the redraw.
                        mAdapter.setList(mList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent i = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(i);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private int index;
    private final int GET_IMAGE_SUCCESS = 4;
    /**
     * Full photo addresses built in setImage; the click listeners pass this whole list to the
     * viewer so it can page between the photos.
     */
    ArrayList<String> listUris = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xun_jian_exception_activity);
        // The dialog is created before initData, which starts it; both handler branches stop it.
        progress = CustomProgressDialog.createDialog(this);
        id = getIntent().getStringExtra("id");
        Common common = new Common();
        url = common.getRequstUrl();
        imageUrl = common.getImageRequstUrl();

        initUI();
        initData();
    }

    /**
     * Only the back button id is handled, and it closes the screen.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }

    /**
     * 获取数据
     */
    private void initData() {
        progress.startProgressDialog();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is {"id": id} encoded by SendUtil.send and sent under form key "data"; the
        // stored token, or "无" when none is saved, is encoded the same way.
        String data = SendUtil.send(jsonObject.toString());
        Map<String, String> requstMap = new HashMap<>();
        requstMap.put("data", data);
        requstMap.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        // The callbacks touch no views; every outcome is turned into a Message for the handler.
        OkHttp3Utils.doSynPost(url + "tblTask/getExceptionRecordDetails", requstMap, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed transport is reported to the handler like any other error, with the
                // fixed REQUST_ERROR text rather than the exception.
                Log.d("Dong", "IOException:" + call.request().body().toString());

                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = Common.REQUST_ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is treated like a network failure, and its body is read only
                // for logging; on success the body string is read once and passed on as msg.obj.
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
                    handler.sendMessage(message);
                    Log.d("response", response.body().string());
                }
            }
        });

    }

    private void initUI() {
        tv_shebei_type = (TextView) findViewById(R.id.tv_shebei_type);
        ll_data = (LinearLayout) findViewById(R.id.ll_data);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        ls_content = (MyListView) findViewById(R.id.ls_content);
        et_name = (EditText) findViewById(R.id.et_name);
        num_image = (TextView) findViewById(R.id.num_image);
        iv_image_1 = (SimpleDraweeView) findViewById(R.id.iv_image_1);
        iv_image_2 = (SimpleDraweeView) findViewById(R.id.iv_image_2);
        iv_image_3 = (SimpleDraweeView) findViewById(R.id.iv_image_3);
        iv_image_4 = (SimpleDraweeView) findViewById(R.id.iv_image_4);
        et_yijian = (EditText) findViewById(R.id.et_yijian);

        // The lists are created here, before initData sends the request, because the handler
        // clears and fills them.
        mList = new ArrayList<>();
        imageList = new ArrayList<>();
        mAdapter = new XuJianExcptionAdapter(this, mList);
        ls_content.setAdapter(mAdapter);
    }

    /**
     * 设置图片
     *
     * @param dataList 图片列表
     */
    public void setImage(ArrayList<Map<String, Object>> dataList) {
        // Each entry becomes imageUrl plus its img_url and is appended to listUris; the photo
        // views are then filled from listUris starting at index 0.
        for (int i = 0; i < dataList.size(); i++) {
            listUris.add(imageUrl + dataList.get(i).get("img_url"));
        }
        // The counter shows the reply's photo count out of four; for example, 3 photos gives
        // "3/4".
        num_image.setText(dataList.size() + "/4");
        // Each count from one to four fills that many views in order and makes them clickable; for
        // example, 2 photos fill views 1 and 2 and leave views 3 and 4 untouched. A count of 0 or
        // above 4 matches no case, so no view is filled, although the counter still shows the
        // number.
        switch (dataList.size()) {
            case 1:
                iv_image_1.setImageURI(listUris.get(0));
                startDaTu(iv_image_1, listUris.get(0), 0);
                break;

            case 2:
                iv_image_1.setImageURI(listUris.get(0));
                iv_image_2.setImageURI(listUris.get(1));
                startDaTu(iv_image_1, listUris.get(0), 0);
                startDaTu(iv_image_2, listUris.get(1), 1);
                break;

            case 3:
                iv_image_1.setImageURI(listUris.get(0));
                iv_image_2.setImageURI(listUris.get(1));
                iv_image_3.setImageURI(listUris.get(2));
                startDaTu(iv_image_1, listUris.get(0), 0);
                startDaTu(iv_image_2, listUris.get(1), 1);
                startDaTu(iv_image_3, listUris.get(2), 2);
                break;

            case 4:
                iv_image_1.setImageURI(listUris.get(0));
                iv_image_2.setImageURI(listUris.get(1));
                iv_image_3.setImageURI(listUris.get(2));
                iv_image_4.setImageURI(listUris.get(3));
                startDaTu(iv_image_1, listUris.get(0), 0);
                startDaTu(iv_image_2, listUris.get(1), 1);
                startDaTu(iv_image_3, listUris.get(2), 2);
                startDaTu(iv_image_4, listUris.get(3), 3);
                break;
        }
    }

    /**
     * 跳转到大图
     */
    private void startDaTu(ImageView view, final String imgurl, final int index) {
        // The listener keeps the URL and the position of this photo in listUris, so the viewer
        // opens at the photo that was tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PictureDisplayActivityTwo.class);
                intent.putExtra("img_url", imgurl);
                intent.putExtra("index", index);
                // isCanDelete is passed as false, and the complete listUris is attached under
                // "uris".
                intent.putExtra("isCanDelete", false);
                try {
                    intent.putStringArrayListExtra("uris", listUris);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Request code 200; onActivityResult only calls super, so whatever the viewer
                // returns has no effect here.
                startActivityForResult(intent, 200);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
