/*
 * Shows the current request URL with a label from Common.getType(), and tapping it opens a dialog
 * for choosing network type 1 or 2 and editing that type's URL. The field type holds the dialog's
 * pending choice: it is loaded from "network_state", changed by the radio group, reset on cancel
 * and saved on ok together with "requst_url" through MyApplication.editor. A switch separately
 * stores the IS_OPEN_LIXIAN flag. Saving ok ends the screen with result code 200.
 */
package alrino.org.earhospital.activity.My;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ObjectUtil;

public class SetLiXianActivity extends AppCompatActivity {

	private AlertDialog alertDialog;

	private TextView et_wangzhi;

	private Switch switch1;

	/**
	 * 1 : 外网; 2: 内网
	 */
	private int type = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_li_xian2);
		initUI(this);
	}

	public void onClick(View v) {
		switch (v.getId()){
			case R.id.imgBack:
				finish();
				break;
				default:
		}
	}

	@SuppressLint("SetTextI18n")
	private void initUI(Activity mActivity) {
		switch1 = (Switch) mActivity.findViewById(R.id.switch1);
		et_wangzhi = (TextView) mActivity.findViewById(R.id.et_wangzhi);
		Common common = new Common();
		// This local type comes from Common and shadows the field, so the label prefix follows
		// Common's type, not the stored "network_state".
		int type = common.getType();
		et_wangzhi.setText((type==1?"外网:":"内网:")+common.getRequstUrl());

		// Default 1 applies when "network_state" has never been saved.
		this.type = MyApplication.mSettings.getInt("network_state", 1);
		et_wangzhi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = LayoutInflater.from(SetLiXianActivity.this).inflate(R.layout.wang_luo_selector, null);
				final TextView ok;
				TextView cancel;
				final EditText et_waiwang, et_neiwang;
				final RadioGroup rg;
				RadioButton rb_wai_wang, rb_nai_wang;

				AlertDialog.Builder alert = new AlertDialog.Builder(SetLiXianActivity.this);
				alertDialog = alert.setView(view).create();
				alertDialog.show();

				et_waiwang = (EditText) view.findViewById(R.id.et_waiwang);
				et_neiwang = (EditText) view.findViewById(R.id.et_neiwang);
				rg = (RadioGroup) view.findViewById(R.id.rg_1);
				rb_wai_wang = (RadioButton) view.findViewById(R.id.rb_wai_wang);
				rb_nai_wang = (RadioButton) view.findViewById(R.id.rb_nai_wang);

				// "空" is the sentinel for no saved URL; in that case the dialog falls back to the
				// Common.REQUST_URL1 or REQUST_URL2 default.
				String tempUrl = MyApplication.mSettings.getString("requst_url", "空");
				// The saved URL goes into the field of the stored type, and the other field always
				// shows its Common default. For example, with type 2 and a saved URL, et_neiwang
				// shows the saved URL and et_waiwang shows REQUST_URL1.
				if (SetLiXianActivity.this.type==1) {
					rb_wai_wang.setChecked(true);
					rb_nai_wang.setChecked(false);
					if (tempUrl.equals("空")) {
						et_waiwang.setText(Common.REQUST_URL1);
					} else {
						et_waiwang.setText(tempUrl);
					}
					et_neiwang.setText(Common.REQUST_URL2);
				} else {
					rb_nai_wang.setChecked(true);
					rb_wai_wang.setChecked(false);
					if (tempUrl.equals("空")) {
						et_neiwang.setText(Common.REQUST_URL2);
					} else {
						et_neiwang.setText(tempUrl);
					}
					et_waiwang.setText(Common.REQUST_URL1);
				}

				ok = (Button) view.findViewById(R.id.ok);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the field matching the currently selected type is validated and
						// saved. A blank value shows a toast and leaves the dialog open with
						// nothing written.
						if (SetLiXianActivity.this.type==1){
							if (et_waiwang.getText()==null|| ObjectUtil.isBlank(et_waiwang.getText().toString())){
								Toast.makeText(SetLiXianActivity.this,"请输入外网地址",Toast.LENGTH_SHORT).show();
								return;
							}
							MyApplication.editor.putString("requst_url",et_waiwang.getText().toString());
						}else{
							if (et_neiwang.getText()==null|| ObjectUtil.isBlank(et_neiwang.getText().toString())){
								Toast.makeText(SetLiXianActivity.this,"请输入内网地址",Toast.LENGTH_SHORT).show();
								return;
							}
							MyApplication.editor.putString("requst_url",et_neiwang.getText().toString());
						}

						// The URL and the type are put into the same editor and written by one
						// synchronous commit, so the two keys are saved together.
						MyApplication.editor.putInt("network_state",SetLiXianActivity.this.type);
						MyApplication.editor.commit();

						// The value is read back after the commit, so the label shows the stored
						// URL, now without the type prefix.
						String tempurl = MyApplication.mSettings.getString("requst_url", "空");
						if ("空".equals(tempurl)) {
							et_wangzhi.setText(Common.REQUST_URL1);
						} else {
							et_wangzhi.setText(tempurl);
						}

						alertDialog.dismiss();
						setResult(200);
						finish();

					}
				});

				cancel = (Button) view.findViewById(R.id.cancel);
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Radio changes in an abandoned dialog would otherwise stay in the field
						// and preselect the wrong type the next time the dialog opens.
						SetLiXianActivity.this.type = MyApplication.mSettings.getInt("network_state", 1);
						alertDialog.dismiss();
					}
				});

				// The listener is attached after the initial setChecked calls above, so
				// preselecting a radio does not change the field.
				rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any id other than rb_wai_wang maps to type 2.
						if (checkedId == R.id.rb_wai_wang) {
							SetLiXianActivity.this.type = 1;
						} else {
							SetLiXianActivity.this.type = 2;
						}

					}
				});
			}
		});

		boolean tempX = MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false);
		// The switch is set before its listener is attached, so restoring the saved state does not
		// write it back.
		switch1.setChecked(tempX);
		switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isceck) {
				Log.d("DONG","isceck"+isceck);
				// Each toggle is committed at once, with no confirm step.
				MyApplication.editor.putBoolean(MyApplication.IS_OPEN_LIXIAN, isceck);
				MyApplication.editor.commit();
			}
		});

	}
}
