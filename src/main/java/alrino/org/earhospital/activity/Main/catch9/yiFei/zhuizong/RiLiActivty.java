/*
 * Shows a year-month-day picker as soon as the screen is created, limited to the range from the
 * fixed earliest date up to the current moment and preselected on today's date, and reports the
 * chosen end and start dates back through the listener callback as a short toast.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.zhuizong;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.util.DateSelectDialog;
import alrino.org.earhospital.util.ObjectUtil;

import java.util.Date;

public class RiLiActivty extends AppCompatActivity implements DateSelectDialog.DateSelectListener {
    private DateSelectDialog dateSelectDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ri_li_activty);

        dateSelectDialog = new DateSelectDialog(this);
        dateSelectDialog.show();

        //设置年月日选择器可以选择的最小时间和最大时间
        dateSelectDialog.setMinDate(ObjectUtil.parseData("1900-1-1"));
        dateSelectDialog.setMaxDate(new Date());

        // Today's date is formatted to text and then parsed back for the default. If formatting
        // yields an empty string, the literal fallback date is used instead.
        String initTime = ObjectUtil.dateParseString(new Date());
        if (TextUtils.isEmpty(initTime)) {
            initTime = "1990-01-01";
        }

        //设置年月日选择器默认选中时间
        dateSelectDialog.setDefaultDate(ObjectUtil.parseData(initTime));
        // Registering this activity routes the dialog's selection to onDateSelected below.
        dateSelectDialog.setDateSelectListener(this);


    }

    @Override
    public void onDateSelected(int endYear, int endMonth, int endDay, int stratYear, int stratMonth, int stratDay) {
        // The numbers are appended without separators, so month 1 with day 12 reads the same as
        // month 11 with day 2.
        Toast.makeText(this, "endDate:" + endYear + endMonth + endDay +
                "StratDate:" + stratYear + stratMonth + stratDay, Toast.LENGTH_SHORT).show();
    }
}
