/*
 * Displays the activity_scan layout when created and defines no fields, callbacks or other
 * behaviour of its own.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;

public class ScanActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
	}
}
