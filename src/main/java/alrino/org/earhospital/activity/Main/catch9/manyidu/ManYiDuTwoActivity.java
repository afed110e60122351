/*
 * Collects satisfaction feedback. The activity receives a list of per-item rating maps through the
 * intent's "utile" extra and lets the user type two free-text suggestions, each capped at 200
 * characters with a live counter. On submit it builds one JSON summary from the ratings and texts,
 * passes both it and the stored token through SendUtil.send, and posts them to the
 * "tblCsrInfoSave" endpoint. The network callback only hands results to the handler, which
 * performs every view update and, on status 0, sets a result and finishes. onCreate must have run
 * initUI before any click, because the click and handler code use the views and progress dialog it
 * assigns.
 */
package alrino.org.earhospital.activity.Main.catch9.manyidu;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 满意度建议提交
 * */
public class ManYiDuTwoActivity extends AppCompatActivity {

    /**
     * Passed to setResult only after a successful submission, so the launching screen can
     * recognise that feedback was saved.
     */
    private final int RESULT_CODE = 15;
    private CustomProgressDialog progress;
    private EditText et_jieshui,et_jiedian;
    private TextView tv_zifu,tv_dian_zifu;
    private Button btn_smt;

    /**
     * Message codes the network callback uses to tell the handler which branch to run.
     */
    private final int SEND_HTTP_ERROR =1;
    private final int SEND_HTTP_SUCCESS =2;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Restores the submit button's enabled look, closes the dialog and shows the error
            // text carried in msg.obj.
            if (msg.what == SEND_HTTP_ERROR){
                //请求错误
                btn_smt.setEnabled(true);
                btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                btn_smt.setTextColor(Color.WHITE);
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(),""+msg.obj,Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SEND_HTTP_SUCCESS){
                progress.stopProgressDialog();
                // The raw body is passed through SendUtil.receive before parsing; a status of 0
                // means the server accepted the feedback.
                String s = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getInt("status")==0){
                        Toast.makeText(ManYiDuTwoActivity.this,"已提交至后台，感谢您的宝贵意见",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        setResult(RESULT_CODE,intent);
                        finish();
                    }else{
                        btn_smt.setEnabled(true);
                        btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                        btn_smt.setTextColor(Color.WHITE);
                        Toast.makeText(ManYiDuTwoActivity.this,json.getString("msg"),Toast.LENGTH_SHORT).show();
                        // When the server's msg equals this fixed text, the login screen is also
                        // opened; this activity is not finished.
                        if ("用户信息验证失败".equals(json.getString("msg"))){
                            Intent intent = new Intent(getApplicationContext(),LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON or lacks "status" or "msg"; the button is
                    // re-enabled so the user can try again.
                    Toast.makeText(ManYiDuTwoActivity.this,"您的请求有误，请重试！",Toast.LENGTH_SHORT).show();
                    btn_smt.setEnabled(true);
                    btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                    btn_smt.setTextColor(Color.WHITE);
                    e.printStackTrace();
                }
            }
        }
    };

    private List<Map<String,Object>> mList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_man_yi_du_two);
        // The caller must supply a Serializable ArrayBeanUtil under "utile"; without it the
        // getmList call fails and the screen cannot open.
        ArrayBeanUtil arrayBeanUtil = (ArrayBeanUtil) getIntent().getSerializableExtra("utile");
        mList = arrayBeanUtil.getmList();
        Log.d("dong",""+mList.size());
        initUI();
        initData();
    }

    private void initUI(){
        //进度框
        progress = CustomProgressDialog.createDialog(this);
        et_jieshui = (EditText) findViewById(R.id.et_jieshui);
        btn_smt = (Button) findViewById(R.id.btn_smt);
        et_jiedian = (EditText) findViewById(R.id.et_jiedian);
        tv_zifu = (TextView) findViewById(R.id.tv_zifu);
        tv_dian_zifu = (TextView) findViewById(R.id.tv_dian_zifu);
        et_jieshui.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s){
                // Blank text counts as 0. For example, pasting 205 characters truncates the text
                // to 200, puts the cursor at 200 and shows "200". The setText call fires this
                // watcher again, which then takes the length branch with 200.
                if (s != null && !ObjectUtil.isBlank(s.toString())) {
                    if (s.toString().length()>200){
                        et_jieshui.setText(s.toString().substring(0,200));
                        et_jieshui.setSelection(200);
                        tv_zifu.setText("200");
                        Toast.makeText(ManYiDuTwoActivity.this,"最多输入200个字符",Toast.LENGTH_SHORT).show();
                    }else {
                        tv_zifu.setText(""+s.toString().length());
                    }
                }else {
                    tv_zifu.setText("0");
                }
            }
        });
        et_jiedian.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s){
                // Same 200-character rule as the first field, applied to the second field and its
                // own counter.
                if (s != null && !ObjectUtil.isBlank(s.toString())) {
                    if (s.toString().length()>200){
                        et_jiedian.setText(s.toString().substring(0,200));
                        et_jiedian.setSelection(200);
                        tv_dian_zifu.setText("200");
                        Toast.makeText(ManYiDuTwoActivity.this,"最多输入200个字符",Toast.LENGTH_SHORT).show();
                    }else {
                        tv_dian_zifu.setText(""+s.toString().length());
                    }
                }else {
                    tv_dian_zifu.setText("0");
                }
            }
        });

    }

    /**
     * Handles the submit button and imgBack. Submit disables and greys the button before sending,
     * so further taps are ignored until the handler re-enables it on failure.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.btn_smt:
                btn_smt.setBackgroundResource(R.drawable.e3_content);
                btn_smt.setEnabled(false);
                btn_smt.setTextColor(Color.parseColor("#909090"));
                progress.startProgressDialog();
                String jsonText = getJSONText(mList);
                jsonText = SendUtil.send( jsonText);
                Map<String,String> map = new HashMap<>();
                // The token is read from MyApplication.mSettings under TOKEN, defaults to "无" when
                // it is absent, and is encoded the same way as the data.
                map.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN,"无")));
                map.put("data", jsonText);
                // Both callback outcomes are turned into Messages for the handler. Nothing here
                // changes views.
                OkHttp3Utils.doSynPost(new Common().getRequstUrl()+"tblCsrInfoSave",map, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("Dong","IOException:"+ call.request().body().toString());
                        Message message = new Message();
                        message.what = SEND_HTTP_ERROR;
                        message.obj = "请求网络错误，请重试！";
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // A non-successful HTTP status produces the same message as a network
                        // failure, and the response is closed before it is reported.
                        if (response.isSuccessful()) {
                            String res = response.body().string();
                            Message message = new Message();
                            message.what = SEND_HTTP_SUCCESS;
                            message.obj = res;
                            handler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = SEND_HTTP_ERROR;
                            message.obj = "请求网络错误，请重试！";
                            Log.d("response",response.body().toString());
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

    /**
     * 组装json
     * */
    private String getJSONText(List<Map<String, Object>> mList){
        Map<String,Object> map = new HashMap<>();
        // The current time in milliseconds is sent as "number".
        map.put("number",System.currentTimeMillis());
        // An empty or blank suggestion is sent as "无" rather than being left out, so both keys are
        // always present.
        if (et_jieshui.getText()!=null && !ObjectUtil.isBlank(et_jieshui.getText().toString())){
            map.put("waterSavingSuggestion",et_jieshui.getText().toString());
        }else{
            map.put("waterSavingSuggestion","无");
        }
        if (et_jiedian.getText()!=null && !ObjectUtil.isBlank(et_jiedian.getText().toString())){
            map.put("electricitySavingSuggestion",et_jiedian.getText().toString());
        }else{
            map.put("electricitySavingSuggestion","无");
        }

        Map<String,Object> dataMap = new HashMap<>();
        String Dissatisfied = "";
        int verySatisfied = 0;
        int satsfiedcount = 0;
        int basicQualificationCounr = 0;
        int nuqualifiedCount = 0;
        // Each entry maps its "value" to the integer "index" in dataMap, so a repeated value keeps
        // only the last index. Integer.parseInt throws if an index is not numeric. Indexes 1, 2
        // and 3 are counted separately. Any other index counts as unqualified and appends that
        // entry's "yijian" plus a comma. For example, indexes 1, 3 and 4 give "1" for
        // verySatisfied, basicQualification and unqualified, and "text," as the dissatisfied
        // content.
        for (int i=0;i<mList.size();i++){
            Map<String,Object> childMap = mList.get(i);
            dataMap.put(""+childMap.get("value"), Integer.parseInt(""+childMap.get("index")));
            if ("1".equals(""+childMap.get("index"))){
                verySatisfied++;
            }else if ("2".equals(""+childMap.get("index"))){
                satsfiedcount++;
            }else if ("3".equals(""+childMap.get("index"))){
                basicQualificationCounr++;
            }else{
                Dissatisfied = Dissatisfied+childMap.get("yijian")+",";
                nuqualifiedCount++;
            }
        }
        // The counts are sent as strings, not numbers.
        map.put("verySatisfied",""+verySatisfied);
        map.put("satisfied",""+satsfiedcount);
        map.put("basicQualification",""+basicQualificationCounr);
        map.put("unqualified",""+nuqualifiedCount);

        map.put("dissatisfiedContent",Dissatisfied);
        // The per-item ratings are embedded as a JSON string nested inside the outer object, not
        // as a nested object.
        map.put("data",new JSONObject(dataMap).toString());

        JSONObject jsonObject = new JSONObject(map);
        Log.d("DOng",jsonObject.toString());
        return jsonObject.toString();
    }

    private void initData(){
    }
}
