/*
 * Screen that only sets activity_yi_fen_pai as its content and adds no behavior of its own.
 */
package alrino.org.earhospital.activity.Main.shortWork;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;

public class YiFenPaiVC extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_fen_pai);
    }
}
