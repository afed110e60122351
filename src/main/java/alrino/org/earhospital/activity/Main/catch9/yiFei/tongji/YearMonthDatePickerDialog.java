/*
 * A date picker dialog whose title reads "<year>年<month>月", with the month shown one-based, and
 * which updates that title as the user scrolls.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.tongji;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

public class YearMonthDatePickerDialog extends DatePickerDialog {
    public YearMonthDatePickerDialog(Context context, int theme,
                                     OnDateSetListener listener,
                                     int year, int month, int day) {
        // The Holo light theme is used whatever value the theme argument holds.
        super(context, AlertDialog.THEME_HOLO_LIGHT, listener, year, month, day);
        setTitle(year + "年" + (month + 1) + "月");
        // 隐藏日选择列，只保留年和月
        ViewGroup rootView = (ViewGroup) getDatePicker().getChildAt(0);
        ViewGroup childRootView = (ViewGroup) rootView.getChildAt(0);
        View childView = childRootView.getChildAt(2);
        childView.setVisibility(View.GONE);
    }

    /**
     * This constructor keeps the default theme and neither sets the title nor hides any column.
     */
    public YearMonthDatePickerDialog(Context context,
                                     OnDateSetListener listener,
                                     int year, int month,
                                     int day) {
        super(context, listener, year, month, day);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        // The picker's month is zero-based, so month 0 shows as 1月.
        setTitle(year + "年" + (month + 1) + "月");
    }
}
