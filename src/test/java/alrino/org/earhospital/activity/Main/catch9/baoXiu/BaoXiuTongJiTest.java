/*
 * Checks the repair statistics screen against the test backend. The first test reads today's
 * report count and completion figures. It then changes a record on the server and presses the week
 * button to reload. Last, it picks a repair type through `SelectorPeosensActivity`, feeding the
 * picker's result back to get a rate for that type. The second test dates every report today and
 * checks that the column chart leaves room above its tallest bar.
 */
package alrino.org.earhospital.activity.Main.catch9.baoXiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.jiaojieban.SelectorPeosensActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;
import server.Backend;

public class BaoXiuTongJiTest extends JobTestBase {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void reportFiguresByWeekAndByRepairType() throws Exception {
        login("admin", "123456");
        // menu 150 shows only while a debugger is attached: the screen is started by its intent
        BaoXiuTongJiActivity a = Robolectric.buildActivity(BaoXiuTongJiActivity.class, new Intent()).setup().get();
        waitFor(() -> text(a, R.id.tv_day_number).equals("4")); // reports 1, 3, 5 and 6 of today
        // None of today's four reports is finished yet.
        assertEquals("0", text(a, R.id.tv_day_wancheng));
        server.byId("repairs", "3").put("statis_type", "2").put("check_state", 2); // order 3 repaired as 电气
        // The week button queries again, so the repaired order 3 now counts.
        tap(a.findViewById(R.id.btn_weak));
        waitFor(() -> text(a, R.id.tv_day_wancheng).equals("1"));
        // One finished report out of four gives 25%.
        assertEquals("25%", text(a, R.id.tv_day_wanchenglv));

        // This switches to the per-type view, whose title starts with the overall completion rate.
        tap(a.findViewById(R.id.tv_banzhu));
        waitFor(() -> text(a, R.id.tv_title).startsWith("全部完成率"));
        // This opens the type picker, whose intent is kept for replaying its result below.
        tap(a.findViewById(R.id.re_1));
        Intent pick = nextStarted(a);
        SelectorPeosensActivity types = Robolectric.buildActivity(SelectorPeosensActivity.class, pick).setup().get();
        ListView list = types.findViewById(R.id.city_list);
        // Each row view is built from the adapter, and only the row whose name is 电气 is clicked.
        for (int i = 0; i < list.getCount(); i++) {
            if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_city_name)).getText().toString().equals("电气")) {
                list.performItemClick(null, i, i);
            }
        }
        // The picker's result code and result intent are delivered to the statistics screen,
        // paired with the intent that started the picker.
        shadowOf(a).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        // Order 3 is the only 电气 report and it is repaired, so the rate is 100% and the type's
        // total is 1.
        waitFor(() -> text(a, R.id.tv_title).equals("电气完成率100%"));
        assertEquals("1", text(a, R.id.tv_all));
        assertEquals(2, ((PieChartView) a.findViewById(R.id.piechart)).getPieChartData().getValues().size());
    }

    @Test
    public void aDayOfSixReportsLeavesRoomAboveItsColumn() throws Exception {
        // Every repair gets the current report time, so all six count for today.
        for (org.json.JSONObject o : server.where("repairs", null, null)) o.put("report_time", Backend.now());
        login("admin", "123456");
        BaoXiuTongJiActivity a = Robolectric.buildActivity(BaoXiuTongJiActivity.class, new Intent()).setup().get();
        waitFor(() -> text(a, R.id.tv_day_number).equals("6"));
        assertTrue(((ColumnChartView) a.findViewById(R.id.chart)).getMaximumViewport().top > 6); // the label of 6 fits
    }
}
