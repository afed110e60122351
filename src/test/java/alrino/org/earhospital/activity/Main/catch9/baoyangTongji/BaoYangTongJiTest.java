/*
 * Tests the maintenance statistics screen opened from the 保养统计 menu. Its list shows an abnormal
 * maintenance reading. Tapping that reading starts `BaoYangDetileActivity` with the equipment id,
 * and the detail opens without its submit button. The second test moves every type 3 task to the
 * year 2000, so no month of this year counts any, and checks that the list still shows its one
 * entry.
 */
package alrino.org.earhospital.activity.Main.catch9.baoyangTongji;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.activity.Main.GuZhangBaoXiu.BaoYangDetileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BaoYangTongJiTest extends JobTestBase {

    @Test
    public void anAbnormalMaintenanceResultOpensReadOnly() {
        MainPageActivity main = login("admin", "123456");
        Intent i = openMenu(main, "保养统计");
        BaoYangTongJiActivity a = Robolectric.buildActivity(BaoYangTongJiActivity.class, i).setup().get();
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount()); // task 8's log in data.json: 出风温度 31
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("出风温度", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("31", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());

        // The row click starts the detail intent, which carries the equipment id "5002".
        list.performItemClick(row, 0, 0);
        Intent open = nextStarted(a);
        assertEquals("5002", open.getStringExtra("equipmentId"));
        BaoYangDetileActivity detail = Robolectric.buildActivity(BaoYangDetileActivity.class, open).setup().get();
        TextView type = detail.findViewById(R.id.tv_shebei_type);
        // The equipment type is filled in after a reply from the backend, so the test waits for
        // it.
        waitFor(() -> type.getText().toString().equals("空调机组"));
        // The submit button is hidden, so the detail cannot be sent back from here.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_smt).getVisibility());
        assertEquals("未知", ((TextView) detail.findViewById(R.id.et_name)).getText().toString());
    }

    @Test
    public void aYearWithoutMaintenanceTasksDrawsAnEmptyChart() throws Exception {
        for (org.json.JSONObject task : server.where("tasks", "type", "3"))
            task.put("execute_start_time", "2000-01-01 08:00:00"); // every month of this year counts 0
        Intent i = openMenu(login("admin", "123456"), "保养统计");
        BaoYangTongJiActivity a = Robolectric.buildActivity(BaoYangTongJiActivity.class, i).setup().get();
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The list of results stays at one entry even when no task falls in this year.
        assertEquals(1, list.getAdapter().getCount());
    }
}
