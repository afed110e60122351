/*
 * Tests of the repair-statistics screen. The screen shows the list of repair orders newest first
 * and a column chart of repairs per month of the current year, and it opens an order from the
 * list. Expected counts are worked out in the test from server.list("repairs"), so they follow
 * whatever the fake backend holds. The second test rewrites report_time to shape the chart's
 * scale.
 */
package alrino.org.earhospital.activity.Main.catch9.weixiuTongji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.WiteWorkVC;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;

public class WeiWiuTongJiTest extends JobTestBase {

    @Test
    public void repairsByMonthAndTheLatestOrdersOneOpens() throws Exception {
        MainPageActivity main = login("admin", "123456");
        Intent i = openMenu(main, "维修统计");
        WeiWiuTongJiActivity a = Robolectric.buildActivity(WeiWiuTongJiActivity.class, i).setup().get();
        ListView list = a.findViewById(R.id.listView);
        // The list fills asynchronously, so the test waits for the first rows.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(6, list.getAdapter().getCount()); // the six orders of data.json, newest first
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("维修工单 5", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("未分配", ((TextView) first.findViewById(R.id.tv_state)).getText().toString());

        int thisMonth = 0;
        for (int k = 0; k < server.list("repairs").length(); k++) {
            // Counts the repairs whose report_time starts with the yyyy-MM prefix of today's ISO
            // date.
            thisMonth += server.list("repairs").getJSONObject(k).getString("report_time").startsWith(LocalDate.now().toString().substring(0, 7)) ? 1 : 0;
        }
        List<Column> months = ((ColumnChartView) a.findViewById(R.id.chart)).getColumnChartData().getColumns();
        // There is one column for each month from January to now, so in month 6 there are 6
        // columns.
        assertEquals(LocalDate.now().getMonthValue(), months.size());
        // The last column is the current month, and its first value is that month's count.
        assertEquals(thisMonth, (int) months.get(months.size() - 1).getValues().get(0).getValue());

        // The fourth row, at position 3, is order 3, and it is clicked with its own row view.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3); // order 3, 未处理
        Intent open = nextStarted(a);
        assertEquals("3", open.getStringExtra("taskId"));
        // The order screen is started with the task id and a source of "tongji".
        assertEquals("tongji", open.getStringExtra("source"));
        WiteWorkVC order = Robolectric.buildActivity(WiteWorkVC.class, open).setup().get();
        TextView no = order.findViewById(R.id.et_bianhao);
        // The order number loads asynchronously.
        waitFor(() -> no.getText().toString().equals("BX00000003"));
    }

    @Test
    public void aBusiestMonthOfFiveRepairsTopsTheScaleAtFive() throws Exception {
        JSONArray repairs = server.list("repairs");
        for (int k = 0; k < repairs.length(); k++) { // five this month, one long ago
            // Row 0 is dated far in the past and the other rows today, so with six repairs the
            // current month counts five.
            repairs.getJSONObject(k).put("report_time", (k == 0 ? "2000-01-01" : LocalDate.now().toString()) + " 09:00:00");
        }
        WeiWiuTongJiActivity a = Robolectric.buildActivity(WeiWiuTongJiActivity.class, openMenu(login("admin", "123456"), "维修统计")).setup().get();
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        ColumnChartView chart = a.findViewById(R.id.chart);
        List<AxisValue> y = chart.getColumnChartData().getAxisYLeft().getValues();
        // The top label of the y axis is the busiest month's count; trim strips its padding.
        assertEquals("5", new String(y.get(y.size() - 1).getLabelAsChars()).trim());
        // The viewport's top sits above 5, so the label of 5 is not cut off.
        assertTrue(chart.getMaximumViewport().top > 5); // room for the label of 5
    }
}
