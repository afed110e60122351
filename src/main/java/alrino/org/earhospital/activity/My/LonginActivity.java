/*
 * Runs the login screen. As the user types, the two fields are checked, and the login button is
 * enabled only when both hold more than one non-blank character. On submit, the account and
 * password go through SendUtil, are posted to the "login" endpoint, and the OkHttp callback hands
 * the reply to the handler as a Message. On status 0 the handler stores the token and user columns
 * in MyApplication's preferences, registers a push tag and alias, moves on, and adds the account
 * to a stored history that the account picker reads back. Consent-dialog state and the network
 * choice are also kept in those preferences.
 */
package alrino.org.earhospital.activity.My;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WebActivity;
import alrino.org.earhospital.activity.Main.catch9.jiaojieban.SelectorPeosensActivity;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
import alrino.org.earhospital.activity.Main.shortWork.CityBean;
import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ExampleUtil;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;
import alrino.org.earhospital.util.TagAliasOperatorHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LonginActivity extends AppCompatActivity {

	private EditText et_login_name,et_login_psw;
	private ImageView iv_login_line,iv_psw_line;
	private TextView tv_psw_error;
	/**
	 * Read from the "isHouTai" intent extra; when true, a successful login only finishes this
	 * screen instead of opening MainPageActivity.
	 */
	private boolean isHouTai;//留存用，是否是后台拉起的登录。
	private LinearLayout ll_clear_psw;
	private LinearLayout ll_login_name;
	/**
	 * Reused by onClick for both the server-settings screen and the account picker.
	 */
	private Intent mIntent;
	private Button btn_login;

	/**
	 * Used as both the request code and the expected result code of the account picker; see
	 * onActivityResult.
	 */
	private final int REQUSET_CODE = 15;
	/**
	 * 拿到服务器发送过来的消息
	 * Handler处理来自子线程的消息通信
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For SEND_HTTP_ERROR, obj carries the user-facing text set in login().
			if (msg.what == SEND_HTTP_ERROR) {
				Toast.makeText(getApplicationContext(), msg.obj+"",
						 Toast.LENGTH_SHORT).show();
			}
			/**
			 * 判断服务器传过来的数据格式
			 * */
			if (msg.what == SEND_HTTP_SUCCESS) {
				// The body is first decoded by SendUtil.receive, the counterpart of the
				// SendUtil.send call in login(), and only then parsed as JSON.
				String dddString = SendUtil.receive(msg.obj.toString());
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(dddString);   //解析json串
					// Status 0 means success; any other status shows the server's "msg" text and
					// stores nothing.
					int s = jsonObject.getInt("status");
					if (s==0) {

						String dataJSONObject = jsonObject.getString("data");
						JSONObject jo =new JSONObject(dataJSONObject);
						String token = jo.getString("token");
						JSONObject user = jo.getJSONObject("user");
						JSONObject coum = user.getJSONObject("columns");
						// All of these required columns are read before the first put, so if one
						// is missing the JSONException aborts before anything is written.
						String phone = coum.getString("phone"); //手机号
						String officeName = coum.getString("officeName");
						String name = coum.getString("name");//用户名
						String building_name = coum.getString("building_name");//楼宇名称
						String buildId = coum.getString("buildId");//楼宇ID
						String floor_name = coum.getString("floor_name");//楼层
						String floor_id = coum.getString("floor_id");//楼层ID
						String roleName = coum.getString("roleName"); //用户权限
						MyApplication.editor.putString("roleName",roleName);

						// unit_name is optional; if reading it fails, a fixed placeholder unit
						// name is stored instead.
						try {
							String unit_name = coum.getString("unit_name");//医院名称
							MyApplication.editor.putString("unit_name",unit_name);
						}catch (Exception e){
							MyApplication.editor.putString("unit_name","示例单位");
						}

						MyApplication.editor.putString(MyApplication.building_name,building_name);
						MyApplication.editor.putString(MyApplication.buildId,buildId);
						MyApplication.editor.putString(MyApplication.floor_name,floor_name);
						MyApplication.editor.putString(MyApplication.floor_id,floor_id);
						MyApplication.editor.putString(MyApplication.USERID_KEY_KU,name);// 库里定义的用户名，名字
						MyApplication.editor.putString("officeName",officeName);
						// The account is taken from the input field, not from the reply; initUI
						// reads this key back to prefill the field on the next visit.
						MyApplication.editor.putString("user_id",et_login_name.getText().toString()); //用户账号
						MyApplication.editor.putString("user_phone",phone); //手机号

						MyApplication.editor.putString(MyApplication.TOKEN,token);
						// Only a digest of the password is kept, for the old-password check of SetPassWordAcitivty.
						MyApplication.editor.putString("userpassword", ObjectUtil.passwordDigest(et_login_name.getText().toString(), et_login_psw.getText().toString())); //密码
						// The logged-in flag is written together with the token, and commit()
						// writes them synchronously before navigation.
						MyApplication.editor.putBoolean(MyApplication.ISLOGIN,true);
						MyApplication.editor.commit();

						// The tag comes from the pinyin of the office name and the alias from the
						// account, so pushes can target a group or one user.
						setTag(officeName);
						setAlias(et_login_name.getText().toString());
						
						// finish() does not end this method, so the login-history update below
						// still runs after the screen has been left.
						if (isHouTai) {
							finish();
						}else {
							Intent it = new Intent(LonginActivity.this, MainPageActivity.class);
							it.putExtra("isFirst",true);
                            startActivity(it);
                            finish();
						}

						// "空" is the sentinel for no history yet. The stored form is a comma list
						// of accounts, then "!", then a comma list of names, paired by index. For
						// example, logging in as a01 / Wang gives "a01!Wang", and then b02 / Li
						// gives "a01,b02!Wang,Li".
						String user_login_msg = MyApplication.mSettings.getString("user_login_msg", "空");
						if (user_login_msg.equals("空")) {

							userInfo.append(et_login_name.getText().toString());
							userInfo.append("!");
							userInfo.append(name);
							
						} else {
							String[] spl2 = user_login_msg.split("!");
							String[] name_msg = spl2[0].split(",");
							
							// An account already in the list returns here, so the stored history
							// keeps a single entry per account.
							for (String string : name_msg) {
								if (string.equals(et_login_name.getText().toString())) {
									return;
								}
							}
							userInfo.append(spl2[0]);
							userInfo.append(",");
							userInfo.append(et_login_name.getText().toString());
							userInfo.append("!");
							userInfo.append(spl2[1]);
							userInfo.append(",");
							userInfo.append(name);
						}
						// userInfo is the instance field built up above; its full text replaces
						// the stored history.
						MyApplication.editor.putString("user_login_msg",userInfo.toString());

						MyApplication.editor.commit();
					} else {
						String msg2 = jsonObject.getString("msg");
						Toast.makeText(getApplicationContext(), msg2,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Any JSON parse or missing-key error during a success reply shows the generic
					// error toast.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "操作有误",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Message codes shared by the login() callbacks and the handler.
	 */
	private final int SEND_HTTP_ERROR = 1;//失败
	private final int SEND_HTTP_SUCCESS=2;//成功
    /**通过StringBuffer保存用户登录信息*/
	StringBuffer userInfo = new StringBuffer();

	/**
	 * 设置别名
	 * @param name
	 */
	private void setAlias(String name) {
		// An empty account skips alias registration entirely.
		if (TextUtils.isEmpty(name)) {
			return;
		}
		TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
		// Action 2 with isAliasAction true marks this as an alias request. The shared static
		// sequence is bumped first so the request carries a fresh number.
		tagAliasBean.action = 2;
		TagAliasOperatorHelper.sequence++;
		tagAliasBean.alias = name;
		tagAliasBean.isAliasAction = true;
		TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
	}

	//姓名转拼音
	private String getPinYin(String chinese) {
		StringBuilder pinyinName = new StringBuilder();
		StringBuilder pinyin = new StringBuilder();
		char[] nameChar = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		System.out.println("请输入联系人的名字:");
		for (int i = 0; i < nameChar.length; i++) {
			String[] mPinyinArray = {};
			try {
				mPinyinArray = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
			} catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
				badHanyuPinyinOutputFormatCombination.printStackTrace();
			}
			// 非汉字没有拼音，跳过
			if (mPinyinArray == null || mPinyinArray.length == 0) {
				continue;
			}
			pinyinName.append(mPinyinArray[0].charAt(0));
			pinyin.append(mPinyinArray[0]);
		}
		System.out.println(pinyinName);
		System.out.println(pinyin.toString());
		return pinyin.toString();
	}

	/**
	 * 设置标签
	 * @param name
	 */
	private  void setTag(String name) {
		// If the office name has no convertible characters, the pinyin is empty, getInPutTags
		// shows the error toast and returns null, and no tag request is sent.
		name  = getPinYin(name);
		Set<String> inPutTags = getInPutTags(name);
		if (inPutTags == null) {
			return;
		}

		TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
		// Action 1 with isAliasAction false marks this as a tag request, numbered from the same
		// shared sequence as setAlias.
		tagAliasBean.action = 1;
		TagAliasOperatorHelper.sequence++;
		tagAliasBean.tags = inPutTags;
		tagAliasBean.isAliasAction = false;
		TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
	}
	/**
	 * Splits on commas and requires every piece to pass ExampleUtil.isValidTagAndAlias; one
	 * failure rejects the whole set. The LinkedHashSet drops duplicates but keeps their first
	 * order. Pinyin from setTag contains no commas, so that path yields a single tag.
	 */
	private  Set<String> getInPutTags(String name) {
		if (TextUtils.isEmpty(name)){
			Toast.makeText(getApplicationContext(), "推送异常，设置标签失败，组别出错了，请联系后台", Toast.LENGTH_SHORT).show();
			return null;
		}
		String[] sArray = name.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
				Toast.makeText(getApplicationContext(), "推送异常，设置标签失败，组别出错了，请联系后台", Toast.LENGTH_SHORT).show();
				return null;
			}
			tagSet.add(sTagItme);
		}

		if (tagSet.isEmpty()) {
			Toast.makeText(getApplicationContext(), "推送异常，设置标签失败，组别出错了，请联系后台", Toast.LENGTH_SHORT).show();
			return null;
		}

		return tagSet;
	}
	

	@Override
	public void onBackPressed() {
		// The base back handling runs first, and then the application's onTerminate is called.
		super.onBackPressed();
		((MyApplication)getApplication()).onTerminate();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If reading the extra or the consent flag throws, isHouTai falls back to false and the
		// screen still registers with the application and builds its UI.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_longin);
		try {
			isHouTai = getIntent().getBooleanExtra("isHouTai", false);
			//判断是否第一次进入该界面
			if(MyApplication.mSettings.getBoolean("isfirser_end",true)){
				YinSiDialog();
			}
		}catch (Exception e){
			e.printStackTrace();
			isHouTai = false;
		}
		((MyApplication)getApplication()).addActivity(this);
		initUI();
	}
	/**
	 * The two link texts open WebActivity with "souce" set to "fuwu" or "yinsi". Disagreeing calls
	 * the application's onTerminate; agreeing stores the flag and closes the dialog. If building
	 * the dialog throws, SetLiXianActivity is opened with request code 200 instead.
	 */
	private void YinSiDialog() {
		try {
			View viewDialog = LayoutInflater.from(LonginActivity.this).inflate(R.layout.yinsi_dialog, null);
			TextView textService = viewDialog.findViewById(R.id.text2);
			TextView textYinsi = viewDialog.findViewById(R.id.text4);
			textService.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent it = new Intent(LonginActivity.this, WebActivity.class);
					it.putExtra("souce", "fuwu");
					startActivity(it);
				}
			});

			textYinsi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent it = new Intent(LonginActivity.this, WebActivity.class);
					it.putExtra("souce", "yinsi");
					startActivity(it);
				}
			});
			AlertDialog.Builder builderSetting = new AlertDialog.Builder(LonginActivity.this);
			builderSetting.setView(viewDialog);
			AlertDialog dialog = builderSetting.create();
			// Touching outside does not close the dialog. The dialog stays cancellable by the back
			// key, though, and that path stores no flag, so the dialog returns on the next
			// onCreate.
			dialog.setCanceledOnTouchOutside(false);
            dialog.show();
			dialog.setCanceledOnTouchOutside(false);

			 View viewBut = viewDialog.findViewById(R.id.butongyi);
			 View viewSubmit = viewDialog.findViewById(R.id.tongyi);

			viewBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getApplication().onTerminate();
				}
			});
			viewSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MyApplication.editor.putBoolean("isfirser_end",false);
					MyApplication.editor.commit();
					dialog.dismiss();
				}
			});

		}catch (Exception e){
			e.printStackTrace();

			Intent it = new Intent(LonginActivity.this,SetLiXianActivity.class);
			startActivityForResult(it,200);
		}
	}


	private void initUI() {
		et_login_name = (EditText) findViewById(R.id.et_login_name);
		// Prefills the account saved by the last successful login, or leaves the field empty when
		// none is saved.
		et_login_name.setText(MyApplication.mSettings.getString("user_id", ""));
		
		et_login_psw = (EditText) findViewById(R.id.et_login_psw);

        ll_login_name = (LinearLayout) findViewById(R.id.ll_login_name);
		// The clear icons are shown only when their field holds non-blank text; checkUserNull and
		// checkPassWordNull keep them in step afterwards.
		if (et_login_name.getText()!=null&&!ObjectUtil.isBlank(et_login_name.getText().toString())) {
            ll_login_name.setVisibility(View.VISIBLE);
        }else {
            ll_login_name.setVisibility(View.INVISIBLE);
        }

        ll_clear_psw = (LinearLayout) findViewById(R.id.ll_clear_psw);
		RadioGroup layout = (RadioGroup) findViewById(R.id.rg);

		// Value 1, which is also the default, selects rb_wai, and any other value selects rb_nei.
		// The listener below writes 1 or 2 back under the same key.
		int network_state = MyApplication.mSettings.getInt("network_state", 1);
		if (network_state==1) {
			layout.check(R.id.rb_wai);
		}else {
			layout.check(R.id.rb_nei);
		}

		layout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int checkedRadioButtonId = group.getCheckedRadioButtonId();
				if (checkedRadioButtonId==R.id.rb_wai) {
					MyApplication.editor.putInt("network_state", 1);
					MyApplication.editor.commit();
				}else {
					MyApplication.editor.putInt("network_state", 2);
					MyApplication.editor.commit();
				}	
				
			}
		});
        if (et_login_psw.getText()!=null&&!ObjectUtil.isBlank(et_login_psw.getText().toString())) {
            ll_clear_psw.setVisibility(View.VISIBLE);
        }else {
            ll_clear_psw.setVisibility(View.INVISIBLE);
        }

        iv_login_line = (ImageView) findViewById(R.id.iv_login_line);
        iv_psw_line = (ImageView) findViewById(R.id.iv_psw_line);

        CheckBox cb_show_pwd = (CheckBox) findViewById(R.id.cb_show_pwd);
        btn_login = (Button)findViewById(R.id.btn_login);
        tv_psw_error = (TextView) findViewById(R.id.tv_psw_error);
        tv_psw_error.setVisibility(View.GONE);
		// The underline switches to the focus colour and back. Losing focus also runs the empty
		// check, so leaving a blank field shows its prompt.
		et_login_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					checkUserNull();
					iv_login_line.setBackgroundColor(Color.parseColor("#bebebe"));
				}else {
					iv_login_line.setBackgroundColor(Color.parseColor("#ff7a00"));
				}
			}
		});
		et_login_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				checkUserNull();
			}
		});
		
		et_login_psw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					checkPassWordNull();
					iv_psw_line.setBackgroundColor(Color.parseColor("#bebebe"));
				}else {
					iv_psw_line.setBackgroundColor(Color.parseColor("#ff7a00"));
				}
			}
		});
		et_login_psw.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				checkPassWordNull();
			}
		});

        //密码是否可见开关，选中代表可见
        cb_show_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again. The cursor
                // is then moved to the end so typing continues after the existing text.
                if (isChecked) {
                    et_login_psw
                    .setTransformationMethod(HideReturnsTransformationMethod
                       .getInstance());
                } else {
                    et_login_psw
                   .setTransformationMethod(PasswordTransformationMethod
                     .getInstance());
                }
				if (et_login_psw.getText()!=null&&!ObjectUtil.isBlank(et_login_psw.getText().toString())) {
					et_login_psw.setSelection(et_login_psw.getText().toString().length());
				}

            }
        });
    }
    /**
     * Refreshes the button first. tv_psw_error is shared with checkUserNull, so whichever check
     * ran last decides the text and visibility.
     */
    private void checkPassWordNull() {
    	isLogin();
    	if ((et_login_psw.getText().toString().trim()).length()<1) {
    		tv_psw_error.setText("请输入登录密码");
			ll_clear_psw.setVisibility(View.INVISIBLE);		
			tv_psw_error.setVisibility(View.VISIBLE);
		}else {
			tv_psw_error.setText("");
			ll_clear_psw.setVisibility(View.VISIBLE);
			tv_psw_error.setVisibility(View.GONE);
		}
	}

	protected void checkUserNull() {
		isLogin();
		// Trimming means a field holding only spaces counts as empty.
		if ((et_login_name.getText().toString().trim()).length()<1) {
			tv_psw_error.setText("请输入登录账号");
			ll_login_name.setVisibility(View.INVISIBLE);		
			tv_psw_error.setVisibility(View.VISIBLE);
		}else {
			tv_psw_error.setText("");
			ll_login_name.setVisibility(View.VISIBLE);
			tv_psw_error.setVisibility(View.GONE);
		}
	}


	/**
	 * Each field needs at least two non-blank characters: with "a" and "pw" the button is
	 * disabled, with "ab" and "pw" it is enabled. A one-character field shows no error but still
	 * leaves the button disabled.
	 */
	private void isLogin() {
		if ((et_login_name.getText().toString().trim()).length()>1&&(et_login_psw.getText().toString().trim()).length()>1) {
			btn_login.setClickable(true);
			btn_login.setBackgroundResource(R.drawable.bg_3e_shape);
			btn_login.setTextColor(Color.WHITE);
		}else {
			btn_login.setClickable(false);
			btn_login.setBackgroundResource(R.drawable.e3_content);
			btn_login.setTextColor(Color.parseColor("#909090"));
		}
	}
	
	/**
	 * Dispatches clicks by view id. The clear areas empty their field, which then triggers the
	 * text watchers and refreshes the button and prompts.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ll_clear_psw:
			et_login_psw.setText("");
			break;
			
		case R.id.ll_login_name:
			et_login_name.setText("");
			break;
			
		case R.id.btn_login:
			login();
			break;
			
		case R.id.setIP:
			mIntent = new Intent(this,SetLiXianActivity.class);
			startActivityForResult(mIntent,200);
			break;
			
		// The picker is offered only once a history exists; see the format described in the
		// handler.
		case R.id.iv_login_name:
			/** 从sharedPreference中取出 */
			String user_login_msg = MyApplication.mSettings.getString("user_login_msg", "空");
			if (user_login_msg.equals("空")) {
				Toast.makeText(this, "此设备暂无登录账号", Toast.LENGTH_SHORT).show();
				return;
			}else {
				
				mIntent = new Intent(this,SelectorPeosensActivity.class);
				Bundle data = new Bundle();
				ArrayBeanUtil pushArrayBean = new ArrayBeanUtil();
				ArrayList<CityBean> push_group_peo = new ArrayList<CityBean>();
				String[] spl2 = user_login_msg.split("!");
				// The account list is kept in the logninName field while the name list is indexed
				// alongside it. Each CityBean pairs account i with name i, so both lists must have
				// the same length.
				logninName = spl2[0].split(",");
				String[] spl3 = spl2[1].split(",");
				for (int i = 0; i < spl3.length; i++) {
					CityBean c = new CityBean();
					c.setLoginName(logninName[i]);
					c.setCityName(spl3[i]);
					c.setNameSort("");
					c.setBuMen("");
					c.setPersionID("");
					push_group_peo.add(c);
				}
				pushArrayBean.setBeans(push_group_peo);
				data.putSerializable("bean", pushArrayBean);
				mIntent.putExtras(data);
				mIntent.putExtra("souce", "login");
				mIntent.putExtra("title","选择登录人");
				// The picker is expected to return REQUSET_CODE as its result code, together with
				// a "cityBean" extra.
				startActivityForResult(mIntent, REQUSET_CODE);
			}		
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		// Sends {"loginName", "password"} as JSON, encoded by SendUtil.send, in a single "data"
		// parameter to the base URL plus "login". Neither callback touches a view; each posts a
		// Message to the handler instead.
		Map<String, String> loginParameters = new HashMap<String, String>();
		loginParameters.put("loginName", et_login_name.getText().toString());
		loginParameters.put("password", et_login_psw.getText().toString());
		JSONObject loginJsonObject=new JSONObject(loginParameters);
		String loginSendParameteres = SendUtil.send(loginJsonObject.toString());
        Map<String, String> loginJsspParameters = new HashMap<String, String>();
		loginJsspParameters.put("data", loginSendParameteres);
		// 调用接口，返回json
		OkHttp3Utils.doSynPost(new Common().getRequstUrl()+"login", loginJsspParameters, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Logs the request body object, then reports a fixed network-error text through
				// the handler.
				Log.d("Login", "IOException" + ":" + call.request().body().toString());
				// 子线程不能直接调用Toast设置UI
				Message msg = new Message();
				msg.what = SEND_HTTP_ERROR;
				msg.obj = "请求网络错误，请重试！";
				handler.sendMessage(msg);
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					// The body can be read only once, so it is read here and passed on as the
					// Message object.
					String tianJiaStr = response.body().string();
					Message msg = new Message();
					msg.what = SEND_HTTP_SUCCESS;
					msg.obj = tianJiaStr;/**服务器传过来的字符创*/
					handler.sendMessage(msg);
				} else {
					// A non-2xx reply is closed without reading its body and is reported the same
					// way as a network failure.
					response.close();
					// 子线程不能直接调用Toast设置UI
					Message msg = new Message();
					msg.what = SEND_HTTP_ERROR;
					msg.obj = "请求网络错误，请重试！";
					handler.sendMessage(msg);
				}
			}
		});
	}

	private String[] logninName;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// When both codes match, data is read without a null check. The chosen account fills the
		// field, and isLogin is called because the password may already be present.
		if (requestCode==REQUSET_CODE&&resultCode==REQUSET_CODE) {
			CityBean intentGetcity = (CityBean) data.getSerializableExtra("cityBean");
			et_login_name.setText(intentGetcity.getLoginName());
			isLogin();
		}
		// A 200 result from SetLiXianActivity, opened by the settings button or the dialog
		// fallback, terminates the application.
		if (requestCode==200&&resultCode==200) {
			MyApplication application = (MyApplication) getApplication();
			application.onTerminate();
		}
	}


}
