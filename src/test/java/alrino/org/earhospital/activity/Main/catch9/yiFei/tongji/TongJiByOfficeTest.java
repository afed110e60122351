/*
 * Covers the month and today statistics screens, reached through the top switch popup. switchTo
 * opens the popup, taps one item, asserts the current screen is finishing and returns the intent
 * it started. This lets a test chain the statistics screen to the month screen and then to the day
 * screen. groups joins the group labels of an expandable list, so department grouping is compared
 * as one string. The tests check grouping by department, the day screen's default of yesterday and
 * its date picker, and which month ranges are accepted.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.tongji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.WasteTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

public class TongJiByOfficeTest extends WasteTestBase {

    /** Opens the screen switch popup and taps one of its items; returns what it started. */
    private static Intent switchTo(Activity a, int item) {
        tap(a.findViewById(R.id.layout_top_choice));
        // The popup is taken from the application shadow as the most recent popup window, so it
        // must be the one the tap just opened.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
        // Switching replaces the screen, so the old one must already be finishing when the new
        // intent is read.
        assertTrue(a.isFinishing());
        return nextStarted(a);
    }

    private static String groups(ExpandableListView list) {
        StringBuilder s = new StringBuilder();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
            s.append(text(list.getExpandableListAdapter().getGroupView(g, true, null, list), R.id.textsaishi)).append(" ");
        return s.toString().trim();
    }

    @Test
    public void monthAndDayFiguresAreCountedByDepartment() {
        FeiTongJiActivity stats = start(FeiTongJiActivity.class, openMenu(hub(), "数据统计"));
        MonthTongJiActivity month = start(MonthTongJiActivity.class, switchTo(stats, R.id.iv_month_tongji_1));
        ExpandableListView offices = month.findViewById(R.id.list_wlbet);
        waitFor(() -> offices.getExpandableListAdapter() != null); // this month's figures first
        FeiTongJiTest.lastSevenDays(month);
        waitFor(() -> FeiTongJiTest.totals(month).equals("7 9.4"));
        assertEquals("门诊部 检验科", groups(offices));
        assertEquals(4, offices.getExpandableListAdapter().getChildrenCount(0)); // the heading row and the three types of 门诊部

        TodayTongjiActivity day = start(TodayTongjiActivity.class, switchTo(month, R.id.iv_today_tongji_1));
        waitFor(() -> FeiTongJiTest.totals(day).equals("2 3.0")); // yesterday: YF0011 and YF0012
        ExpandableListView dayOffices = day.findViewById(R.id.list_wlbet);
        assertEquals("门诊部 检验科", groups(dayOffices));

        tap(day.findViewById(R.id.re_date)); // today instead
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate today = LocalDate.now();
        // DatePicker months are zero-based, hence getMonthValue() - 1.
        picker.getDatePicker().updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // Today only 门诊部 has bags: 2 pieces, 2.3 kg.
        waitFor(() -> FeiTongJiTest.totals(day).equals("2 2.3"));
        assertEquals(today.toString(), text(day, R.id.tv_time));
        assertEquals("门诊部", groups(dayOffices));
    }

    @Test
    public void theMonthRangeTakesALeapDayButNoThirtyFirstOfAThirtyDayMonth() {
        FeiTongJiActivity stats = start(FeiTongJiActivity.class, openMenu(hub(), "数据统计"));
        MonthTongJiActivity month = start(MonthTongJiActivity.class, switchTo(stats, R.id.iv_month_tongji_1));
        ExpandableListView offices = month.findViewById(R.id.list_wlbet);
        waitFor(() -> offices.getExpandableListAdapter() != null);
        tap(month.findViewById(R.id.re_date));
        Dialog range = ShadowDialog.getLatestDialog();
        // leap is the current year rounded down to a multiple of four. 29 February of that year
        // must be accepted, while 31 June of the current year is refused.
        int year = LocalDate.now().getYear(), leap = year - year % 4;
        assertTrue(typeRange(range, leap + "-02-01", leap + "-02-29"));
        assertFalse(typeRange(range, year + "-06-31", year + "-07-01"));
    }
}
