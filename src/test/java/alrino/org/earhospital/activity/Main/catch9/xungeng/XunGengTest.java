/*
 * Tests of the security-patrol flow, which runs from the task list to a patrol's points, then a
 * scan of a point, then the sign-in screen. scanEastGate drives this chain and stores the points
 * screen and the sign-in intent in fields that signedOnTheList needs later, so it must run first
 * in a test. When online, signing in writes a task log to the server. When offline, the sign-in is
 * queued with UpDataUtil and marked in the cached patrol list. The last test checks that a reload
 * that finds a patrol hides the empty view.
 */
package alrino.org.earhospital.activity.Main.catch9.xungeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.PullToRefreshListView;
import alrino.org.earhospital.util.ACache;
import alrino.org.earhospital.util.UpDataUtil;

import com.yzq.zxinglibrary.android.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class XunGengTest extends JobTestBase {
    /**
     * The points screen, set by scanEastGate and used by signedOnTheList.
     */
    private XunGengChirdWorkAc points;
    /**
     * The intent that started the sign-in screen, needed to route that screen's result back.
     */
    private Intent signIn;

    /** From the main page: the patrol list, the night patrol's points, a scan of the east gate point. */
    private XunGengDetileActivity scanEastGate(MainPageActivity main) {
        XunGengAC tasks = Robolectric.buildActivity(XunGengAC.class, openMenu(main, "安防巡更")).setup().get();
        // The rows sit in the inner list of the pull-to-refresh wrapper.
        tapRow(((PullToRefreshListView) tasks.findViewById(R.id.listView)).getRefreshableView(), "夜间安防巡更");
        points = Robolectric.buildActivity(XunGengChirdWorkAc.class, nextStarted(tasks)).setup().get();
        tapRow(points.findViewById(R.id.listView), "门诊楼东门巡更点");
        Intent scan = nextStarted(points);
        // The scanner is told which point code to expect.
        assertEquals("105", scan.getStringExtra("toZxingID"));
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The scanner's form is the content's first child; its first child is the code field and
        // its second the confirm button.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("105");
        tap(form.getChildAt(1));
        // Handing the scanner's result to the points screen is what makes it start the sign-in
        // screen.
        shadowOf(points).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        signIn = nextStarted(points);
        XunGengDetileActivity detail = Robolectric.buildActivity(XunGengDetileActivity.class, signIn).setup().get();
        TextView kind = detail.findViewById(R.id.tv_shebei_type);
        // The point details load asynchronously; the type field shows 巡更点 once they arrive.
        waitFor(() -> "巡更点".equals(kind.getText().toString()));
        return detail;
    }

    /** Hands the sign-in screen's result back and checks the point shows as signed and can't be scanned again. */
    private void signedOnTheList(XunGengDetileActivity detail) {
        shadowOf(points).receiveResult(signIn, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        ListView list = points.findViewById(R.id.listView);
        // A visible time view marks the point as signed.
        assertEquals(View.VISIBLE, row(list, "门诊楼东门巡更点").findViewById(R.id.time).getVisibility());
        tapRow(list, "门诊楼东门巡更点");
        // Tapping a signed point starts nothing.
        assertNull(shadowOf(points).getNextStartedActivity());
    }

    @Test
    public void aPatrolPointIsSignedWithARemarkAndPhotos() throws Exception {
        XunGengDetileActivity detail = scanEastGate(login("admin", "123456"));
        type(detail, R.id.et_yijian, "东门已上锁");
        pickPhoto(detail, detail.findViewById(R.id.iv_image_4));
        // After two picks, the counter reads 2 out of a limit of 4.
        pickPhoto(detail, detail.findViewById(R.id.iv_image_4));
        assertEquals("2/4", ((TextView) detail.findViewById(R.id.num_image)).getText().toString());
        tap(detail.findViewById(R.id.btn_smt));
        // Sending online is asynchronous, and the screen finishes once the server has answered.
        waitFor(detail::isFinishing);

        // The server keys the east gate's log by point id 71, not by the scanned code 105.
        JSONObject log = server.where("taskLogs", "point_id", "71").get(0);
        assertEquals("东门已上锁", log.getString("remarks"));
        // imgs is comma-separated, with one entry per photo.
        assertEquals(2, log.getString("imgs").split(",").length);
        signedOnTheList(detail);
    }

    @Test
    public void offlineTheSignInIsQueuedAndMarkedInTheDownloadedData() throws Exception {
        MainPageActivity main = login("admin", "123456");
        // The app is taken offline before the scan, so the submit is queued instead of sent.
        goOffline(main);
        XunGengDetileActivity detail = scanEastGate(main);
        type(detail, R.id.et_yijian, "东门已上锁");
        tap(detail.findViewById(R.id.btn_smt));
        // Offline, the screen finishes right away, without waiting for a reply.
        assertTrue(detail.isFinishing());

        JSONObject queued = UpDataUtil.getJSON().getJSONObject(0);
        // The sign-in is queued against the same save endpoint that inspections use.
        assertEquals(server.url() + "tblTask/saveEquipmentThreshol", queued.getString("url"));
        assertEquals("巡更任务:巡更点", queued.getString("title"));
        assertTrue(server.where("taskLogs", "point_id", "71").isEmpty());
        signedOnTheList(detail);
        // The cached patrol entry gets state 1, so the list shows the point as signed even
        // offline.
        JSONObject cached = ACache.get(points).getAsJSONArray(MyApplication.XUN_GENG_LIST).getJSONObject(0);
        assertEquals(1, cached.getInt("state"));
    }

    @Test
    public void aReloadThatFindsAPatrolHidesTheEarlierEmptyView() throws Exception {
        MainPageActivity main = login("admin", "123456");
        JSONObject night = server.byId("tasks", "7");
        // The patrol is assigned to another user, so the first load finds nothing.
        night.put("execute_user_id", "2"); // no patrol for admin yet
        ActivityController<XunGengAC> c = Robolectric.buildActivity(XunGengAC.class, openMenu(main, "安防巡更")).setup();
        View none = c.get().findViewById(R.id.ll_no_data);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        night.put("execute_user_id", "1");
        // Pause and resume make the screen reload the list.
        c.pause().resume();
        ListView list = ((PullToRefreshListView) c.get().findViewById(R.id.listView)).getRefreshableView();
        rowOf(list, "夜间安防巡更");
        // The same empty view that showed earlier is now gone.
        assertEquals(View.GONE, none.getVisibility());
    }
}
