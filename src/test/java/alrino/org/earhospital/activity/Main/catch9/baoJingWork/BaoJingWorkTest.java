/*
 * Covers alarm tasks: opening a task from the alarm list reached through the home menu, taking an
 * item, and recording its situation, remarks and photos. It also covers the loss-alarm variant
 * with its lost-or-found choice. Online records land in the backend's taskLogs. Offline ones go to
 * the upload queue read through UpDataUtil and mark the item in the cached downloaded data.
 * Results from a detail screen are handed to the item list with receiveResult, so the item's
 * button text can be checked. Other tests check the empty view after a reload, and that a save the
 * server refuses leaves the form open.
 */
package alrino.org.earhospital.activity.Main.catch9.baoJingWork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.PullToRefreshListView;
import alrino.org.earhospital.util.ACache;
import alrino.org.earhospital.util.UpDataUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import server.Backend;

public class BaoJingWorkTest extends JobTestBase {

    /** Opens the alarm task list from the main page and the task with this name from it. */
    private BaoJingWorkChiledActivity task(MainPageActivity main, String name) {
        // openMenu gives the intent the named menu entry started. The task row is then found by
        // its name, not its position.
        BaoJingWorkActivity tasks = Robolectric.buildActivity(BaoJingWorkActivity.class, openMenu(main, "报警任务")).setup().get();
        tapRow(((PullToRefreshListView) tasks.findViewById(R.id.listView)).getRefreshableView(), name);
        // The item screen is built from the intent the task row started.
        return Robolectric.buildActivity(BaoJingWorkChiledActivity.class, nextStarted(tasks)).setup().get();
    }

    @Test
    public void takingAnAlarmItemRecordsTheSituationRemarkAndPhotos() throws Exception {
        BaoJingWorkChiledActivity items = task(login("admin", "123456"), "空调机组温度报警处置");
        ListView list = items.findViewById(R.id.listView);
        // An item is taken through its row's state button. The intent is kept so the result can be
        // delivered back for it.
        tap(row(list, "门诊楼空调机组").findViewById(R.id.iv_state));
        Intent take = nextStarted(items);
        BaoJingWorkDetileActivity detail = Robolectric.buildActivity(BaoJingWorkDetileActivity.class, take).setup().get();
        TextView kind = detail.findViewById(R.id.tv_shebei_type);
        // The equipment type loads after setup, so the test waits for it before submitting.
        waitFor(() -> "空调机组".equals(kind.getText().toString()));
        // Submit checks the situation first and the photos second. Each refusal is only a toast.
        tap(detail.findViewById(R.id.btn_smt));
        assertEquals("请输入现场情况后再提交", latestToast());
        type(detail, R.id.et_xianchang, "出风温度31℃，滤网堵塞");
        tap(detail.findViewById(R.id.btn_smt));
        assertEquals("请选择图片后再提交", latestToast());
        pickPhoto(detail, detail.findViewById(R.id.iv_image_4));
        assertEquals("1/4", ((TextView) detail.findViewById(R.id.num_image)).getText().toString());
        type(detail, R.id.et_yijian, "已清洗滤网");
        tap(detail.findViewById(R.id.btn_smt));
        waitFor(detail::isFinishing);

        // Point 61 is the taken item. Exactly one log must exist, holding the situation, the
        // remarks and an image key present in the uploaded files.
        List<JSONObject> logs = server.where("taskLogs", "point_id", "61");
        assertEquals(1, logs.size());
        assertEquals("出风温度31℃，滤网堵塞", logs.get(0).getString("situation"));
        assertEquals("已清洗滤网", logs.get(0).getString("remarks"));
        assertTrue(server.files.containsKey(logs.get(0).getString("imgs")));
        // The result is delivered by hand for the take intent. The row's button then reads as
        // taken.
        shadowOf(items).receiveResult(take, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("已接单", ((Button) row(list, "门诊楼空调机组").findViewById(R.id.iv_state)).getText().toString());
    }

    @Test
    public void aLossItemIsRecordedAsConfirmedLostOrFound() throws Exception {
        BaoJingWorkChiledActivity items = task(login("admin", "123456"), "医疗废物丢失报警");
        // The item screen's header shows the alarm-task title for this task as well.
        assertEquals("报警任务", ((TextView) items.findViewById(R.id.shebei)).getText().toString());
        tap(row(items.findViewById(R.id.listView), "YF20240001").findViewById(R.id.iv_state));
        YiFeiBaoJingDetialActivity detail = Robolectric.buildActivity(YiFeiBaoJingDetialActivity.class, nextStarted(items)).setup().get();
        assertEquals("医疗废物丢失报警", ((TextView) detail.findViewById(R.id.tv_shebei_type)).getText().toString());
        tap(detail.findViewById(R.id.btn_smt));
        assertEquals("请输入现场情况后再提交", latestToast());
        // Opening the selector shows a list of results inside ll_selector. Tapping one copies its
        // text into tv_type.
        tap(detail.findViewById(R.id.re_show_selector));
        ListView results = detail.findViewById(R.id.ll_selector).findViewById(R.id.listView);
        tapRow(results, "确认丢失");
        assertEquals("确认丢失", ((TextView) detail.findViewById(R.id.tv_type)).getText().toString());
        type(detail, R.id.et_xianchang, "暂存间与转运车均未找到");
        tap(detail.findViewById(R.id.btn_smt));
        waitFor(detail::isFinishing);
        // After the save the detail finishes with result code 233.
        assertEquals(233, shadowOf(detail).getResultCode());
        JSONObject log = server.where("taskLogs", "point_id", "91").get(0);
        // Choosing confirmed lost is stored as alarmMwResult 0, alongside the situation.
        assertEquals("0", log.getString("alarmMwResult"));
        assertEquals("暂存间与转运车均未找到", log.getString("situation"));
    }

    @Test
    public void offlineTheRecordIsQueuedAndTheItemMarkedInTheDownloadedData() throws Exception {
        MainPageActivity main = login("admin", "123456");
        goOffline(main);
        BaoJingWorkChiledActivity items = task(main, "空调机组温度报警处置");
        ListView list = items.findViewById(R.id.listView);
        tap(row(list, "门诊楼空调机组").findViewById(R.id.iv_state));
        Intent take = nextStarted(items);
        BaoJingWorkDetileActivity detail = Robolectric.buildActivity(BaoJingWorkDetileActivity.class, take).setup().get();
        // Offline the type is checked without waiting, so it is there as soon as the screen is set
        // up.
        assertEquals("空调机组", ((TextView) detail.findViewById(R.id.tv_shebei_type)).getText().toString());
        type(detail, R.id.et_xianchang, "滤网堵塞");
        pickPhoto(detail, detail.findViewById(R.id.iv_image_4));
        tap(detail.findViewById(R.id.btn_smt));
        // The screen finishes at once, because the record is queued and not sent.
        assertTrue(detail.isFinishing());

        JSONObject queued = UpDataUtil.getJSON().getJSONObject(0);
        // The queued path is built from the server base. The title is the task prefix plus the
        // item's type, and the one file is the picked photo.
        assertEquals(server.url() + "alarmDetail/saveAlarmDetail", queued.getString("url"));
        assertEquals("巡检任务:空调机组", queued.getString("title"));
        assertEquals(1, queued.getJSONArray("files").length());
        // The server has no log for point 61, so nothing was sent.
        assertTrue(server.where("taskLogs", "point_id", "61").isEmpty());
        shadowOf(items).receiveResult(take, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("已接单", ((Button) row(list, "门诊楼空调机组").findViewById(R.id.iv_state)).getText().toString());
        // The downloaded tasks are cached under baojinglixian. State 2 and a non-empty log_time on
        // the first detail mark the item as handled there too.
        JSONObject cached = ACache.get(items).getAsJSONArray("baojinglixian").getJSONObject(0);
        assertEquals(2, cached.getInt("state"));
        assertFalse(cached.getJSONArray("taskDetail").getJSONObject(0).getString("log_time").isEmpty());
    }

    @Test
    public void theNoDataViewGoesWhenTheListIsLoadedAgainWithTasks() throws Exception {
        MainPageActivity main = login("admin", "123456");
        // Tasks 6 and 9 are given to user 2, which leaves admin with none, so the first load shows
        // the empty view.
        server.byId("tasks", "6").put("execute_user_id", "2");
        server.byId("tasks", "9").put("execute_user_id", "2");
        ActivityController<BaoJingWorkActivity> tasks = Robolectric.buildActivity(BaoJingWorkActivity.class, openMenu(main, "报警任务")).setup();
        View noData = tasks.get().findViewById(R.id.ll_no_data);
        waitFor(() -> noData.getVisibility() == View.VISIBLE); // no task for admin yet
        // Only task 6 goes back to admin before the reload.
        server.byId("tasks", "6").put("execute_user_id", "1");
        tasks.pause().resume(); // back from another screen: the list loads again
        // rowOf is called to look up the task by name, and its return value is not used.
        rowOf(((PullToRefreshListView) tasks.get().findViewById(R.id.listView)).getRefreshableView(), "空调机组温度报警处置");
        assertEquals(View.GONE, noData.getVisibility());
    }

    @Test
    public void aRefusedSaveLeavesTheSubmitButtonUsable() throws Exception {
        BaoJingWorkChiledActivity items = task(login("admin", "123456"), "空调机组温度报警处置");
        tap(row(items.findViewById(R.id.listView), "门诊楼空调机组").findViewById(R.id.iv_state));
        BaoJingWorkDetileActivity detail = Robolectric.buildActivity(BaoJingWorkDetileActivity.class, nextStarted(items)).setup().get();
        type(detail, R.id.et_xianchang, "滤网堵塞");
        pickPhoto(detail, detail.findViewById(R.id.iv_image_4));
        // A log for task 6 and point 61 is added to the server before submit, so the save is
        // refused.
        server.add("taskLogs", Backend.obj("task_id", "6", "point_id", "61", "log_time", Backend.now())); // handled by someone else meanwhile
        tap(detail.findViewById(R.id.btn_smt));
        // After the refusal toast the form stays open and submit is enabled again.
        waitFor(() -> "该报警任务已处理".equals(latestToast()));
        assertFalse(detail.isFinishing());
        assertTrue(detail.findViewById(R.id.btn_smt).isEnabled());
    }

    @Test
    public void offlineALossItemIsQueuedForThePathItsOnlineSaveUses() throws Exception {
        BaoJingWorkChiledActivity items = task(login("admin", "123456"), "医疗废物丢失报警");
        tap(row(items.findViewById(R.id.listView), "YF20240001").findViewById(R.id.iv_state));
        YiFeiBaoJingDetialActivity detail = Robolectric.buildActivity(YiFeiBaoJingDetialActivity.class, nextStarted(items)).setup().get();
        // Offline mode is switched on after the form loaded from the server, so only the submit
        // goes through the queue.
        MyApplication.editor.putBoolean(MyApplication.IS_OPEN_LIXIAN, true).commit(); // offline mode on
        type(detail, R.id.et_xianchang, "暂存间未找到");
        tap(detail.findViewById(R.id.btn_smt));
        assertTrue(detail.isFinishing());
        JSONObject queued = UpDataUtil.getJSON().getJSONObject(0);
        // The loss item is queued for the same path its online save uses, with the alarm's name in
        // the title.
        assertEquals(server.url() + "alarmMw/saveAlarmDetailResult", queued.getString("url"));
        assertEquals("巡检任务:医疗废物丢失报警", queued.getString("title"));
    }
}
