/*
 * Hosts the inspection statistics screen, where two tabs share one fragment container. On start it
 * shows an XJTimeFragment. onClick swaps in a new XJBanZuFragment or XJTimeFragment and moves the
 * indicator image, bold face and dark text color to the chosen tab.
 */
package alrino.org.earhospital.activity.Main.catch9.xunjianTongji;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;

/**
 * 巡检统计
 */
public class XunJianTongJiActivity extends AppCompatActivity {
    private TextView tv_banzhu, tv_time;
    private ImageView iv_banzhu, iv_time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xun_jian_tong_ji);
        initUI();
    }

    private void initUI() {
        tv_banzhu = findViewById(R.id.tv_banzhu);
        tv_time = findViewById(R.id.tv_time);
        iv_banzhu = findViewById(R.id.iv_banzhu);
        iv_time = findViewById(R.id.iv_time);

        // Uses the framework FragmentManager, which matches the android.app.Fragment base class of
        // XJTimeFragment.
        XJTimeFragment fragment = new XJTimeFragment();
        getFragmentManager().beginTransaction().replace(R.id.fragment_container,fragment).commit();
    }

    /**
     * Each tab click builds a new fragment and replaces the current one, so tapping the already
     * selected tab still discards and recreates it.
     */
    public void onClick(View view) {
        switch (view.getId()){
            // The back image closes the screen.
            case R.id.imgBack:
                finish();
                break;
            case R.id.tv_banzhu:
                XJBanZuFragment fragment = new XJBanZuFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragment_container,fragment).commit();
                iv_banzhu.setVisibility(View.VISIBLE);
                iv_time.setVisibility(View.INVISIBLE);
                tv_banzhu.setTypeface(Typeface.DEFAULT_BOLD);
                tv_time.setTypeface(Typeface.DEFAULT);
                tv_banzhu.setTextColor(getResources().getColor(R.color.black_color));
                tv_time.setTextColor(getResources().getColor(R.color.copy_color));
                break;
            case R.id.tv_time:
                XJTimeFragment fragment2 = new XJTimeFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragment_container,fragment2).commit();
                iv_time.setVisibility(View.VISIBLE);
                iv_banzhu.setVisibility(View.INVISIBLE);
                tv_time.setTextColor(getResources().getColor(R.color.black_color));
                tv_banzhu.setTextColor(getResources().getColor(R.color.copy_color));
                tv_time.setTypeface(Typeface.DEFAULT_BOLD);
                tv_banzhu.setTypeface(Typeface.DEFAULT);
                break;
        }
    }
}
