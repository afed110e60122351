/*
 * Date picker dialog that changes nothing in the base dialog except how picker date changes are
 * handled. It adds one constructor form that fixes the theme.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.tongji;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

public class SetTitleDatePickerDialog extends DatePickerDialog implements
        DatePicker.OnDateChangedListener {

    public SetTitleDatePickerDialog(Context context,
                                    int theme, OnDateSetListener callBack, int year, int monthOfYear,
                                    int dayOfMonth) {
        super(context, theme, callBack, year, monthOfYear, dayOfMonth);
    }

    public SetTitleDatePickerDialog(Context context,
                                    OnDateSetListener callBack, int year, int monthOfYear,
                                    int dayOfMonth) {
        // Passes a fixed theme, so callers of this form cannot choose one.
        this(context, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, callBack, year, monthOfYear,
                dayOfMonth);
    }

    /**
     * The empty body overrides the base dialog's handler without calling super. Date changes in
     * the picker therefore run no code from either class, and the chosen date only reaches callers
     * through the OnDateSetListener.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
    }

}
