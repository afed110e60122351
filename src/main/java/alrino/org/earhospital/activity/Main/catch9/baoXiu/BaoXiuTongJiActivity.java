/*
 * Statistics screen with two header tabs that swap a fragment into fragment_container:
 * BXTimeFragment is shown at start and again on tv_time, and BXFeiLeiFragment is shown on
 * tv_banzhu. Each tap builds a new fragment instance and replaces the current one, then marks the
 * chosen header with bold black text and a visible indicator image while the other header turns
 * plain and copy-coloured and its indicator is hidden.
 */
package alrino.org.earhospital.activity.Main.catch9.baoXiu;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;

public class BaoXiuTongJiActivity extends AppCompatActivity {
    private TextView tv_banzhu, tv_time;
    private ImageView iv_banzhu, iv_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_xiu_tong_ji);
        initUI();
    }

    private void initUI() {
        tv_banzhu = findViewById(R.id.tv_banzhu);
        tv_time = findViewById(R.id.tv_time);

        iv_banzhu = findViewById(R.id.iv_banzhu);
        iv_time = findViewById(R.id.iv_time);

        BXTimeFragment timeFragment = new BXTimeFragment();
        // The start fragment is placed without touching the header styles, so the headers keep
        // their layout styling until the first tap.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, timeFragment).commit();
    }

    /**
     * Re-tapping the header already shown still replaces the fragment with a fresh instance, so
     * that fragment's state starts over.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.tv_banzhu:
                BXFeiLeiFragment fragment = new BXFeiLeiFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
                iv_banzhu.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden indicator's space, so the header row
                // does not shift between tabs.
                iv_time.setVisibility(View.INVISIBLE);
                tv_banzhu.setTypeface(Typeface.DEFAULT_BOLD);
                tv_time.setTypeface(Typeface.DEFAULT);
                tv_banzhu.setTextColor(getResources().getColor(R.color.black_color));
                tv_time.setTextColor(getResources().getColor(R.color.copy_color));
                break;
            case R.id.tv_time:
                BXTimeFragment timeFragment = new BXTimeFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, timeFragment).commit();
                iv_time.setVisibility(View.VISIBLE);
                iv_banzhu.setVisibility(View.INVISIBLE);
                tv_time.setTextColor(getResources().getColor(R.color.black_color));
                tv_time.setTypeface(Typeface.DEFAULT_BOLD);
                tv_banzhu.setTypeface(Typeface.DEFAULT);
                tv_banzhu.setTextColor(getResources().getColor(R.color.copy_color));
                break;
            default:
                break;
        }
    }
}
