/*
 * 密码修改界面：旧密码和新密码各自在失去焦点和每次文字变化时重新检查，结果存入 isOld / isNew 两个标志，提交按钮只有两者都为 true 时才可点击。点击提交后先用
 * checkEdit 再查一遍，再把旧密码经 ObjectUtil.passwordDigest(user_id, 输入) 的结果与本地保存的 "userpassword" 比较。一致时
 * setPassWord 用 SendUtil.send 编码数据和 token，POST 到 login/changePassword。网络回调把结果包成 Message 交给
 * handler，handler 用 SendUtil.receive 解码，并在 status 为 0 时跳到 LonginActivity。
 */
package alrino.org.earhospital.activity.My;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码设置
 */
public class SetPassWordAcitivty extends AppCompatActivity {
    private ImageView iv_old_pwd, iv_new_pwd;// 删除
    private EditText et_old_pwd, et_new_pwd; // 旧密码 新密码
    private TextView tv_old_pwd_error, tv_new_pwd_error; // 错误提示信息
    private Button btn_smt;
    private CheckBox cb_pwd;
    private boolean isNew = false, isOld = false; // 新旧密码是否合法，决定提交按钮能否点击

    private CustomProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pass_word_acitivty);
        progressDialog = CustomProgressDialog.createDialog(this);
        initUI();
    }

    // 处理修改密码请求的结果
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // SEND_HTTP_ERROR 的 obj 是要直接显示的提示文字。
            if (msg.what == SEND_HTTP_ERROR) {
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            // SEND_HTTP_SUCCESS 的 obj 是原始响应体，要先用 SendUtil.receive 解码，再按 JSON 读取 "msg" 和 "status"。
            if (msg.what == SEND_HTTP_SUCCESS) {
                String strR = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsons = new JSONObject(strR);
                    Toast.makeText(getApplicationContext(), jsons.getString("msg"), Toast.LENGTH_SHORT).show();
                    // status 为 0 表示修改成功：打开登录页并关闭本页，让用户用新密码重新登录。
                    if (jsons.getInt("status") == 0) {
                        Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), jsons.getString("msg"), Toast.LENGTH_SHORT).show();
                        // 只有这条 msg 会额外打开登录页，而且本页不关闭；其他失败只提示 msg，用户留在本页。
                        if ("用户信息验证失败".equals(jsons.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(getApplicationContext(), "操作有误", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * 两个消息编号由 setPassWord 的回调和 handler 共用，新增类型时两边要一起改。
     */
    private final int SEND_HTTP_ERROR = 1;
    private final int SEND_HTTP_SUCCESS = 2;

    /**
     * 除了改外观，还用 setClickable 控制按钮：为 false 时点按 btn_smt 不会触发点击。
     */
    private void setButton(boolean booLen) {
        if (booLen) {
            btn_smt.setTextColor(Color.WHITE);
            btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
            btn_smt.setClickable(true);
        } else {
            btn_smt.setTextColor(Color.parseColor("#909090"));
            btn_smt.setBackgroundResource(R.drawable.e3_content);
            btn_smt.setClickable(false);
        }
    }

    private void initUI() {
        iv_old_pwd = (ImageView) findViewById(R.id.iv_old_pwd);
        btn_smt = (Button) findViewById(R.id.btn_smt);
        // 删除图标和错误提示一开始都隐藏，第一次检查后才按内容显示。
        iv_old_pwd.setVisibility(View.GONE);
        // 旧密码
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        tv_old_pwd_error = (TextView) findViewById(R.id.tv_old_pwd_error);
        tv_old_pwd_error.setVisibility(View.GONE);
        et_old_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (!hasFocus) {
                    // 失去焦点时再检查一次，这样用户没打字就离开输入框也会看到"请输入旧密码"。
                    checkOldPwdNull();
                }
            }
        });
        et_old_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkOldPwdNull();
            }
        });

        iv_new_pwd = (ImageView) findViewById(R.id.iv_new_pwd);
        iv_new_pwd.setVisibility(View.GONE);
        // 新密码
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        tv_new_pwd_error = (TextView) findViewById(R.id.tv_new_pwd_error);
        tv_new_pwd_error.setVisibility(View.GONE);
        et_new_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (!hasFocus) {
                    checkNewPwdNull();
                }
            }
        });
        et_new_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkNewPwdNull();
            }
        });

        // 隐藏或显示密码
        cb_pwd = (CheckBox) findViewById(R.id.cb_pwd);
        cb_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_old_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_new_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_old_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // 切换明文/密文后，把光标移回获得焦点那个输入框的文字末尾。
                boolean isNewPasswordFocused = et_new_pwd.isFocused();
                boolean isOldPasswordFocused = et_old_pwd.isFocused();
                if (isNewPasswordFocused) {
                    et_new_pwd.setSelection(et_new_pwd.getText().toString().length());
                }
                if (isOldPasswordFocused) {
                    et_old_pwd.setSelection(et_old_pwd.getText().toString().length());
                }
            }
        });
    }

    /**
     * 判断旧密码是否为空
     */
    private void checkOldPwdNull() {
        // 先把 isOld 置为 false，任何不合法的分支都会让它保持 false。
        isOld = false;
        if (((et_old_pwd.getText().toString()).trim()).length() < 1) {
            tv_old_pwd_error.setText("请输入旧密码"); // 提示密码为空
            tv_old_pwd_error.setVisibility(View.VISIBLE); // 显示提示信息
            iv_old_pwd.setVisibility(View.GONE); // 隐藏删除图标
            setButton(false);
        } else {
            isOld = true;
            // 旧密码合法时，按钮状态跟随 isNew，所以要两项都合法才会启用。
            setButton(isNew);
            tv_old_pwd_error.setText(""); // 清空提示信息
            tv_old_pwd_error.setVisibility(View.GONE); // 隐藏提示信息
            iv_old_pwd.setVisibility(View.VISIBLE); // 显示删除图标
        }
    }

    /**
     * 判断新密码是否合法
     */
    private void checkNewPwdNull() {
        // 和 checkOldPwdNull 一样先复位；删除图标只看有没有非空格字符，长度规则另外判断。
        isNew = false;
        if ((et_new_pwd.getText().toString().trim()).length() < 1) {
            iv_new_pwd.setVisibility(View.GONE);
        } else {
            iv_new_pwd.setVisibility(View.VISIBLE);
        }
        // 长度按 trim 之后计算：例如 "abcd" 为 4，提示太短；" abcde " trim 后为 5，合法；17 个字符提示太长。setPassWord 上传的是未
        // trim 的原文。
        if ((et_new_pwd.getText().toString().trim()).length() < 5) {
            tv_new_pwd_error.setText("密码长度不能小于5个字符");
            tv_new_pwd_error.setVisibility(View.VISIBLE);
            setButton(false);
        } else if ((et_new_pwd.getText().toString().trim()).length() > 16) {
            tv_new_pwd_error.setText("密码长度不能大于16个字符");
            tv_new_pwd_error.setVisibility(View.VISIBLE);
            setButton(false);
        } else {
            isNew = true;
            // 新密码合法时，按钮状态跟随 isOld。
            setButton(isOld);
            tv_new_pwd_error.setText("");
            tv_new_pwd_error.setVisibility(View.GONE);
        }
    }

    /**
     * 检查编辑框的内容
     */
    private boolean checkEdit() {
        // 规则和两个 check 方法相同，但一次把两个错误提示都刷新，且不改 isOld、isNew 和按钮状态。
        boolean isOK = true;
        if ((et_old_pwd.getText().toString().trim()).length() < 1) {
            tv_old_pwd_error.setText("请输入旧密码");
            tv_old_pwd_error.setVisibility(View.VISIBLE);
            isOK = false;
        } else {
            tv_old_pwd_error.setText("");
            tv_old_pwd_error.setVisibility(View.GONE);
        }
        if ((et_new_pwd.getText().toString().trim()).length() < 5) {
            tv_new_pwd_error.setText("密码长度不能小于5个字符");
            tv_new_pwd_error.setVisibility(View.VISIBLE);
            isOK = false;
        } else if ((et_new_pwd.getText().toString().trim()).length() > 16) {
            tv_new_pwd_error.setText("密码长度不能大于16个字符");
            tv_new_pwd_error.setVisibility(View.VISIBLE);
            isOK = false;
        } else {
            tv_new_pwd_error.setText("");
            tv_new_pwd_error.setVisibility(View.GONE);
        }
        return isOK;
    }

    /**
     * 按钮的点击事件
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_smt:
                if (checkEdit()) {
                    // "空" 是本地没有保存密码的标记，这时无法比对旧密码，直接中止。
                    String tempPsw = MyApplication.mSettings.getString("userpassword", "空");
                    if ("空".equals(tempPsw)) {
                        Toast.makeText(this, "你的操作有误，请重试！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String account = MyApplication.mSettings.getString("user_id", "");
                    // 本地保存的是摘要而不是明文，所以要用 user_id 和输入的旧密码算出摘要再比较。
                    if (tempPsw.equals(ObjectUtil.passwordDigest(account, et_old_pwd.getText().toString()))) {
                        setPassWord();
                    } else {
                        Toast.makeText(this, "新密码与旧密码不一致", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.imgBack:// 返回
                finish();
                break;
            case R.id.iv_old_pwd:  //清空旧密码
                et_old_pwd.setText("");
                break;
            case R.id.iv_new_pwd:  //清空新密码
                et_new_pwd.setText("");
                break;
            case R.id.tv_pwd:
                // 点文字切换复选框，会触发上面的监听器，同步两个输入框的显示方式。
                if (cb_pwd.isChecked()) {
                    cb_pwd.setChecked(false);
                } else {
                    cb_pwd.setChecked(true);
                }
                break;
            default:
                break;
        }
    }

    //服务端修改密码，上传旧密码与新密码
    private void setPassWord() {
        // 新旧密码先组成 JSON，再整体经 SendUtil.send 编码，放入 "data" 字段。
        Map<String, String> params = new HashMap<>();
        params.put("oldPwd", et_old_pwd.getText().toString());
        params.put("newPwd", et_new_pwd.getText().toString());
        JSONObject jsonObject = new JSONObject(params);
        String data = SendUtil.send(jsonObject.toString());
        Map<String, String> mapx = new HashMap<>();
        mapx.put("data", data);
        // token 也经 SendUtil.send 编码；没有保存 token 时发送的是 "无" 编码后的结果。
        mapx.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        // 基础地址由 Common 当时的 getRequstUrl() 决定，接口路径 "login/changePassword" 拼接在后面。
        String requst_url = new Common().getRequstUrl() + "login/changePassword";
        OkHttp3Utils.doSynPost(requst_url, mapx, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 日志打印的是请求体对象的 toString，不是请求内容本身。
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = "请求网络错误，请重试！";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 只有 HTTP 成功时才读取响应体，原始字符串交给 handler 去解码。
                if (response.isSuccessful()) {
                    String str = response.body().string();
                    Message message = new Message();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = str;
                    handler.sendMessage(message);
                } else {
                    // 不成功的响应先关闭，然后按网络错误处理，提示文字与 onFailure 相同。
                    response.close();
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    handler.sendMessage(message);
                }
            }
        });
    
    }
}
