/*
 * Displays the activity_working_danzi_vc layout on creation; it takes no input, keeps no fields
 * and defines no handlers.
 */
package alrino.org.earhospital.activity.Main.WeiXiuWorking;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;

public class workingDanziVC extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_working_danzi_vc);
    }
}
