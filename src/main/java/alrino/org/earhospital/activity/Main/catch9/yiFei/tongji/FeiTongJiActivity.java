/*
 * Hosts a statistics screen whose lower area shows one of three fragments, picked by the tab rows
 * handled in onClick, with one indicator image and one bold label marking the active tab. Tapping
 * the top choice row opens a drop-down popup built fresh by setPlayTypePop. While the popup is
 * open, a translucent overlay is shown and an arrow icon is flipped, and the popup's dismiss
 * listener undoes both. Two popup buttons leave this screen for other statistics activities.
 * initUI must run after setContentView, because it looks up views in the inflated layout.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.tongji;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;

public class FeiTongJiActivity extends AppCompatActivity {
    /**
     * Overlay frame behind the popup. It is set visible at alpha 0.3 when the popup opens and
     * hidden again on dismiss.
     */
    private FrameLayout aframe;
    /**
     * Tab labels. On each switch, the active one gets a bold typeface and a distinct colour, and
     * the rest go back to the default typeface.
     */
    private TextView tv_jie_jue,tv_time,tv_wei_jie_jue;
    /**
     * Indicator images under the tabs. Each tab case makes exactly one of them VISIBLE.
     */
    private ImageView iv_jie_jue,iv_time,iv_wei_jie_jue;
    /**
     * Reused for both popup navigation targets, overwritten on each tap.
     */
    private Intent mIntent;//意图


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fei_tong_ji);
        initUI();
    }

    /**
     * Looks up the views and shows TuBiaoFragment first. It uses the platform FragmentManager, so
     * every fragment put into fragment_container must extend android.app.Fragment.
     */
    private void initUI() {
        //遮罩
        aframe = (FrameLayout)findViewById(R.id.aframe);
        //更多月份
        LinearLayout layout_top_choice=(LinearLayout)this.findViewById(R.id.layout_top_choice);
        layout_top_choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPlayTypePop(view);
            }
        });
        iv_wei_jie_jue=(ImageView)findViewById(R.id.iv_wei_jie_jue);
        iv_jie_jue=(ImageView)findViewById(R.id.iv_jie_jue);
        tv_wei_jie_jue=(TextView)findViewById(R.id.tv_wei_jie_jue);
        iv_time=(ImageView)findViewById(R.id.iv_time);
        tv_time=(TextView)findViewById(R.id.tv_time);
        tv_jie_jue=(TextView)findViewById(R.id.tv_jie_jue);
        TuBiaoFragment tuBiaoFragment = new TuBiaoFragment();
        getFragmentManager().beginTransaction().replace(R.id.fragment_container,tuBiaoFragment).commit();
    }

    /**
     * Dispatches on the clicked view's id. Each tab case replaces the container's fragment with a
     * new instance, so fragment state is not kept across switches. Ids that match no case are
     * ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            //点此返回
            case R.id.imgBack:
                this.finish();
                break;
            // Each tab case sets all three indicator and label styles, not just the new tab's, so
            // the previous selection never stays highlighted.
            case R.id.re_jie_jue:
                TuBiaoFragment tuBiaoFragment = new TuBiaoFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragment_container,tuBiaoFragment).commit();
                iv_jie_jue.setVisibility(View.VISIBLE);
                iv_wei_jie_jue.setVisibility(View.INVISIBLE);
                tv_jie_jue.setTextColor(getResources().getColor(R.color.black_color));
                tv_jie_jue.setTypeface(Typeface.DEFAULT_BOLD);
                tv_wei_jie_jue.setTypeface(Typeface.DEFAULT);
                tv_wei_jie_jue.setTextColor(Color.parseColor("#666666"));
                tv_time.setTextColor(Color.parseColor("#666666"));
                iv_time.setVisibility(View.INVISIBLE);
                tv_time.setTypeface(Typeface.DEFAULT);
                break;
            case R.id.re_time:
                YFTimeFragment YFTimeFragment = new YFTimeFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragment_container,YFTimeFragment).commit();
                iv_wei_jie_jue.setVisibility(View.INVISIBLE);
                iv_jie_jue.setVisibility(View.INVISIBLE);
                tv_wei_jie_jue.setTextColor(getResources().getColor(R.color.copy_color));
                tv_jie_jue.setTextColor(Color.parseColor("#666666"));
                tv_wei_jie_jue.setTypeface(Typeface.DEFAULT);
                tv_jie_jue.setTypeface(Typeface.DEFAULT);
                tv_time.setTextColor(Color.parseColor("#323232"));
                iv_time.setVisibility(View.VISIBLE);
                tv_time.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case R.id.re_wei_jie_jue:
                ListFragment listFragment = new ListFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragment_container,listFragment).commit();
                iv_wei_jie_jue.setVisibility(View.VISIBLE);
                iv_jie_jue.setVisibility(View.INVISIBLE);
                tv_wei_jie_jue.setTextColor(getResources().getColor(R.color.black_color));
                tv_wei_jie_jue.setTypeface(Typeface.DEFAULT_BOLD);
                tv_jie_jue.setTypeface(Typeface.DEFAULT);
                tv_jie_jue.setTextColor(Color.parseColor("#666666"));
                tv_time.setTextColor(Color.parseColor("#666666"));
                iv_time.setVisibility(View.INVISIBLE);
                tv_time.setTypeface(Typeface.DEFAULT);
                break;
        }
    }
    /**
     * Builds a new popup on every call. Each call therefore also creates its own dismiss listener
     * and overlay and arrow animation, tied to that popup instance.
     */
    public void setPlayTypePop(View view){
        View contentView = getLayoutInflater().inflate(R.layout.jclq_cqxz_menu, null);
        final android.widget.PopupWindow pop = new android.widget.PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,false);
        // Outside touches and focus let a tap beyond the popup or the back key dismiss it. The
        // transparent background drawable set below lets outside-touch dismissal take effect.
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //画面上半部分关闭
        final ImageView iv = (ImageView) pop.getContentView().findViewById(R.id.iv_type_tongji_1);
        TextView tv = (TextView) pop.getContentView().findViewById(R.id.tv_type_tongji_2);
        tv.setTextColor(Color.WHITE);
        iv.setImageResource(R.drawable.blue_76adff_shape);
        // The popup was created a few lines above and not yet shown, so this always goes to
        // showAsDropDown, under the tapped view.
        if(pop.isShowing()){
            pop.dismiss();
        }else{
            pop.showAsDropDown(view);
        }
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
            }
        });
        // 箭头图标旋转，并显示遮罩
        final ImageView iv_show_jc = (ImageView)findViewById(R.id.iv_biao);
        // Rotates the arrow from 0 to -180 degrees around its centre over 200 ms. setFillAfter
        // keeps it flipped after the animation ends instead of snapping back.
        RotateAnimation animation = new RotateAnimation(0f, -180f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(200);
        iv_show_jc.setAnimation(animation);
        iv_show_jc.startAnimation(animation);
        aframe.setVisibility(View.VISIBLE);
        aframe.setAlpha(0.3f);
        // Every dismissal path passes through here: the top image, the two navigation buttons, an
        // outside touch and the back key. So the arrow rotates back from -180 to 0 and the overlay
        // is hidden in all of these cases.
        pop.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                RotateAnimation animation = new RotateAnimation(-180f, 0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setFillAfter(true);
                animation.setDuration(200);
                aframe.setAlpha(0.0f);
                aframe.setVisibility(View.GONE);
                iv_show_jc.setAnimation(animation);
                iv_show_jc.startAnimation(animation);
            }
        });
        //点击按钮切换月份
        ImageView iv_month_tongji = (ImageView) pop.getContentView().findViewById(R.id.iv_month_tongji_1);
        iv_month_tongji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before navigating so the overlay and arrow are restored. finish then
                // removes this screen, so back from the new activity does not return here.
                pop.dismiss();
                mIntent=new Intent(FeiTongJiActivity.this,MonthTongJiActivity.class);
                startActivity(mIntent);
                finish();
            }
        });
        ImageView iv_today_tongji = (ImageView) pop.getContentView().findViewById(R.id.iv_today_tongji_1);
        iv_today_tongji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
                mIntent=new Intent(FeiTongJiActivity.this,TodayTongjiActivity.class);
                startActivity(mIntent);
                finish();
            }
        });
    }
}
