/*
 * Shows one of two agreement texts, choosing by the "souce" string extra of the launching intent:
 * "fuwu" loads the service-agreement title and body, and any other value, including a missing
 * extra, loads the privacy ones.
 */
package alrino.org.earhospital.activity.Main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;

public class WebActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Intent intent = getIntent();
        String itn = intent.getStringExtra("souce");
        TextView titleText = (TextView) findViewById(R.id.titleText);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_des = (TextView) findViewById(R.id.tv_des);
        // Calling equals on the constant keeps a null extra from throwing and sends it to the
        // privacy branch.
        if ("fuwu".equals(itn)) {
            titleText.setText("服务协议");
            tv_title.setText(getResources().getString(R.string.title_fuwu));
            tv_des.setText(getResources().getString(R.string.fuwu_xieyi));
        } else {
            titleText.setText("隐私协议");
            tv_title.setText(getResources().getString(R.string.title_yinsi));
            tv_des.setText(getResources().getString(R.string.yisi_xieyi));
        }
    }

    /**
     * Public handler taking a View; it closes the activity whichever view was clicked.
     */
    public void onClick(View view) {
        finish();
    }
}
