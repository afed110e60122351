/*
 * Opens the inspection exception screen and shows the task_log_id string extra from the starting
 * intent in a short toast.
 */
package alrino.org.earhospital.activity.Main.catch9.xunjianTongji;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;

/**
 * 巡检异常
 */
public class XunJianYiChangActivity extends AppCompatActivity {
    private String task_log_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xun_jian_yi_chang);
        // Read as a String extra, so the starting intent must put it under this key as a string.
        task_log_id = getIntent().getStringExtra("task_log_id");

        Toast.makeText(this,task_log_id,Toast.LENGTH_SHORT).show();
    }
}
