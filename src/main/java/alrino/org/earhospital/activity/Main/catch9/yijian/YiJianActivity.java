/*
 * Collects a feedback title and text, caps the text at 300 characters with a live counter, and
 * posts both to feedBackRecord. onClick rejects blank fields, locks the submit button, encodes the
 * fields into one data entry and hands it to post_file, whose OkHttp callback only posts a
 * Message. The handler then either unlocks the button and shows the error, or decodes the reply
 * and closes the screen on status 0. onClick also opens MyYiJianActivity to list earlier feedback.
 */
package alrino.org.earhospital.activity.Main.catch9.yijian;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import okhttp3.Response;

import org.json.JSONObject;

public class YiJianActivity extends AppCompatActivity {
    private EditText et_title;
    private EditText et_yijian;
    private TextView tv_shijian_tongji;
    private CustomProgressDialog progress;
    private Button btn_smt;

    private final int REQUEST_CALL_PHONE = 15;
    private final String TAG = "DONG";
    private final int REQUST_CODE = 20;
    /**
     * SAVE_SUCCESS marks an HTTP 2xx reply whose body still has to be decoded and checked for
     * status 0.
     */
    private final int SAVE_SUCCESS = 12;
    private final int SEND_HTTP_ERROR = 1;
    private Uri photoUri;
    private TextView tv_zifu;

    /**
     * Each path that keeps the screen open restores the submit button's background, enabled state
     * and white text, undoing the lock set in onClick. Status 0 finishes the activity instead, so
     * no restore is done there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEND_HTTP_ERROR) {
                btn_smt.setEnabled(true);
                btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                btn_smt.setTextColor(Color.parseColor("#ffffff"));
                progress.stopProgressDialog();
                Log.d("Dog", msg.obj.toString());
                // On this path msg.obj is Common.REQUST_ERROR, and it is shown as it is.
                Toast.makeText(getApplicationContext(), msg.obj+"", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SAVE_SUCCESS) {
                Log.d("Dog", msg.obj.toString());
                progress.stopProgressDialog();
                String Result = msg.obj.toString();
                // The body is decoded with SendUtil.receive before the JSON parse.
                String receive = SendUtil.receive(Result);
                try {
                    JSONObject jsonObject = new JSONObject(receive);
                    if (jsonObject.getInt("status") == 0) {
                        Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        btn_smt.setEnabled(true);
                        btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                        btn_smt.setTextColor(Color.parseColor("#ffffff"));
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // When msg equals the user-verification-failed text, the login screen is
                        // opened in addition to the toast.
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    btn_smt.setEnabled(true);
                    btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                    btn_smt.setTextColor(Color.parseColor("#ffffff"));
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_jian);
        progress = CustomProgressDialog.createDialog(this);
        initUI();
    }

    private void initUI() {
        et_title = findViewById(R.id.et_title);
        btn_smt = findViewById(R.id.btn_smt);
        et_yijian = findViewById(R.id.et_yijian);
        // The counter field is bound to the view with id tv_zifu and shows the length of
        // et_yijian.
        tv_shijian_tongji = findViewById(R.id.tv_zifu);
        et_yijian.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Empty text resets the counter to 0 and skips the length check.
                    if (s == null || "".equals(s.toString())) {
                        tv_shijian_tongji.setText("0");
                        return;
                    }
                    // Length is counted in UTF-16 chars. Above 300 the text is cut to its first
                    // 300 and the cursor moved to the end. The setText call fires this watcher
                    // again with exactly 300 chars, which takes the else branch. For example,
                    // pasting up to 305 chars leaves 300 chars, a counter of 300 and one toast.
                    if (s.toString().length() > 300) {
                        et_yijian.setText(s.toString().substring(0, 300));
                        et_yijian.setSelection(300);
                        tv_shijian_tongji.setText("300");
                        Toast.makeText(getApplicationContext(), "最多输入300个字符", Toast.LENGTH_SHORT).show();
                    } else {
                        tv_shijian_tongji.setText(s.toString().length() + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btn_smt:
                Map<String, String> map = new HashMap<>();
                // A blank title or blank content stops here with a toast, before the dialog or the
                // button lock, so nothing has to be undone.
                if (et_title.getText() == null || ObjectUtil.isBlank(et_title.getText().toString())) {
                    Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (et_yijian.getText() == null || ObjectUtil.isBlank(et_yijian.getText().toString())) {
                    Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is disabled and greyed before the request, so a second tap cannot
                // send a duplicate while this one is pending. The handler re-enables it on
                // failure.
                progress.startProgressDialog();
                btn_smt.setBackgroundResource(R.drawable.e3_content);
                btn_smt.setEnabled(false);
                btn_smt.setTextColor(Color.parseColor("#909090"));
                map.put("title", et_title.getText().toString());
                map.put("content", et_yijian.getText().toString());
                //加密上传的信息
                String send = SendUtil.send(new JSONObject(map).toString());
                map = new HashMap<>();
                map.put("data", send);
                String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
                // post_file writes the token entry again, replacing this value with an equal one.
                map.put("token", SendUtil.send(token));
                post_file(new Common().getRequstUrl() + "feedBackRecord", map);
                break;
            case R.id.my_yijian:
                // Opens the list of earlier feedback with request code REQUST_CODE.
                startActivityForResult(new Intent(this, MyYiJianActivity.class), REQUST_CODE);
                break;
        }
    }

    /**
     * Posts map to url after adding the encoded token, and reports to the handler: a 2xx body
     * becomes SAVE_SUCCESS, and any other code or an I/O error becomes SEND_HTTP_ERROR carrying
     * Common.REQUST_ERROR.
     */
    private void post_file(String url, Map<String, String> map) {
        progress.startProgressDialog();
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        map.put("token", SendUtil.send(token));
        OkHttp3Utils.doSynPost(url, map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = Common.REQUST_ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so only the text travels in the
                    // message.
                    String json = response.body().string();
                    Message msg = new Message();
                    msg.what = SAVE_SUCCESS;
                    msg.obj = json;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    // The error body is never read, so it is closed here to release the connection
                    // before the handler is told.
                    response.body().close();
                    handler.sendMessage(msg);
                }
            }
        });
    }
}
