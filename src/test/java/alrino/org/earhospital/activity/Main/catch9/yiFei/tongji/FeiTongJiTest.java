/*
 * Exercises the waste statistics screen opened from the hub menu. It covers seven-day totals by
 * type, narrowing to one department through the department picker, the today tab with its week
 * column chart, and the by-day expandable list. lastSevenDays and totals are static so that
 * TongJiByOfficeTest can reuse them on the month and day screens. One test holds a server reply on
 * a latch to show that leaving the today tab while its request is pending leaves no loading dialog
 * showing. Another test probes which ranges the dialog accepts.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.tongji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.jiaojieban.SelectorPeosensActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.WasteTestBase;
import alrino.org.earhospital.activity.Main.shortWork.CityBean;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import server.Backend;

public class FeiTongJiTest extends WasteTestBase {

    /** Taps the screen's date area and picks the last seven days: every bag of the seed data. */
    static void lastSevenDays(Activity a) {
        // The latest dialog is taken right after the tap, so this relies on the range dialog being
        // the one just opened.
        tap(a.findViewById(R.id.re_date));
        Dialog range = ShadowDialog.getLatestDialog();
        tap(range.findViewById(R.id.btn_seven_day));
        tap(range.findViewById(R.id.btn_ok));
    }

    static String totals(Activity a) {
        // Count and weight joined by a space, e.g. "7 9.4" for the seven-day total. The totals
        // show one decimal, whereas the type rows show two.
        return text(a, R.id.tv_number) + " " + text(a, R.id.tv_weight);
    }

    @Test
    public void wasteIsCountedByTypeDepartmentDayAndToday() {
        FeiTongJiActivity stats = start(FeiTongJiActivity.class, openMenu(hub(), "数据统计"));
        // "全部" appearing means the screen has finished its first load; ranges are picked only
        // after that.
        waitFor(() -> text(stats, R.id.tv_keshi).equals("全部"));
        lastSevenDays(stats);
        waitFor(() -> totals(stats).equals("7 9.4"));
        ListView types = stats.findViewById(R.id.listView);
        assertEquals(4, types.getAdapter().getCount());
        // The four type rows and the four pie slices must agree. Row 0 is 感染性 with 5.90 kg over 3
        // bags.
        assertEquals(4, ((PieChartView) stats.findViewById(R.id.piechart)).getPieChartData().getValues().size());
        assertEquals("感染性 5.90 3", text(rowView(types, 0), R.id.tv_type) + " " + text(rowView(types, 0), R.id.tv_weight) + " " + text(rowView(types, 0), R.id.tv_number));

        tap(stats.findViewById(R.id.re_1)); // only 门诊部
        Intent started = nextStarted(stats);
        SelectorPeosensActivity offices = start(SelectorPeosensActivity.class, started);
        ListView names = offices.findViewById(R.id.city_list);
        int i = 0;
        while (!((CityBean) names.getAdapter().getItem(i)).getCityName().equals("门诊部")) i++;
        names.performItemClick(rowView(names, i), i, i);
        // The picker's result is not delivered on its own here, so its result code and intent are
        // handed back to the statistics screen by hand.
        shadowOf(stats).receiveResult(started, shadowOf(offices).getResultCode(), shadowOf(offices).getResultIntent());
        // Narrowed to 门诊部, the totals drop from 7 bags and 9.4 kg to 4 bags and 4.9 kg.
        waitFor(() -> totals(stats).equals("4 4.9"));
        assertEquals("门诊部", text(stats, R.id.tv_keshi));

        tap(stats.findViewById(R.id.re_time)); // today: YF0021 and YF0022 of 门诊部
        waitFor(() -> text(stats, R.id.tv_day_weight).equals("2.3"));
        // Today shows 2 bags, 1 department and 0 alarms.
        assertEquals("2 1 0", text(stats, R.id.tv_day_number) + " "
                + text(stats, R.id.tv_day_keshi_number) + " " + text(stats, R.id.tv_day_baojing_number));
        List<Column> week = ((ColumnChartView) stats.findViewById(R.id.chart)).getColumnChartData().getColumns();
        assertEquals(7, week.size());
        // Seven columns span the week, with today last at index 6; its first value is today's two
        // bags.
        assertEquals(2, (int) week.get(6).getValues().get(0).getValue()); // bags of today

        tap(stats.findViewById(R.id.re_wei_jie_jue)); // by day
        ExpandableListView days = stats.findViewById(R.id.list_wlbet);
        waitFor(() -> days.getExpandableListAdapter() != null); // this month's figures first
        lastSevenDays(stats);
        waitFor(() -> totals(stats).equals("7 9.4"));
        // Three day groups: today, yesterday and three days ago. A set is compared because the
        // order of the groups is not checked.
        assertEquals(3, days.getExpandableListAdapter().getGroupCount());
        Set<String> shown = new HashSet<>();
        for (int g = 0; g < 3; g++) shown.add(text(days.getExpandableListAdapter().getGroupView(g, true, null, days), R.id.textsaishi));
        LocalDate today = LocalDate.now();
        assertEquals(new HashSet<>(Arrays.asList(today.toString(), today.minusDays(1).toString(), today.minusDays(3).toString())), shown);
    }

    @Test
    public void leavingTheTodayTabBeforeItsFiguresArriveIsHarmless() throws Exception {
        FeiTongJiActivity stats = start(FeiTongJiActivity.class, openMenu(hub(), "数据统计"));
        waitFor(() -> text(stats, R.id.tv_keshi).equals("全部"));
        CountDownLatch slow = new CountDownLatch(1);
        // The stub blocks on the latch, so the today tab's request is still pending when the tab
        // is switched. The eventual reply is a code-1 answer carrying no data.
        server.on("statistics/getDataCount", r -> { slow.await(); return Backend.reply(1, "暂无数据", ""); });
        tap(stats.findViewById(R.id.re_time));
        Dialog loading = ShadowDialog.getLatestDialog(); // the today tab's
        tap(stats.findViewById(R.id.re_wei_jie_jue));
        // The latch is released only after the switch, so the reply arrives after the tab has been
        // left.
        slow.countDown();
        waitFor(() -> !loading.isShowing()); // its answer came after it was gone
    }

    @Test
    public void theRangeDialogTakesThisYearAfterAPastRangeAndLeapDaysButNoReversedRange() {
        FeiTongJiActivity stats = start(FeiTongJiActivity.class, openMenu(hub(), "数据统计"));
        waitFor(() -> text(stats, R.id.tv_keshi).equals("全部"));
        // leap rounds the current year down to a multiple of four and serves as the leap year in
        // the 29 February cases.
        int year = LocalDate.now().getYear(), leap = year - year % 4;
        tap(stats.findViewById(R.id.re_date));
        Dialog range = ShadowDialog.getLatestDialog();
        // All of last year is accepted and applied, which yields 0 bags and 0.0 kg.
        assertTrue(typeRange(range, (year - 1) + "-01-01", (year - 1) + "-12-31"));
        tap(range.findViewById(R.id.btn_ok));
        waitFor(() -> totals(stats).equals("0 0.0"));

        tap(stats.findViewById(R.id.re_date));
        range = ShadowDialog.getLatestDialog();
        // After a past range has been applied, a range crossing into the current year must still
        // pass. A range starting on the leap day passes too, while 31 April and an end before the
        // start are refused.
        assertTrue(typeRange(range, (year - 1) + "-12-01", year + "-01-31"));
        assertTrue(typeRange(range, leap + "-02-29", leap + "-03-01"));
        assertFalse(typeRange(range, year + "-04-31", year + "-05-01"));
        assertFalse(typeRange(range, year + "-01-02", year + "-01-01"));
    }
}
