/*
 * Form for requesting materials: the user opens ZiLiaoActivity to choose items, then enters a
 * reason and submits. onActivityResult stores the returned ids in persionID and shows the names in
 * et_yijian. The text watcher on et_yijian enables the submit button. onClick posts the ids and
 * reason to the server, and the handler either closes the screen on success or re-enables the
 * button and shows the error. The button is disabled while a request is in flight, and every
 * failure path in the handler turns it back on.
 */
package alrino.org.earhospital.activity.Main.catch9.ziliao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ZiLiaoConfirmActivity extends AppCompatActivity {

    private ImageView iv_shijian;
    private EditText et_yijian;
    private EditText et_yuanyin;
    private Button btn_smt;
    /**
     * Comma-joined ids from ZiLiaoActivity; it stays null until a selection is returned, and while
     * it is blank, submitting is refused.
     */
    private String persionID;
    private CustomProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zi_liao_confirm);
        progress = CustomProgressDialog.createDialog(this);
        initUI();
    }

    private void initUI() {

        iv_shijian = (ImageView) findViewById(R.id.iv_shijian);
        et_yijian = (EditText) findViewById(R.id.et_yijian);
        // Enables the submit button only while et_yijian holds non-blank text. btn_smt is assigned
        // after this watcher is registered, which works because the watcher runs only on a later
        // text change, such as the one onActivityResult makes.
        et_yijian.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null == s || ObjectUtil.isBlank(s.toString())) {
                    btn_smt.setTextColor(Color.parseColor("#909090"));
                    btn_smt.setBackgroundResource(R.drawable.e3_content);
                    btn_smt.setEnabled(false);
                } else {
                    btn_smt.setTextColor(Color.WHITE);
                    btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                    btn_smt.setEnabled(true);
                }
            }
        });
        et_yuanyin = (EditText) findViewById(R.id.et_yuanyin);
        btn_smt = (Button) findViewById(R.id.btn_smt);
    }

    /**
     * Dispatches by view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_shijian:
                Intent intent = new Intent(this, ZiLiaoActivity.class);
                // The request code 0xff is checked again in onActivityResult.
                startActivityForResult(intent, 0xff);
                break;
            case R.id.btn_smt:
                if (ObjectUtil.isBlank(persionID)) {
                    Toast.makeText(this, "请选择需要的材料后提交", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is disabled before sending, so repeated taps cannot send the form
                // again while the request is running.
                btn_smt.setBackgroundResource(R.drawable.e3_content);
                btn_smt.setEnabled(false);
                btn_smt.setTextColor(Color.parseColor("#909090"));
                progress.startProgressDialog();
                // For ids "3,7" and reason "x" the payload is
                // {"sparesInventory":"3,7","reason":"x","remarks":""}.
                Map<String, Object> param = new HashMap<>();
                param.put("sparesInventory", persionID);
                param.put("reason", et_yuanyin.getText().toString());
                param.put("remarks", "");
                JSONObject jsonObject = new JSONObject(param);

                String data = jsonObject.toString();
                // The JSON text passes through SendUtil.send and goes out as the "data" field next
                // to the token, which is handled the same way.
                data = SendUtil.send(data);

                Map<String, String> p = new HashMap<>();
                p.put("data", data);
                String utoken = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
                utoken = SendUtil.send(utoken);
                p.put("token", utoken);
                Common common = new Common();
                String requstUrl = common.getRequstUrl();
                requstUrl = requstUrl + "tblMaterSave";
                OkHttp3Utils.doSynPost(requstUrl, p, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("Dong", "IOException:" + call.request().body().toString());
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = SEND_HTTP_ERROR;
                        message.obj = "请求网络错误，请重试！";
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String s = response.body().string();
                            Message message = new Message();
                            message.what = SEND_HTTP_SUCCESS;
                            message.obj = s;
                            handler.sendMessage(message);
                        } else {
                            // A non-success status becomes the same error message as a network
                            // failure.
                            Message message = new Message();
                            message.what = SEND_HTTP_ERROR;
                            message.obj = "请求网络错误，请重试！";
                            Log.d("response", response.body().toString());
                            response.close();
                            handler.sendMessage(message);
                        }
                    }
                });
                break;

            case R.id.imgBack:
                finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from ZiLiaoActivity's submit (both codes 0xff) is used; any other return
        // leaves persionID and the field unchanged.
        if (requestCode == 0xff && resultCode == 0xff) {
            persionID = data.getStringExtra("persionID");
            String persionName = data.getStringExtra("persionName");
            // Setting the names fires the text watcher, which enables the submit button.
            et_yijian.setText(persionName);
        }
    }

    /**
     * These values are compared only inside this activity's handler.
     */
    private final int SEND_HTTP_ERROR = 1;
    private final int SEND_HTTP_SUCCESS = 2;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The body goes through SendUtil.receive before parsing, and status 0 means the
            // request was saved.
            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                String result=msg.obj.toString();
                result = SendUtil.receive(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status=jsonObject.getInt("status");
                    // On success the screen closes, so the button is left disabled.
                    if (status==0){
                        Toast.makeText(ZiLiaoConfirmActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        btn_smt.setEnabled(true);
                        btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                        btn_smt.setTextColor(Color.WHITE);
                        Toast.makeText(getApplicationContext(),jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                        // This exact "msg" text also opens the login screen, on top of showing the
                        // toast.
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))){
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    btn_smt.setEnabled(true);
                    btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                    btn_smt.setTextColor(Color.WHITE);
                    Toast.makeText(ZiLiaoConfirmActivity.this, "请求网络错误，请重试！", Toast.LENGTH_SHORT).show();
                }
            }
            // Covers both transport failures and non-success responses from the callback.
            if (msg.what == SEND_HTTP_ERROR) {
                btn_smt.setEnabled(true);
                btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                btn_smt.setTextColor(Color.WHITE);
                Toast.makeText(ZiLiaoConfirmActivity.this, "失败原因：" + msg.obj, Toast.LENGTH_SHORT).show();
                progress.stopProgressDialog();
            }
        }
    };
}
