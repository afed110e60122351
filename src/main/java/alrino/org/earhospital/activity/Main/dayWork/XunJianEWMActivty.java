/*
 * Standalone screen that opens the QR scanner when its button handler scanImg runs and shows the
 * decoded text in a TextView.
 */
package alrino.org.earhospital.activity.Main.dayWork;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import alrino.org.earhospital.R;

public class XunJianEWMActivty extends AppCompatActivity {

    private TextView result;
    private int REQUEST_CODE_SCAN = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xun_jian_ewm);
        // The second layout replaces the first, so R.id.result must exist in
        // activity_two_dimension_code.
        setContentView(R.layout.activity_two_dimension_code);
        result = (TextView) findViewById(R.id.result);
    }

    /**
     * 开始扫描
     */
    public void scanImg(View view) {
        // Public with a View parameter so a layout can call it as a click handler; barcode
        // decoding is off, so only QR codes are read.
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放扫描声音
        config.setShake(true);//是否震动
        config.setDecodeBarCode(false);//是否扫描条形码
        config.setReactColor(R.color.white_color);//设置扫描框四个角的颜色
        config.setFrameLineColor(R.color.white_color);//设置扫描框边框颜色
        config.setFullScreenScan(false);//是否全屏扫描
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan that returns data changes the text; a cancelled scan leaves the
        // previous result on screen.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                //返回的文字信息
                String content = data.getExtras().getString("codedContent");
                result.setText("扫描结果为：" + content);
            }
        }
    }
}
