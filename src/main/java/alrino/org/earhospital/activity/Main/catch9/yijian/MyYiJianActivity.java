/*
 * Hosts the two feedback list tabs in R.id.fragment_container. initUI first shows a
 * JieJueFragment. onClick swaps in a new JieJueFragment or WeiJieJueFragment and moves the tab
 * marker and highlight color to the chosen tab.
 */
package alrino.org.earhospital.activity.Main.catch9.yijian;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import alrino.org.earhospital.R;

public class MyYiJianActivity extends Activity{
    private ImageView iv_wei_jie_jue,iv_jie_jue;
    private TextView tv_wei_jie_jue,tv_jie_jue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_yi_jian);
        initUI();
    }
    private void initUI() {
        iv_wei_jie_jue=(ImageView)findViewById(R.id.iv_wei_jie_jue);
        iv_jie_jue=(ImageView)findViewById(R.id.iv_jie_jue);
        tv_wei_jie_jue=(TextView)findViewById(R.id.tv_wei_jie_jue);
        tv_jie_jue=(TextView)findViewById(R.id.tv_jie_jue);
        // Sets the initial tab content. Marker visibility and text colors are not set here, so
        // they come from the layout.
        JieJueFragment fragment=new JieJueFragment();
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Handles the back button and the two tabs; any other view id falls through with no effect.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.re_jie_jue:
                // A fresh fragment is created on every tab press, so no cached view is reused and
                // the new instance loads its rows again.
                JieJueFragment jieJueFragment=new JieJueFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, jieJueFragment).commit();
                iv_jie_jue.setVisibility(View.VISIBLE);
                iv_wei_jie_jue.setVisibility(View.INVISIBLE);
                // The selected tab's text takes blue_color and the other tab's #666666, while only
                // the chosen tab's marker image stays visible.
                tv_jie_jue.setTextColor(getResources().getColor(R.color.blue_color));
                tv_wei_jie_jue.setTextColor(Color.parseColor("#666666"));
                break;
            case R.id.re_wei_jie_jue:
                WeiJieJueFragment weiJieJueFragment=new WeiJieJueFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, weiJieJueFragment).commit();
                iv_wei_jie_jue.setVisibility(View.VISIBLE);
                iv_jie_jue.setVisibility(View.INVISIBLE);
                tv_wei_jie_jue.setTextColor(getResources().getColor(R.color.blue_color));
                tv_jie_jue.setTextColor(Color.parseColor("#666666"));
                break;
        }
    }
}
