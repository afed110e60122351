/*
 * Tests of the inspection-statistics screen, covering its time tab (day, week and year figures
 * with a chart) and its team tab with a team picker. The figures come from the fake backend's
 * tasks and taskLogs. The first test adds logs and then asks for the week again to see them
 * counted. The last two tests cover failures: confirming the picker after its team list failed to
 * load, and a slow reply arriving after the time tab was left.
 */
package alrino.org.earhospital.activity.Main.catch9.xunjianTongji;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.MainPageActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import server.Backend;

public class XunJianTongJiTest extends JobTestBase {

    private static String text(XunJianTongJiActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void weekAndMonthFiguresAreCountedFromTheTasks() throws Exception {
        MainPageActivity main = login("admin", "123456");
        Intent i = openMenu(main, "巡检统计");
        XunJianTongJiActivity a = Robolectric.buildActivity(XunJianTongJiActivity.class, i).setup().get();
        // Figures arrive asynchronously; today's task count is 2.
        waitFor(() -> text(a, R.id.tv_day_number).equals("2")); // tasks 1 and 3 of today in data.json
        assertEquals("0", text(a, R.id.tv_day_wancheng));
        ColumnChartView chart = a.findViewById(R.id.chart);
        // The chart has seven columns, one per day.
        assertEquals(7, chart.getColumnChartData().getColumns().size());

        for (String point : new String[]{"31", "32"}) { // task 3 gets both its points checked
            // Logging both points of task 3 makes that task count as done.
            server.add("taskLogs", Backend.obj("task_id", "3", "point_id", point, "log_time", Backend.now(), "results", new JSONArray()));
        }
        // Tapping the week button asks for the figures again, so the new logs are counted.
        tap(a.findViewById(R.id.btn_weak));
        waitFor(() -> text(a, R.id.tv_day_wancheng).equals("1"));
        // 1 task done out of 2 gives 50%.
        assertEquals("50%", text(a, R.id.tv_day_wanchenglv));

        tap(a.findViewById(R.id.btn_year));
        // The last x label of the year chart is the current month followed by 月.
        String thisMonth = LocalDate.now().getMonthValue() + "月";
        waitFor(() -> {
            List<AxisValue> x = chart.getColumnChartData().getAxisXBottom().getValues();
            return x.size() > 0 && thisMonth.equals(new String(x.get(x.size() - 1).getLabelAsChars()));
        });
    }

    @Test
    public void byTeamShowsThePickedTeamsFigures() {
        login("admin", "123456");
        XunJianTongJiActivity a = Robolectric.buildActivity(XunJianTongJiActivity.class).setup().get();
        // Switches to the team tab, whose title begins 全部完成率 once the all-teams figures load.
        tap(a.findViewById(R.id.tv_banzhu));
        waitFor(() -> text(a, R.id.tv_title).startsWith("全部完成率"));
        tap(a.findViewById(R.id.re_1));
        // Picking a team filters the figures to that team: 1 task, 1 not done, 0%.
        pickTeam("设备科"); // 李明's team: task 3 of today, not done
        waitFor(() -> text(a, R.id.tv_title).equals("设备科完成率0%"));
        assertEquals("1", text(a, R.id.tv_all));
        assertEquals("1", text(a, R.id.tv_weiwancheng));
    }

    @Test
    public void confirmingTheTeamPickerWhoseTeamsDidNotLoadMeansAllTeams() {
        login("admin", "123456");
        XunJianTongJiActivity a = Robolectric.buildActivity(XunJianTongJiActivity.class).setup().get();
        tap(a.findViewById(R.id.tv_banzhu));
        waitFor(() -> text(a, R.id.tv_title).startsWith("全部完成率"));
        // The server is stopped before the picker opens, so loading the team list fails.
        server.stop();
        tap(a.findViewById(R.id.re_1));
        waitFor(() -> "请求网络错误，请重试！".equals(latestToast()));
        // Confirming with no teams loaded selects 全部, and the figures query that follows fails
        // too.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertEquals("全部", text(a, R.id.tv_banzu));
        waitFor(() -> "查询数据失败".equals(latestToast()));
    }

    @Test
    public void leavingTheTimeTabBeforeItsFiguresArriveIsHarmless() throws Exception {
        login("admin", "123456");
        CountDownLatch slow = new CountDownLatch(1);
        // The handler blocks until the latch is released, which holds back the time tab's reply.
        server.on("tblTask/getWeekData", r -> { slow.await(); return Backend.reply(1, "暂无巡检数据", ""); });
        XunJianTongJiActivity a = Robolectric.buildActivity(XunJianTongJiActivity.class).setup().get();
        // The dialog shown while the time tab's request waits.
        Dialog loading = ShadowDialog.getLatestDialog(); // the time tab's
        tap(a.findViewById(R.id.tv_banzhu));
        // The reply is released only after the tab has been switched.
        slow.countDown();
        // The late answer must still close the dialog and leave the team tab loading normally.
        waitFor(() -> !loading.isShowing()); // its answer came after it was gone
        waitFor(() -> text(a, R.id.tv_title).startsWith("全部完成率"));
    }
}
