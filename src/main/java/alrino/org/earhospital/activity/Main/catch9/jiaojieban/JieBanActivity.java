/*
 * Shows one handover record and lets the user accept it. onCreate reads a serialized ArrayBeanUtil
 * under "items" and an index under "position" and takes that JieBan entry. It then calls initUI,
 * which creates the views, list and adapter, before initData fills them, an order initData depends
 * on. confirm sends the record's number with the stored token to the request URL plus "ok". The
 * HTTP callback only posts a Message; handleMessage stops the progress dialog, decodes the reply,
 * and either closes the screen or shows the server's message.
 */
package alrino.org.earhospital.activity.Main.catch9.jiaojieban;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.JieBan;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class JieBanActivity extends AppCompatActivity {
    private LinearLayout ll_no_data;
    private TextView tv_name, tv_beizhu, tv_time;
    private RelativeLayout re_data;
    private ListView listView;
    private JieBan jieBan;
    private SimpleDateFormat simpleDataFormat;
    /**
     * 进度对话框
     */
    private CustomProgressDialog progress;

    private JieBanAdapter mAdapter;
    private ArrayList<String> mList;
    /**
     * 任务编号
     */
    private String bianhao;
    /**
     * 提交请求失败
     */
    private final int SEND_HTTP_ERROR = 0x01;
    /**
     * 提交成功
     */
    private final int CONMIT_SUCCESS = 0x03;

    private String url;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 网络出错
            if (msg.what == SEND_HTTP_ERROR) {
                // Both message kinds stop the dialog opened in confirm before showing anything.
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            // 提交成功
            if (msg.what == CONMIT_SUCCESS) {
                progress.stopProgressDialog();
                String str = msg.obj.toString();
                // The body goes through SendUtil.receive before JSON parsing, just as the outgoing
                // data went through SendUtil.send.
                str = SendUtil.receive(str);
                try {
                    JSONObject mJsonObject = new JSONObject(str);
                    int mStatus = mJsonObject.getInt("status");
                    // Status 0 closes the screen; any other status shows the server's "msg".
                    if (mStatus == 0) {//成功
                        Toast.makeText(getApplicationContext(), "接班成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {//失败
                        Toast.makeText(getApplicationContext(), mJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // When the message is exactly this failed user-information check, the
                        // login screen is also opened on top of this one.
                        if ("用户信息验证失败".equals(mJsonObject.getString("msg"))) {
                            Intent mI = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(mI);
                        }
                    }
                } catch (Exception e) {
                    // A reply that fails to parse or lacks "status" is only logged, with no toast.
                    e.printStackTrace();
                }

            }
        }
    };


    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jie_ban);
        progress = CustomProgressDialog.createDialog(this);
        // requireNonNull throws a NullPointerException when the intent carries no extras, so this
        // screen cannot open without them.
        ArrayBeanUtil arrayBean = (ArrayBeanUtil) Objects.requireNonNull(getIntent()
                .getExtras()).getSerializable("items");
        Bundle mBundle = getIntent().getExtras();
        // getInt returns 0 when "position" is missing, so the first entry is used in that case.
        int position = Objects.requireNonNull(mBundle).getInt("position");
        jieBan = arrayBean.getJieBanList().get(position);
        simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 获取拼接好的请求的URl
        url = new Common().getRequstUrl();
        initUI();
        initData();
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        // A null entry shows the empty layout and skips the filling, which leaves bianhao null.
        if (jieBan == null) {
            ll_no_data.setVisibility(View.VISIBLE);
            re_data.setVisibility(View.GONE);
            return;
        }
        ll_no_data.setVisibility(View.GONE);
        re_data.setVisibility(View.VISIBLE);
        bianhao = jieBan.getNumber();
        try {
            // The long is read as milliseconds since the epoch and formatted in the device's time
            // zone; any exception leaves the time blank.
            long create_date = jieBan.getCreate_date();
            Date date = new Date(create_date);// 创建一个Date实例
            final String time = simpleDataFormat.format(date);
            tv_time.setText(time);
        } catch (Exception e) {
            e.printStackTrace();
            tv_time.setText("");
        }
        String remarks = jieBan.getRemarks();
        tv_beizhu.setText(remarks);
        tv_name.setText(jieBan.getHandover());
        // The handover content is a comma-separated string: "a,b,c" becomes three rows, "a,b,"
        // becomes two because trailing empties are dropped, and an empty string gives one empty
        // row.
        String[] split = jieBan.getHandover_content().split(",");
        mList.clear();
        // mList is the same list the adapter received in initUI, so refilling it in place keeps
        // both in step; setList just passes that same list back.
        mList.addAll(Arrays.asList(split));
        mAdapter.setList(mList);
        mAdapter.notifyDataSetChanged();

    }

    private void initUI() {
        tv_name = findViewById(R.id.tv_name);
        re_data = findViewById(R.id.re_data);
        ll_no_data = findViewById(R.id.ll_no_data);
        tv_beizhu = findViewById(R.id.tv_beizhu);
        tv_time = findViewById(R.id.tv_time);
        listView = findViewById(R.id.listView);
        // The list and adapter are created here, and initData only refills them, so initUI must
        // run first.
        mList = new ArrayList<>();
        mAdapter = new JieBanAdapter(JieBanActivity.this, mList);
        listView.setAdapter(mAdapter);


    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_smt:
                confirm();
                break;
            case R.id.imgBack:
                finish();
                break;
        }
    }

    /**
     * 接班
     */
    private void confirm() {

        // The request data is a JSON object with a single key, taskNumber, encoded with
        // SendUtil.send before it is sent.
        Map<String, String> mMap = new HashMap<>();
        mMap.put("taskNumber", bianhao);
        JSONObject mJsonObject = new JSONObject(mMap);
        String data = mJsonObject.toString();
        data = SendUtil.send(data);

        // 打开进度对话框
        progress.startProgressDialog();
        Map<String, String> params = new HashMap<>();
        // Without a stored token, the placeholder "无" is encoded and sent in its place.
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        token = SendUtil.send(token);
        params.put("token", token);
        params.put("data", data);
        // Both callbacks reach the UI only through handler messages.
        OkHttp3Utils.doSynPost(url + "ok", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = "请求网络错误，请重试！";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx reply is forwarded as CONMIT_SUCCESS; the app-level status inside it
                // is checked later in handleMessage.
                if (response.isSuccessful()) {
                    // response.body().string()只能调用一次
                    String string = response.body().string();
                    Message msg = new Message();
                    msg.what = CONMIT_SUCCESS;
                    msg.obj = string;
                    handler.sendMessage(msg);

                } else {
                    // A non-2xx reply produces the same error toast as a network failure.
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
