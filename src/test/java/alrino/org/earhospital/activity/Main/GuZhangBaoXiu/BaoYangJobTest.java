/*
 * Drives the maintenance flow from start to finish against the test backend held by the base
 * class: the task list, the point list of a task, a scan that opens the point's detail form, and
 * the saved record. Each test logs in first. Each screen is then built from the intent the
 * previous one started, so the order of taps, scans and result hand-backs follows the app's own
 * navigation. Checks are made both on the views and on the rows the server stored, including the
 * uploaded photo. The last test points the request URL at an address that cannot be reached, so
 * the first load fails and shows the empty view, then points it back at the server.
 */
package alrino.org.earhospital.activity.Main.GuZhangBaoXiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.dayWork.XunJianException_activity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class BaoYangJobTest extends JobTestBase {

    /**
     * Asks the list adapter for a fresh row view with no recycled view and reads that row's value
     * field. The tests fill rows 1 and 2 with measured values and leave row 0 alone.
     */
    private static EditText itemField(BaoYangDetileActivity detail, int row) {
        ListView items = detail.findViewById(R.id.ls_content);
        return items.getAdapter().getView(row, null, items).findViewById(R.id.et_value);
    }

    @Test
    public void aMaintenancePointIsRecordedAndItsRecordOpensReadOnly() throws Exception {
        login("admin", "123456");
        // nothing in the app starts the maintenance list: opened by its intent
        BaoYangWorkVC tasks = Robolectric.buildActivity(BaoYangWorkVC.class,
                new Intent(RuntimeEnvironment.getApplication(), BaoYangWorkVC.class)).setup().get();
        // The pull-to-refresh view wraps the list, so rows and counts are read from its inner
        // refreshable list.
        ListView taskList = ((PullToRefreshListView) tasks.findViewById(R.id.listView)).getRefreshableView();
        // The task list loads asynchronously. waitFor polls until the one seeded task is there,
        // and the getView call on row 0 depends on it.
        waitFor(() -> taskList.getAdapter().getCount() == 1);
        TextView name = taskList.getAdapter().getView(0, null, taskList).findViewById(R.id.renwu_1);
        assertEquals("配电设备月度保养", name.getText().toString());
        tapRow(taskList, 0);
        // The point list is built from the intent the task row started, so it receives whatever
        // extras the task list passed.
        BaoYangChirdWorkAC points = Robolectric.buildActivity(BaoYangChirdWorkAC.class, nextStarted(tasks)).setup().get();
        ListView pointList = points.findViewById(R.id.listView);
        waitFor(() -> pointList.getAdapter().getCount() == 2);
        tapRow(pointList, 1); // 住院楼配电柜
        // Scanning code 104 on the point list starts the detail form. The started intent is kept
        // because returnResult needs it to route the detail's result back.
        scan(points, "104");
        Intent started = nextStarted(points);
        BaoYangDetileActivity detail = Robolectric.buildActivity(BaoYangDetileActivity.class, started).setup().get();
        TextView number = detail.findViewById(R.id.et_bianhao);
        // The equipment number arrives after setup, so the form is filled only once the number
        // shows.
        waitFor(() -> "PD-002".equals(number.getText().toString()));
        itemField(detail, 1).setText("35");
        itemField(detail, 2).setText("390");
        type(detail, R.id.et_yijian, "已清洁紧固");
        pickPhoto(detail, detail.findViewById(R.id.iv_image_4));
        // The counter shows picked photos over four slots: one photo gives 1/4.
        assertEquals("1/4", ((TextView) detail.findViewById(R.id.num_image)).getText().toString());
        tap(detail.findViewById(R.id.btn_smt));
        waitFor(detail::isFinishing);
        assertEquals("保存成功！", latestToast());
        // Delivering the detail's result to the point list for the saved intent is what makes the
        // time on row 1 visible.
        returnResult(detail, points, started);
        assertEquals(View.VISIBLE, pointList.getAdapter().getView(1, null, pointList).findViewById(R.id.time).getVisibility());

        // The stored log is looked up by point id 42. Its remarks, an empty exception string and
        // an image key present in the uploaded files show that 35 and 390 were saved as a normal
        // record with its photo.
        JSONObject log = server.where("taskLogs", "point_id", "42").get(0);
        assertEquals("已清洁紧固", log.getString("remarks"));
        assertEquals("", log.getString("exceptionStr"));
        assertTrue(server.files.containsKey(log.getString("imgs")));

        // the maintenance statistics open the record by its log id, read-only
        BaoYangDetileActivity record = Robolectric.buildActivity(BaoYangDetileActivity.class, new Intent(points, BaoYangDetileActivity.class)
                .putExtra("equipmentId", log.getString("id")).putExtra("state", 1)).setup().get();
        // The record is opened with state 1 and the log id passed as equipmentId. Its number also
        // loads asynchronously, so the test waits for it before checking the form.
        TextView recordNumber = record.findViewById(R.id.et_bianhao);
        waitFor(() -> "PD-002".equals(recordNumber.getText().toString()));
        // With state 1 the submit button is gone, and the saved value 35 appears as the field's
        // hint, not as editable text.
        assertEquals(View.GONE, record.findViewById(R.id.btn_smt).getVisibility());
        assertEquals("35", itemField(record, 1).getHint().toString());
    }

    @Test
    public void anOutOfRangeResultMarksThePointAsAnException() throws Exception {
        login("admin", "123456");
        BaoYangWorkVC tasks = Robolectric.buildActivity(BaoYangWorkVC.class,
                new Intent(RuntimeEnvironment.getApplication(), BaoYangWorkVC.class)).setup().get();
        ListView taskList = ((PullToRefreshListView) tasks.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> taskList.getAdapter().getCount() == 1);
        tapRow(taskList, 0);
        BaoYangChirdWorkAC points = Robolectric.buildActivity(BaoYangChirdWorkAC.class, nextStarted(tasks)).setup().get();
        ListView pointList = points.findViewById(R.id.listView);
        waitFor(() -> pointList.getAdapter().getCount() == 2);
        tapRow(pointList, 1);
        scan(points, "104");
        Intent started = nextStarted(points);
        BaoYangDetileActivity detail = Robolectric.buildActivity(BaoYangDetileActivity.class, started).setup().get();
        TextView number = detail.findViewById(R.id.et_bianhao);
        waitFor(() -> "PD-002".equals(number.getText().toString()));
        // The first test saved 35 as a normal record, while 60 here becomes an exception.
        itemField(detail, 1).setText("60"); // above [0,45]
        itemField(detail, 2).setText("390");
        tap(detail.findViewById(R.id.btn_smt));
        waitFor(detail::isFinishing);
        returnResult(detail, points, started);

        tapRow(pointList, 1); // a recorded exception opens its exception page
        // The started intent is only inspected for its target class; no exception screen is built.
        Intent next = shadowOf(points).getNextStartedActivity();
        assertEquals(XunJianException_activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aReloadThatSucceedsHidesTheEmptyViewOfAFailedLoad() {
        login("admin", "123456");
        // The first load goes to this address and fails, which makes the empty view visible.
        MyApplication.editor.putString("requst_url", "http://127.0.0.1:1/").commit(); // unreachable
        ActivityController<BaoYangWorkVC> c = Robolectric.buildActivity(BaoYangWorkVC.class,
                new Intent(RuntimeEnvironment.getApplication(), BaoYangWorkVC.class)).setup();
        View noData = c.get().findViewById(R.id.ll_no_data);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        MyApplication.editor.putString("requst_url", server.url()).commit();
        // Pausing and resuming the same controller triggers the reload, now against the server
        // URL. The check is on the same empty-view instance read before the reload.
        c.pause().resume(); // back on the list: it reloads
        ListView taskList = ((PullToRefreshListView) c.get().findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> taskList.getAdapter().getCount() == 1);
        assertEquals(View.GONE, noData.getVisibility());
    }
}
