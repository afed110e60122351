package alrino.org.earhospital.activity.Main.catch9.baojing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class BaoJingTest extends JobTestBase {

    /**
     * Logs in as admin and builds the list screen from the intent the 报警信息 menu entry starts.
     */
    private BaoJingListActivity open() {
        return Robolectric.buildActivity(BaoJingListActivity.class, openMenu(login("admin", "123456"), "报警信息")).setup().get();
    }

    @Test
    public void respondingWithThePeopleInChargeTakesTheAlarmOffTheList() throws Exception {
        BaoJingListActivity screen = open();
        ListView list = screen.findViewById(R.id.listView);
        // Taps the respond button in the row of that alarm, which starts the people picker.
        tap(row(list, "配电柜温度过高").findViewById(R.id.tv_xiangying));
        SelectorNameActivity pick = Robolectric.buildActivity(SelectorNameActivity.class, nextStarted(screen)).setup().get();
        ExpandableListView people = pick.findViewById(R.id.over_list_view);
        row(people, "王强");
        // Nobody is ticked yet, so submitting is refused with a toast.
        tap(pick.findViewById(R.id.btn_smt));
        waitFor(() -> "请选择负责人".equals(latestToast()));
        tap(row(people, "王强").findViewById(R.id.iv_selctor));
        // Each ticked name is followed by a space, which gives "王强 " for one person.
        assertEquals("王强 ", ((TextView) pick.findViewById(R.id.tv_selector_names)).getText().toString());
        tap(pick.findViewById(R.id.btn_smt));
        waitFor(pick::isFinishing);
        JSONObject alarm = server.byId("alarms", "1");
        // Responding stores alarmConfirmStatus "1" and 王强's id "3" as responders.
        assertEquals("1", alarm.getString("alarmConfirmStatus"));
        assertEquals("3", alarm.getString("responders"));

        pull(screen.findViewById(R.id.refreshLayout), 200); // back on the list, the user pulls it down
        // Only the other alarm remains unhandled after the reload.
        waitFor(() -> list.getAdapter().getCount() == 1);
        row(list, "消防栓水压不足");
    }

    @Test
    public void ignoringNeedsAReasonThenTheAlarmLeavesTheList() throws Exception {
        BaoJingListActivity screen = open();
        ListView list = screen.findViewById(R.id.listView);
        // The empty reason is refused, and the stored status stays "0".
        ignore(list, "消防栓水压不足", "");
        waitFor(() -> "请填写忽略原因".equals(latestToast()));
        assertEquals("0", server.byId("alarms", "2").getString("alarmConfirmStatus"));

        ignore(list, "消防栓水压不足", "演练触发");
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Ignoring stores alarmConfirmStatus "2" together with the reason as ignoreCause.
        assertEquals("2", server.byId("alarms", "2").getString("alarmConfirmStatus"));
        assertEquals("演练触发", server.byId("alarms", "2").getString("ignoreCause"));
        ignore(list, "配电柜温度过高", "已现场确认");
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getChildCount()); // the last one leaves the list too
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_no_data).getVisibility());
    }

    /**
     * Taps the ignore button in the alarm's row, types the reason into the latest dialog and
     * presses OK; an empty reason exercises the refusal.
     */
    private static void ignore(ListView list, String alarm, String reason) {
        tap(row(list, alarm).findViewById(R.id.tv_hulve));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_content)).setText(reason);
        tap(dialog.findViewById(R.id.btn_ok));
    }

    @Test
    public void theListPagesTwentyAtATimeOnLoadMoreAndRefresh() throws Exception {
        // The 21 added alarms and the 2 seeded ones make 23 unhandled alarms.
        for (int i = 0; i < 21; i++)
            server.add("alarms", new JSONObject().put("alarmName", "烟感报警" + i).put("alarmLastOccureTime", "2025-01-01 10:00:00").put("alarmConfirmStatus", "0"));
        BaoJingListActivity screen = open();
        ListView list = screen.findViewById(R.id.listView);
        View refresh = screen.findViewById(R.id.refreshLayout);
        // Only the first page of 20 is loaded at first.
        waitFor(() -> list.getAdapter().getCount() == 20);
        list.setSelection(19); // at the end of the first page
        shadowOf(Looper.getMainLooper()).idle();
        // Pulling up by 200 at the end of the list loads the next page, which brings the count to
        // all 23.
        pull(refresh, -200);
        waitFor(() -> list.getAdapter().getCount() == 23);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Pulling down at the top reloads from the first page, so the count drops back to 20.
        pull(refresh, 200);
        waitFor(() -> list.getAdapter().getCount() == 20);
    }

    @Test
    public void stockAlarmsListTheSparesAtOrBelowTheirLimit() throws Exception {
        BaoJingListActivity screen = open();
        // The stock tab swaps the adapter for a `KuCunAdapter` that lists two spare parts.
        tap(screen.findViewById(R.id.re_ku_cun));
        ListView list = screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() instanceof KuCunAdapter && list.getAdapter().getCount() == 2);
        View tap = row(list, "水龙头 DN15");
        // The row for 水龙头 DN15 shows 10 in one field and 6 in the other.
        assertEquals("10", ((TextView) tap.findViewById(R.id.tv_jianshu)).getText().toString());
        assertEquals("6", ((TextView) tap.findViewById(R.id.tv_last)).getText().toString());
        row(list, "LED灯管 T8 18W");
    }

    @Test
    public void aRejectedTokenOpensTheLoginScreen() {
        Intent open = openMenu(login("admin", "123456"), "报警信息");
        // The token is replaced after login but before the screen is built, so the screen's first
        // request is refused.
        MyApplication.editor.putString(MyApplication.TOKEN, "已过期").commit();
        BaoJingListActivity screen = Robolectric.buildActivity(BaoJingListActivity.class, open).setup().get();
        // A refused token starts `LonginActivity` with a toast.
        assertEquals(LonginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("用户信息验证失败", latestToast());
    }

    @Test
    public void theAlarmListOpenedByItsIntentRefreshesOnAPull() throws Exception {
        Intent open = new Intent(login("admin", "123456"), AnFangBaoJingActivity.class);
        AnFangBaoJingActivity screen = Robolectric.buildActivity(AnFangBaoJingActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        row(list, "配电柜温度过高");
        assertEquals(2, list.getAdapter().getCount()); // the alarms not yet handled
        // The new alarm is unsolved and unconfirmed, so it joins the list on the next pull.
        server.add("alarms", new JSONObject().put("alarmName", "烟感报警").put("alarmLastOccureTime", "2025-01-01 10:00:00")
                .put("alarmSolveStatus", "0").put("alarmConfirmStatus", "0"));
        // Pulling the list itself reloads it, giving three rows.
        pull(list, 200);
        row(list, "烟感报警");
        assertEquals(3, list.getAdapter().getCount());

        tap(row(list, "配电柜温度过高").findViewById(R.id.tv_xiangying)); // respond: the people-in-charge screen
        assertEquals(SelectorNameActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        ignore(list, "消防栓水压不足", "演练触发"); // the row tapped is ignored, with its reason, and the screen closes
        waitFor(screen::isFinishing);
        assertEquals("已忽略该报警", latestToast());
        // Status and reason are checked together as one string.
        assertEquals("2 演练触发", server.byId("alarms", "2").getString("alarmConfirmStatus") + " "
                + server.byId("alarms", "2").getString("ignoreCause"));
        // Alarm 1 is unchanged: tapping respond only opened the picker.
        assertEquals("0", server.byId("alarms", "1").getString("alarmConfirmStatus"));
    }

    @Test
    public void alarmsComingAfterAnEmptyListHideTheNoDataViewAndIgnoringReloadsTheFirstPage() throws Exception {
        // Both seeded alarms are marked as responded, so the list starts empty and shows the
        // no-data view.
        server.byId("alarms", "1").put("alarmConfirmStatus", "1");
        server.byId("alarms", "2").put("alarmConfirmStatus", "1");
        BaoJingListActivity screen = open();
        View noData = screen.findViewById(R.id.ll_no_data);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        for (int i = 0; i < 21; i++)
            server.add("alarms", new JSONObject().put("alarmName", "烟感报警" + i).put("alarmLastOccureTime", "2025-01-01 10:00:00").put("alarmConfirmStatus", "0"));
        ListView list = screen.findViewById(R.id.listView);
        View refresh = screen.findViewById(R.id.refreshLayout);
        // The pull loads the first 20 of the 21 new alarms and hides the no-data view.
        pull(refresh, 200);
        waitFor(() -> list.getAdapter().getCount() == 20);
        assertEquals(View.GONE, noData.getVisibility());
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        // Loading more brings in the 21st alarm.
        pull(refresh, -200);
        waitFor(() -> list.getAdapter().getCount() == 21);

        ignore(list, "烟感报警20", "演练触发"); // the list starts again from its first page
        waitFor(() -> list.getAdapter().getCount() == 20);
        // None of the 20 rows on the reloaded first page shows the ignored alarm.
        for (int i = 0; i < 20; i++)
            assertFalse(hasText(rowView(list, i), "烟感报警20"));
    }

    @Test
    public void theAlarmListOpenedByItsIntentHidesTheNoDataViewOnceAlarmsCome() throws Exception {
        server.byId("alarms", "1").put("alarmConfirmStatus", "1");
        server.byId("alarms", "2").put("alarmConfirmStatus", "1");
        Intent open = new Intent(login("admin", "123456"), AnFangBaoJingActivity.class);
        AnFangBaoJingActivity screen = Robolectric.buildActivity(AnFangBaoJingActivity.class, open).setup().get();
        View noData = screen.findViewById(R.id.ll_no_data);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        // Alarm 2 is made unhandled again, so the pull below lists it and hides the no-data view.
        server.byId("alarms", "2").put("alarmConfirmStatus", "0");
        ListView list = screen.findViewById(R.id.listView);
        pull(list, 200);
        row(list, "消防栓水压不足");
        assertEquals(View.GONE, noData.getVisibility());

        ignore(list, "消防栓水压不足", ""); // refused without a reason: the list stays as it was
        waitFor(() -> "请填写忽略原因".equals(latestToast()));
        // A refused ignore leaves the no-data view hidden.
        assertEquals(View.GONE, noData.getVisibility());
    }
}
