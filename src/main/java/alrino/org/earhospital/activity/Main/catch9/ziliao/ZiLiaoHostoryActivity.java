/*
 * Hosts two tabs of request history in a single fragment container, starting with the
 * WeiChuLiFragment tab. A tap on either tab header puts a new fragment instance in the container
 * in place of the current one. It also shows that tab's indicator image and hides the other one,
 * and colours the active label blue and the other grey. The framework android.app FragmentManager
 * does the swap.
 */
package alrino.org.earhospital.activity.Main.catch9.ziliao;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;

public class ZiLiaoHostoryActivity extends AppCompatActivity{

    private TextView tv_chuli ,tv_wei_chuli;
    private ImageView iv_chuli,iv_wei_chuli;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zi_liao_hostory);
        initUI();
    }

    private void initUI() {
        iv_chuli = (ImageView) findViewById(R.id.iv_chuli);
        iv_wei_chuli = (ImageView) findViewById(R.id.iv_wei_chuli);

        tv_chuli = (TextView) findViewById(R.id.tv_chuli);
        tv_wei_chuli = (TextView) findViewById(R.id.tv_wei_chuli);

        // The first tab is committed here, so the container is filled before any tab is tapped;
        // the initial indicator and colours come from the layout.
        WeiChuLiFragment weiChuLiFragment = new WeiChuLiFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, weiChuLiFragment).commit();
    }

    public void onClick(View view){
        switch (view.getId()){
            case R.id.imgBack:
                finish();
                break;
            case R.id.re_chuli:
                // A new fragment is built on every tap, even when this tab is already showing, so
                // its contents are always rebuilt.
                ChuLiFragment fragment=new ChuLiFragment();
                FragmentManager fragmentManager1 = getFragmentManager();
                FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
                fragmentTransaction1.replace(R.id.fragment_container, fragment).commit();
                iv_chuli.setVisibility(View.VISIBLE);
                iv_wei_chuli.setVisibility (View.INVISIBLE);

                tv_chuli.setTextColor(getResources().getColor(R.color.blue_color));
                tv_wei_chuli.setTextColor(Color.parseColor("#666666"));
                break;
            case R.id.re_wei_chuli:
                WeiChuLiFragment weiChuLiFragment = new WeiChuLiFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, weiChuLiFragment).commit();
                iv_wei_chuli.setVisibility(View.VISIBLE);
                iv_chuli.setVisibility (View.INVISIBLE);

                tv_wei_chuli.setTextColor(getResources().getColor(R.color.blue_color));
                tv_chuli.setTextColor(Color.parseColor("#666666"));
                break;
        }
    }
}
