/*
 * Picks a search term for the contract list and returns it to the caller as the extra "name" with
 * result code 0xff. Past terms are kept as one serialized string under history_key in
 * MyApplication's preferences. They are loaded into mnames at start and shown as tappable chips in
 * the FloatLayout. Typing a term and pressing search, or tapping a chip, ends the screen with that
 * term.
 */
package alrino.org.earhospital.activity.Main.catch9.hetong;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.FloatLayout;
import alrino.org.earhospital.util.ObjectUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 合同词搜索
 */
public class SouSuoActivity extends AppCompatActivity {

	private FloatLayout mflowlayout;
	@SuppressWarnings("unused")
	private TextView tv_sousuo;
	private EditText et_sousuo;
	/**
	 * Starts as an empty list so that add and clear work even when no history is loaded.
	 */
	private List<String> mnames= new ArrayList<>();
	@SuppressWarnings("unused")
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sou_suo);
		initUI();
	}

	private void initUI() {
		mflowlayout = (FloatLayout) findViewById(R.id.float_view);
		tv_sousuo = (TextView) findViewById(R.id.tv_sousuo);
		et_sousuo = (EditText) findViewById(R.id.et_sousuo);
		listView = (ListView) findViewById(R.id.listView);
		String string = MyApplication.mSettings.getString("history_key","");
		// With no saved history, no chips are built and mnames stays empty.
		if (ObjectUtil.isBlank(string)){
			return;
		}
		try {
			// If deserialization throws, the assignment does not happen and mnames keeps its empty
			// list.
			mnames = ObjectUtil.String2SceneList(string);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initchildviews();
	}
	private void initchildviews() {
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// MarginLayoutParams margins are in pixels, not dp.
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 5;
		lp.bottomMargin = 5;
		// One chip per stored term, in stored order, with duplicates included.
		for (final String mname : mnames) {
			final TextView tv = new TextView(this);
			tv.setText(mname);
			tv.setTextColor(Color.parseColor("#666666"));
			tv.setTextSize(14);
			tv.setBackgroundResource(R.drawable.textview_bg);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					souSuo(mname);
				}
			});
			mflowlayout.addView(tv, lp);
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.tv_sousuo:
			if (ObjectUtil.isBlank(et_sousuo.getText().toString())){
				Toast.makeText(SouSuoActivity.this,"请输入要查询的内容",Toast.LENGTH_SHORT).show();
				return;
			}
			// Appended even if the term is already present, so repeating a search adds a duplicate
			// chip.
			mnames.add(et_sousuo.getText().toString());
			// souSuo calls finish(), which only schedules closing, so the rest of this case still
			// runs: the history is saved and the chips rebuilt.
			souSuo(et_sousuo.getText().toString());
			try {
				String string = ObjectUtil.SceneList2String(mnames);
				MyApplication.editor.putString("history_key",string);
				MyApplication.editor.commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Existing chips are removed first; otherwise the rebuild would add every term a
			// second time.
			mflowlayout.removeAllViews();
			initchildviews();
			break;

		case R.id.delete:
			mnames.clear();
			// Stored as an empty string, which initUI treats as having no history.
			MyApplication.editor.putString("history_key","");
			MyApplication.editor.commit();
			mflowlayout.removeAllViews();
			break;
		default:
			break;
		}
	}

	private void souSuo(String s){
		Intent intent = new Intent();
		intent.putExtra("name",s);
		// HeTongActivity only applies the term when it receives this result code together with
		// request code 255.
		setResult(0xff,intent);
		finish();
	}
}
