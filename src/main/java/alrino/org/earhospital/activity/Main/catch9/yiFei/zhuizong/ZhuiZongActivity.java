/*
 * Lets the user type an order number or scan it with the camera, then opens the detail screen for
 * that number. The scanner options are built once in onCreate and handed to the capture screen on
 * each scan. A scan result comes back through onActivityResult, is written into the search field
 * and opens the detail screen at once. The confirm button does the same from typed text. Both
 * paths pass the number under the "order" extra, which ZhuiZongDetileActivity reads.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.zhuizong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import alrino.org.earhospital.R;
import alrino.org.earhospital.util.ObjectUtil;

public class ZhuiZongActivity extends AppCompatActivity {
    private TextView tv_no;
    private EditText et_sousuo;
    /**
     * Request code that onActivityResult compares against to recognise results coming back from
     * the capture screen.
     */
    private static final int REQUEST_CODE_SCAN = 15;
    private Intent mIntent;
    /**
     * Built once in onCreate and reused for every scan launch.
     */
    private ZxingConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhui_zong);
        config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放扫描声音
        config.setShake(true);//是否震动
        config.setDecodeBarCode(true);//是否扫描条形码
        config.setReactColor(R.color.blue_color);//设置扫描框四个角的颜色
        config.setFrameLineColor(R.color.white_color);//设置扫描框边框颜色
        config.setFullScreenScan(false);//是否全屏扫描
        config.setShowFlashLight(true);//是否显示打开闪光灯按钮
         config.setShowAlbum(true);//是否显示从相册选择图片按钮
        config.setShowbottomLayout(false);
        initUI();
        initData();
    }

    private void initData() {

    }

    private void initUI() {
        tv_no = findViewById(R.id.tv_no);
        et_sousuo = findViewById(R.id.et_sousuo);
    }
    /**
     * Dispatches clicks by view id: the confirm button submits the typed number, the number text
     * starts a scan, and the back image closes the screen.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_smt://确定
                // Null or blank input stops here with a prompt to scan or type a number, so the
                // detail screen is never opened with an empty order.
                if (et_sousuo.getText() == null|| ObjectUtil.isBlank(et_sousuo.getText().toString())){
                    Toast.makeText(this, "请扫码或输入单号后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                mIntent = new Intent(getApplicationContext(), ZhuiZongDetileActivity.class);
                mIntent.putExtra("order", et_sousuo.getText().toString());
                startActivity(mIntent);
                break;
            case R.id.tv_no:
                mIntent = new Intent(getApplicationContext(), CaptureActivity.class);
                // The capture screen receives the options under the "zxingConfig" key.
                mIntent.putExtra("zxingConfig",config);
                mIntent.putExtra("toZxingID", "空");
                startActivityForResult(mIntent, REQUEST_CODE_SCAN);
                break;
            case R.id.imgBack://返回
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a scan request that ended with RESULT_OK and carries data is handled. A cancelled
        // scan leaves the field unchanged.
        if ( requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
               // The decoded text arrives in the "codedContent" extra.
               String ORDER =     bundle.getString("codedContent");

                    // The field is filled as well as the detail screen being opened, so returning
                    // here shows the last scanned number, ready for the confirm button.
                    et_sousuo.setText(ORDER);
                    mIntent = new Intent(getApplicationContext(), ZhuiZongDetileActivity.class);
                    mIntent.putExtra("order", ORDER);
                    startActivity(mIntent);
                }
            }
        }
    }
}
