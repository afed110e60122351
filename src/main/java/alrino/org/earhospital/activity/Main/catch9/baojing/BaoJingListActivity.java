/*
 * Hosts two alarm tabs that swap fragments in one container. ShiShiFragment is shown at start.
 * onClick replaces the container with a new KuCunFragment or ShiShiFragment and moves the
 * indicator and the blue text to the chosen tab. Clicks are dispatched by view id, so the tab
 * rows, the back image and this switch must use the same ids. Fragments go through the platform
 * getFragmentManager, so both fragment classes are android.app fragments.
 */
package alrino.org.earhospital.activity.Main.catch9.baojing;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;

/**
 * 实时与库存 界面报警界面
 */
public class BaoJingListActivity extends AppCompatActivity {

    /**
     * Tab indicators and labels, found in initUI. onClick toggles which pair is highlighted.
     */
    private ImageView iv_ku_cun;
    private ImageView iv_shi_shi;
    private TextView tv_ku_cun;
    private TextView tv_shi_shi;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_jing_list);
        initUI();
    }

    private void initUI() {
        iv_ku_cun = findViewById(R.id.iv_ku_cun);
        iv_shi_shi = findViewById(R.id.iv_shi_shi);
        tv_ku_cun = findViewById(R.id.tv_ku_cun);
        tv_shi_shi = findViewById(R.id.tv_shi_shi);
        // Only the fragment is set here. The starting look of the tab indicators comes from the
        // layout.
        ShiShiFragment shiShiFragment = new ShiShiFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, shiShiFragment);
        fragmentTransaction.commit();
    }

    /**
     * Each tab click builds a new fragment, even if that tab is already showing, so its state
     * starts over.
     */
    public void onClick(View view) {
        Log.d("dong", view.getId() + "ID");
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.re_ku_cun:
                KuCunFragment kuCunFragment = new KuCunFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, kuCunFragment);
                fragmentTransaction.commit();
                iv_ku_cun.setVisibility(View.VISIBLE);
                iv_shi_shi.setVisibility(View.INVISIBLE);
                tv_ku_cun.setTextColor(getResources().getColor(R.color.blue_color));
                // Inactive tab text uses a fixed grey, and the active tab uses the blue_color
                // resource.
                tv_shi_shi.setTextColor(Color.parseColor("#666666"));
                break;

            case R.id.re_shi_shi:
                ShiShiFragment shiShiFragment = new ShiShiFragment();
                FragmentTransaction fragmentTransaction1 = getFragmentManager().beginTransaction();
                fragmentTransaction1.replace(R.id.fragment_container, shiShiFragment);
                fragmentTransaction1.commit();
                iv_shi_shi.setVisibility(View.VISIBLE);
                iv_ku_cun.setVisibility(View.INVISIBLE);
                tv_shi_shi.setTextColor(getResources().getColor(R.color.blue_color));
                tv_ku_cun.setTextColor(Color.parseColor("#666666"));
                break;

        }
    }
}
