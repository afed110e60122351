/*
 * Menu screen with a back button and two entries: re_jiaoban opens JiaoJieBanActivtity and
 * re_jieban opens JieBanListActivity. No listener is set in this class; onClick is public and
 * takes a View, the form a layout onClick attribute calls.
 */
package alrino.org.earhospital.activity.Main.catch9.jiaojieban;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;

/**
 * 交接班
 *
 */
public class JiaoJieBanAC extends AppCompatActivity {

	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiao_jie_ban_ac);
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imgBack:
				finish();
				break;
			// 交班
			case R.id.re_jiaoban:
				mIntent = new Intent(this, JiaoJieBanActivtity.class);
				startActivity(mIntent);
				break;
			// 接班
			case R.id.re_jieban:
				mIntent = new Intent(this, JieBanListActivity.class);
				startActivity(mIntent);
				break;
		}
	}
}
