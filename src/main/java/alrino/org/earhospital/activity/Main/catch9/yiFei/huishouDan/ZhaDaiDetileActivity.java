/*
 * Shows one record's details from Intent extras: a normal or abnormal state, its code, office and
 * type name, plus a ListView of its stages drawn by HuiShouDanDetileAdapter. onCreate reads every
 * extra before initUI, which depends on them.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.huishouDan;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.util.RubbishType;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZhaDaiDetileActivity extends AppCompatActivity {

	private String orderID;
	private String officeName;
	private List<Map<String, Object>> mList;
	private String type;
	private String cateateTime;
	private String recovery_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zha_dai_detile);

		orderID = getIntent().getStringExtra("order");
		officeName = getIntent().getStringExtra("office_name");
		type = getIntent().getStringExtra("type");
		cateateTime = getIntent().getStringExtra("cateateTime");
		recovery_no = getIntent().getStringExtra("recovery_no");
		boolean islose = getIntent().getBooleanExtra("islose", false);

		// The "list" extra must be an ArrayBeanUtil; without it this is null and getmList throws
		// NullPointerException.
		ArrayBeanUtil arrayBeanUtil = (ArrayBeanUtil) getIntent()
				.getSerializableExtra("list");
		mList = new ArrayList<Map<String, Object>>();
		mList = arrayBeanUtil.getmList();

		initUI(islose);
	}

	private void initUI(boolean islose) {
		TextView tv_state_no = (TextView) findViewById(R.id.tv_state_no);

		// "islose" true shows "异常" in a fixed red, otherwise "正常" in the green colour resource.
		if (islose) {

			tv_state_no.setText("异常");

			tv_state_no.setTextColor(Color.parseColor("#d85a5a"));

		} else {

			tv_state_no.setText("正常");

			tv_state_no.setTextColor(getResources().getColor(R.color.green_color));
		}

		TextView tv_bianma_no = (TextView) findViewById(R.id.tv_bianma_no);
		tv_bianma_no.setText(orderID);

		TextView tv_bumen_name = (TextView) findViewById(R.id.tv_bumen_name);
		tv_bumen_name.setText(officeName);

		TextView leixing_no = (TextView) findViewById(R.id.tv_leixing_no);

		// "type" must be a numeric string, or parseInt throws. If no RubbishType.Type has that
		// typeID the text stays as the layout set it; if several match, the last one wins.
		int parseInt = Integer.parseInt(type);
		for (RubbishType.Type ttyp : RubbishType.Type.values()) {
			if (ttyp.typeID == parseInt) {
				leixing_no.setText(ttyp.name);
			}
		}

		ListView listview = (ListView) findViewById(R.id.listView);
		HuiShouDanDetileAdapter huiShouDanDetileAdapter = new HuiShouDanDetileAdapter(
				this, mList, cateateTime);
		listview.setAdapter(huiShouDanDetileAdapter);

	}

	/**
	 * Closes the activity for the submit, back and image-back ids; any other id does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_smt:
			finish();
			break;
		case R.id.btn_back:
		case R.id.imgBack:
			finish();
			break;

		}
	}
}
