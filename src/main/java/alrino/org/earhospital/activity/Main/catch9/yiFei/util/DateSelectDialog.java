/*
 * A bottom-anchored dialog with a start and a stop date picker and four preset-range buttons. A
 * preset sets the stop picker to today, moves the start picker back by two days, seven days, one
 * month or three months, highlights its button and enables confirm. Confirm reports the stop date,
 * then the start date, with one-based months, to the listener, then dismisses. The views exist
 * once the constructor returns, so setDefaultDate, setMaxDate and setMinDate can be called
 * straight after it.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;

import alrino.org.earhospital.R;

import java.util.Date;

public class DateSelectDialog extends BaseDialog implements View.OnClickListener {
    private DatePicker datePickerStop;
    private DatePicker datePickerStrat;
    private DateSelectListener dateSelectListener;
    private TextView btnOk;
    /**
     * Range codes shared with setBtn: 0 two days, 1 seven days, 2 one month, 3 three months. The
     * value 2 is assigned after BaseDialog's init has run.
     */
    private int monthType = 2;
    private Button btn_one_month;
    private Button btn_seven_day;
    private Button btn_two_day;
    private Button btn_three_month;

    /**
     * The first three arguments are the stop date and the last three the start date; both months
     * are one-based.
     */
    public interface DateSelectListener {
        void onDateSelected(int year, int month, int day,int year1, int month1, int day1);
    }

    public void setDateSelectListener(DateSelectListener dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
    }

    public DateSelectDialog(@NonNull Context context) {
        // Uses BaseDialog's defaults, so back press and outside touch both cancel.
        super(context, R.layout.dialog_date_select_layout, Gravity.BOTTOM);
    }

    @Override
    protected void initView() {
        datePickerStop = findViewById(R.id.dialog_date_select_dp_stop);
        datePickerStrat = findViewById(R.id.dialog_date_select_dp_start);
        btnOk = findViewById(R.id.dialog_date_select_sure_tv);

        btn_two_day = findViewById(R.id.btn_two_day);
        btn_seven_day = findViewById(R.id.btn_seven_day);
        btn_one_month = findViewById(R.id.btn_one_month);
        btn_three_month = findViewById(R.id.btn_three_month);
    }

    @Override
    protected void initListener() {
        btn_two_day.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btn_seven_day.setOnClickListener(this);
        btn_one_month.setOnClickListener(this);
        btn_three_month.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both values hold the current time; date stays as the stop date and date1 is shifted for
        // the start date.
        Date date = new Date();
        Date date1 = new Date();
        long time = date1.getTime();
        switch (v.getId()) {
            case R.id.dialog_date_select_sure_tv://确定
                if (this.dateSelectListener != null) {
                    // DatePicker months are zero-based, hence the +1 on both months.
                    this.dateSelectListener.onDateSelected(datePickerStop.getYear(), datePickerStop.getMonth()+1, datePickerStop.getDayOfMonth(),datePickerStrat.getYear(), datePickerStrat.getMonth()+1, datePickerStrat.getDayOfMonth());
                }
                // Dismisses whether or not a listener is set.
                dismiss();
                break;
            case R.id.btn_one_month:
                monthType  = 2;
                setBtn(monthType);
                setSubmitIsClickable(true);
                date1.setTime(time);
                // Goes back a month by lowering only the zero-based month index and keeping the
                // day of the month.
                datePickerStrat.updateDate(date1.getYear()+1900,date1.getMonth()-1,date1.getDate());
                datePickerStop.updateDate(date.getYear()+1900,date.getMonth(),date.getDate());
                break;
            case R.id.btn_seven_day:
                monthType  = 1;
                setBtn(monthType);
                setSubmitIsClickable(true);

                // 7*24*60*60*1000 = 604,800,000 ms, which fits in an int, so the start date is the
                // calendar date seven days before now.
                date1.setTime(time-7*24*60*60*1000);
                datePickerStrat.updateDate(date1.getYear()+1900,date1.getMonth(),date1.getDate());
                datePickerStop.updateDate(date.getYear()+1900,date.getMonth(),date.getDate());
                break;
            case R.id.btn_three_month:
                monthType  = 3;
                setBtn(monthType);
                setSubmitIsClickable(true);
                date1.setTime(time);
                // Same approach as one month, but lowering the month index by three.
                datePickerStrat.updateDate(date1.getYear()+1900,date1.getMonth()-3,date1.getDate());
                datePickerStop.updateDate(date.getYear()+1900,date.getMonth(),date.getDate());
                break;
            case R.id.btn_two_day:
                monthType  = 0;
                setBtn(monthType);
                setSubmitIsClickable(true);
                // 2*24*60*60*1000 = 172,800,000 ms, which places the start date two days back.
                date1.setTime(time-2*24*60*60*1000);
                datePickerStrat.updateDate(date1.getYear()+1900,date1.getMonth(),date1.getDate());
                datePickerStop.updateDate(date.getYear()+1900,date.getMonth(),date.getDate());
                break;
        }
    }

    /**
     * Resets all four buttons to gray, then highlights the one whose code matches; any other code
     * leaves all four gray.
     */
    private void setBtn(int monthType) {
        btn_one_month.setTextColor(Color.parseColor("#909090"));
        btn_one_month.setBackgroundResource(R.drawable.e3_content);
        btn_two_day.setTextColor(Color.parseColor("#909090"));
        btn_two_day.setBackgroundResource(R.drawable.e3_content);
        btn_seven_day.setTextColor(Color.parseColor("#909090"));
        btn_seven_day.setBackgroundResource(R.drawable.e3_content);
        btn_three_month.setTextColor(Color.parseColor("#909090"));
        btn_three_month.setBackgroundResource(R.drawable.e3_content);
        if(monthType == 2){
            btn_one_month.setTextColor(Color.WHITE);
            btn_one_month.setBackgroundResource(R.drawable.blue_76adff_shape);
        }else if(monthType == 0){
            btn_two_day.setTextColor(Color.WHITE);
            btn_two_day.setBackgroundResource(R.drawable.blue_76adff_shape);
        }else if(monthType == 1){
            btn_seven_day.setTextColor(Color.WHITE);
            btn_seven_day.setBackgroundResource(R.drawable.blue_76adff_shape);
        }else if(monthType == 3){
            btn_three_month.setTextColor(Color.WHITE);
            btn_three_month.setBackgroundResource(R.drawable.blue_76adff_shape);
        }
    }

    /**
     * 设置默认日期
     *
     * @param date
     */
    public void setDefaultDate(Date date) {
        // Date.getYear counts years since 1900, hence the +1900. The stop picker gets the given
        // date and the start picker the same day one month earlier; a null listener means no
        // change callbacks.
        this.datePickerStop.init(date.getYear() + 1900, date.getMonth(), date.getDate(), null);
        this.datePickerStrat.init(date.getYear() + 1900, date.getMonth()-1, date.getDate(), null);
    }

    /**
     * 设置可选最大时间
     *
     * @param date
     */
    public void setMaxDate(Date date) {
        // The stop picker is capped at the given date, while the start picker is capped at the
        // current time whatever the argument.
        this.datePickerStop.setMaxDate(date.getTime());
        long time;
        try {
            time = (new Date()).getTime();
        } catch (Exception e) {
            time = (new Date()).getTime();
            e.printStackTrace();
        }
        this.datePickerStrat.setMaxDate(time);
    }

    public void setMinDate(Date date) {
        // Both pickers share the same lower bound.
        this.datePickerStrat.setMinDate(date.getTime());
        this.datePickerStop.setMinDate(date.getTime());
    }

    /**
     * 是否允许提交
     *
     * @param isClickble
     */
    public void setSubmitIsClickable(boolean isClickble) {
        // true makes confirm clickable with white text on the colored background; false makes it
        // unclickable and gray.
        if (isClickble) {
            btnOk.setClickable(true);
            btnOk.setTextColor(getContext().getResources().getColor(R.color.white_color));
            btnOk.setBackgroundResource(R.drawable.w_f45239_shap);
        } else {
            btnOk.setClickable(false);
            btnOk.setTextColor(getContext().getResources().getColor(R.color.gray_color));
            btnOk.setBackgroundResource(R.drawable.e3_content);
        }
    }
}
