/*
 * Shows a detail screen in which the only filled-in value is the order number passed in the
 * "orderID" extra. The other TextViews are looked up but keep whatever the layout gives them, and
 * initData does nothing. The back id and the submit id both just close the screen, so nothing is
 * saved.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.baojing;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;

public class LoseActivity extends AppCompatActivity {

    private TextView tv_type;
    private TextView tv_time;
    private TextView tv_baojing_user;
    private TextView tv_order_no;
    private TextView tv_keshi;
    private TextView tv_fei_leixing;
    private TextView tv_keshi_time;
    private TextView tv_keshi_peple;
    private TextView tv_zan_time;
    private TextView tv_zan_peple;
    private TextView tv_number;
    private TextView tv_weight_1;
    private String orderID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lose);

        // This must be read before initUI, because initUI writes it straight into tv_order_no.
        // When the caller is OrderYiShiActivity, the value is "" plus a row's codeNum, so it can
        // be the text "null".
        orderID = getIntent().getStringExtra("orderID");
        initUI();
        initData();
    }

    private void initUI() {
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_baojing_user = (TextView) findViewById(R.id.tv_user);
        tv_order_no = (TextView) findViewById(R.id.tv_no);
        // The order number is set while views are being bound. It is the only view given a value
        // here.
        tv_order_no.setText(orderID);
        tv_keshi = (TextView) findViewById(R.id.tv_keshi);
        tv_fei_leixing = (TextView) findViewById(R.id.tv_fei_leixing);
        tv_keshi_time = (TextView) findViewById(R.id.tv_keshi_time);
        tv_keshi_peple = (TextView) findViewById(R.id.tv_keshi_peple);
        tv_zan_time = (TextView) findViewById(R.id.tv_zan_time);
        tv_zan_peple = (TextView) findViewById(R.id.tv_zan_peple);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_weight_1 = (TextView) findViewById(R.id.tv_weight_1);

    }

    private void initData(){

    }

    /**
     * Both cases end the activity the same way. Any other view id falls through and does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btn_smt:
                finish();
                break;
        }
    }
}
