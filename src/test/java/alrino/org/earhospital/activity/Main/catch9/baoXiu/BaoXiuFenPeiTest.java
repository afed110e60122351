/*
 * Drives the repair-assignment screens, logged in as admin, against the test backend in `server`.
 * The `open` helper and the `assign` helper chain one flow: a row click on the list screen starts
 * an intent, that intent builds `BaoXiuDetailActivity`, and the detail screen's choices end with
 * it finishing. After each step the tests read the stored `repairs` record to see what the screens
 * sent. A result code is then fed back to the list so it reloads, and the tests look at the other
 * tabs. Those tabs share `overListView` for the assigned and the ignored reports.
 */
package alrino.org.earhospital.activity.Main.catch9.baoXiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.youth.banner.Banner;

public class BaoXiuFenPeiTest extends JobTestBase {

    /**
     * Casts the view, so the id must name a `TextView`; returns its current text as a `String`.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps row i of the list and opens the detail screen it starts. */
    private static BaoXiuDetailActivity open(BaoXiuFenPeiActivity a, ListView list, int i) {
        // A fresh row view is built from the adapter for the click, and the same index is passed
        // as both position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // The intent the list screen started is replayed to build the detail screen, which ties
        // the detail to the tapped row.
        BaoXiuDetailActivity d = Robolectric.buildActivity(BaoXiuDetailActivity.class, nextStarted(a)).setup().get();
        // The detail fields fill in after a reply from the backend, so callers get the screen only
        // once the report number is shown.
        waitFor(() -> !text(d, R.id.tv_no).isEmpty());
        return d;
    }

    /** Picks the second repair type (电气), presses 分配 and picks who in the team picker. */
    @SuppressWarnings("unchecked")
    private static void assign(BaoXiuDetailActivity d, String who) {
        RecyclerView types = d.findViewById(R.id.recycleView);
        // The holder is created and bound at position 1 by hand, so tapping its item view runs the
        // adapter's click handling for that position.
        RecyclerView.ViewHolder cell = types.getAdapter().createViewHolder(types, 0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) types.getAdapter()).bindViewHolder(cell, 1);
        tap(cell.itemView);
        tap(d.findViewById(R.id.btn_fenpei));
        pickTeam(who);
        // The detail screen finishes only after a successful assignment, so the backend record is
        // final once this returns.
        waitFor(d::isFinishing);
    }

    @Test
    public void anUnassignedReportIsAssignedToARepairer() throws Exception {
        login("admin", "123456");
        // menu 160 shows only while a debugger is attached: the screen is started by its intent
        BaoXiuFenPeiActivity a = Robolectric.buildActivity(BaoXiuFenPeiActivity.class, new Intent()).setup().get();
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2); // reports 5 and 6 of data.json, newest first
        BaoXiuDetailActivity d = open(a, list, 1);
        assertEquals("BX00000006", text(d, R.id.tv_no));
        Banner banner = d.findViewById(R.id.banner);
        waitFor(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null); // the report's photo, loaded by Glide

        // No repair type has been picked yet, so the press is refused with a toast and the screen
        // stays open.
        tap(d.findViewById(R.id.btn_fenpei));
        assertEquals("请选择维修类型", latestToast());
        assign(d, "王强");
        assertEquals("分配成功", latestToast());
        // Assigning report 6 to 王强 with the type at position 1 stores check_state 9,
        // execute_user_id "3" and statis_type "2".
        JSONObject order = server.byId("repairs", "6");
        assertEquals(9, order.getInt("check_state")); // 已分配: now 王强's repair order
        assertEquals("3", order.getString("execute_user_id"));
        assertEquals("2", order.getString("statis_type"));

        shadowOf(a).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), null); // 288: the list reloads
        // Report 6 has left the unassigned list, so the count drops from 2 to 1.
        waitFor(() -> list.getAdapter().getCount() == 1);
        tap(a.findViewById(R.id.tv_over_fenpei));
        ListView over = a.findViewById(R.id.overListView);
        // The assigned tab holds five reports, report 6 among them.
        waitFor(() -> over.getAdapter().getCount() == 5);
        BaoXiuDetailActivity done = open(a, over, 0); // newest first: report 6
        assertEquals("王强", text(done, R.id.tv_weixiuren));
        assertEquals("电气", text(done, R.id.tv_weixiu_type));
        assertEquals("维修班", text(done, R.id.tv_weixiu_bumen));
    }

    @Test
    public void aReportIsIgnoredOnlyWithAReason() throws Exception {
        login("admin", "123456");
        BaoXiuFenPeiActivity a = Robolectric.buildActivity(BaoXiuFenPeiActivity.class, new Intent()).setup().get();
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        BaoXiuDetailActivity d = open(a, list, 0); // report 5
        tap(d.findViewById(R.id.btn_huluo));
        // The ignore button opens a reason dialog, and that dialog is the latest one shown.
        Dialog reason = ShadowDialog.getLatestDialog();
        // With the reason field empty, OK is refused with a toast and the dialog stays open.
        tap(reason.findViewById(R.id.btn_ok));
        assertEquals("请输入忽略原因", latestToast());
        assertTrue(reason.isShowing());
        ((TextView) reason.findViewById(R.id.et_dialog_content)).setText("已由外包单位处理");
        tap(reason.findViewById(R.id.btn_ok));
        // With a reason typed, OK saves it and the detail screen closes.
        waitFor(d::isFinishing);
        assertEquals(5, server.byId("repairs", "5").getInt("check_state")); // 已忽略

        // The ignored tab reuses `overListView`, and report 5 is its only row.
        tap(a.findViewById(R.id.tv_hulve));
        ListView ignored = a.findViewById(R.id.overListView);
        waitFor(() -> ignored.getAdapter().getCount() == 1);
        BaoXiuDetailActivity seen = open(a, ignored, 0);
        // Opened from the ignored tab, the detail shows the ignore title and the saved reason, and
        // hides the ignore button.
        assertEquals("忽略详情", text(seen, R.id.titleText));
        assertEquals("已由外包单位处理", text(seen, R.id.tv_hulve));
        assertEquals(View.GONE, seen.findViewById(R.id.btn_huluo).getVisibility());
    }

    @Test
    public void aReportAssignedToATeamGoesToItsMember() throws Exception {
        login("admin", "123456");
        BaoXiuFenPeiActivity a = Robolectric.buildActivity(BaoXiuFenPeiActivity.class, new Intent()).setup().get();
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assign(open(a, list, 0), "维修班"); // report 5 to the team: BanZuDialog hands its id on as userid
        // The team's id ends up in execute_user_id, here "3".
        assertEquals("3", server.byId("repairs", "5").getString("execute_user_id"));
    }

    @Test
    public void aLateReplyOfTheTabLeftDoesNotShowOverTheTabChosen() throws Exception {
        login("admin", "123456");
        BaoXiuFenPeiActivity a = Robolectric.buildActivity(BaoXiuFenPeiActivity.class, new Intent()).setup().get();
        ListView list = a.findViewById(R.id.listView);
        ListView over = a.findViewById(R.id.overListView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // This click starts the request for the assigned list; the tap on the next line switches
        // back before that reply is handled.
        a.findViewById(R.id.tv_over_fenpei).performClick();
        tap(a.findViewById(R.id.tv_no_fenpei)); // back to the first tab before the assigned list arrives
        // 100 rounds of idling the main looper, with 20 ms sleeps, give both replies about two
        // seconds to arrive.
        for (int i = 0; i < 100; i++) { // both replies are handled
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The first tab stays shown, and the late reply for the assigned tab fills nothing into
        // `overListView`.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, over.getVisibility());
        assertEquals(0, over.getAdapter().getCount());
    }
}
