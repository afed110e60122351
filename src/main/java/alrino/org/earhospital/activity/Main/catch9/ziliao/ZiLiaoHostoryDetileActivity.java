/*
 * Shows one history record: it reads a ZhiLiaoBean from the launching intent and copies its
 * content, reason, apply time and accept time into four text views. Only the back button is
 * handled.
 */
package alrino.org.earhospital.activity.Main.catch9.ziliao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yijian.ZhiLiaoBean;

public class ZiLiaoHostoryDetileActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zi_liao_hostory_detile);
        Intent intent = getIntent();
        // The launching intent must carry a ZhiLiaoBean under the key "ziliao"; its fields are
        // read straight into the views, with no null check.
        ZhiLiaoBean bean = (ZhiLiaoBean) intent.getSerializableExtra("ziliao");
        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText(bean.getContent());
        TextView tv_yuanyin= (TextView) findViewById(R.id.tv_yuanyin);
        tv_yuanyin.setText(bean.getApply_reason());
        TextView tv_time= (TextView) findViewById(R.id.tv_time);
        tv_time.setText(bean.getApply_time());
        TextView tv_start_time= (TextView) findViewById(R.id.tv_start_time);
        tv_start_time.setText(bean.getAccept_time());
    }
    public  void onClick(View view){
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }
}
