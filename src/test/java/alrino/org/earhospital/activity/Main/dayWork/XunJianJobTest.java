/*
 * Covers the inspection flow from the main page's task counter, through the task list and a task's
 * points, to the check screen reached by scanning a point's code. Tests seed or change backend
 * records before logging in as admin. They then build each screen from the intent the previous one
 * started and hand results back with returnResult. Outcomes checked include threshold colouring,
 * required values, the four-photo limit, repair order creation, the offline queue and cache, an
 * exception record's values and photo, and a reload with no tasks left. The last test only checks
 * that the scanner screen echoes a scanned code.
 */
package alrino.org.earhospital.activity.Main.dayWork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivity;
import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.parentView.PullToRefreshListView;
import alrino.org.earhospital.util.ACache;
import alrino.org.earhospital.util.UpDataUtil;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import server.Backend;

public class XunJianJobTest extends JobTestBase {

    /** Main page → task list → the points of admin's task row (0: today's, 3 points; 1: yesterday's, 2 points). */
    private XunJianChirdWorkAC openTask(MainPageActivity main, int row, int points) {
        tap(main.findViewById(R.id.ll_xunjian_work));
        XunJianWorkVC tasks = Robolectric.buildActivity(XunJianWorkVC.class, nextStarted(main)).setup().get();
        ListView taskList = ((PullToRefreshListView) tasks.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> taskList.getAdapter().getCount() == 2);
        tapRow(taskList, row);
        XunJianChirdWorkAC chird = Robolectric.buildActivity(XunJianChirdWorkAC.class, nextStarted(tasks)).setup().get();
        waitFor(() -> ((ListView) chird.findViewById(R.id.listView)).getAdapter().getCount() == points);
        return chird;
    }

    /** Taps the first point and scans its code (配电柜 101): its check screen. */
    private static Intent scanFirstPoint(XunJianChirdWorkAC points) {
        tapRow(points.findViewById(R.id.listView), 0);
        scan(points, "101");
        // The check screen is started only after a matching scan, so its intent is taken last.
        return nextStarted(points);
    }

    private static String rowText(ListView list, int row, int id) {
        // Builds a fresh row view through the adapter instead of reading an on-screen child, so
        // rows that are not laid out can be read too.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Types value into check item row of the detail screen. */
    private static void typeItem(XunJianDetileActivity detail, int row, String value) {
        ListView items = detail.findViewById(R.id.ls_content);
        ((EditText) items.getAdapter().getView(row, null, items).findViewById(R.id.et_value)).setText(value);
    }

    @Test
    public void aPointIsCheckedWithAPhotoAndAnOutOfRangeValueRaisesARepairOrder() throws Exception {
        // the task's other two points were checked already
        for (String[] p : new String[][]{{"12", "102"}, {"13", "103"}})
            server.add("taskLogs", Backend.obj("task_id", "1", "point_id", p[0], "equipment_id", p[1], "log_time", Backend.now(),
                    "userName", "张伟", "results", new org.json.JSONArray(), "exceptionStr", ""));
        // Logging in after seeding lets the main page count one unfinished task. It reads 1 until
        // this point is checked, then 0.
        MainPageActivity main = login("admin", "123456");
        TextView count = main.findViewById(R.id.xunjian_num);
        waitFor(() -> "1".equals(count.getText().toString()));
        XunJianChirdWorkAC points = openTask(main, 0, 3);
        ListView pointList = points.findViewById(R.id.listView);
        Intent started = scanFirstPoint(points);
        XunJianDetileActivity detail = Robolectric.buildActivity(XunJianDetileActivity.class, started).setup().get();
        TextView typeName = detail.findViewById(R.id.tv_shebei_type);
        waitFor(() -> "配电柜".equals(typeName.getText().toString()));
        // 50 lies above the [0,45] range of 柜内温度, which makes that item an exception and leads to
        // the repair order prompt after saving.
        typeItem(detail, 1, "50"); // 柜内温度 [0,45]
        typeItem(detail, 2, "380");
        type(detail, R.id.et_yijian, "柜内温度偏高");
        RecyclerView photos = detail.findViewById(R.id.menuRecyclerView);
        // Tile 0 is the add tile; one photo moves the counter to 1/4.
        pickPhoto(detail, photos.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("1/4", ((TextView) detail.findViewById(R.id.num_image)).getText().toString());

        tap(detail.findViewById(R.id.btn_smt));
        waitFor(() -> "保存成功！".equals(latestToast()));
        // After saving, a dialog asks about a repair order; its ok button creates one, and the
        // screen then finishes.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        tap(ask.findViewById(R.id.ok));
        waitFor(detail::isFinishing);
        assertEquals("已生成报修单，请及时处理！", latestToast());

        // Point 11 is the task's first point, the one scanned as 101; the other two were seeded
        // above.
        List<JSONObject> logs = server.where("taskLogs", "point_id", "11");
        assertEquals("柜内温度", logs.get(0).getString("exceptionStr"));
        // Both the log's photo and the repair order's photo must be in the backend's file store.
        String img = logs.get(0).getString("imgs");
        assertTrue(server.files.containsKey(img));
        JSONObject order = server.where("repairs", "equipment_id", "101").get(0);
        // The order's content carries the item name with the out-of-range value.
        assertTrue(order.getString("content").contains("柜内温度：50"));
        assertTrue(server.files.containsKey(order.getString("img_url")));

        // Back on the points list, the first row is expected to show the exception item once it
        // reloads.
        returnResult(detail, points, started);
        waitFor(() -> rowText(pointList, 0, R.id.tv_error).contains("柜内温度"));
        // The main page's first fragment is resumed by hand to refresh the counter, which drops to
        // 0 now that all three points hold a log.
        main.getSupportFragmentManager().findFragmentByTag("page0").onResume(); // back on the main page
        waitFor(() -> "0".equals(count.getText().toString()));
    }

    @Test
    public void aWrongCodeABlankValueAndAFifthPhotoAreRefusedAndAPhotoCanBeDropped() throws Exception {
        XunJianChirdWorkAC points = openTask(login("admin", "123456"), 0, 3);
        tapRow(points.findViewById(R.id.listView), 0);
        // 102 belongs to another point's equipment, so the scan is refused and the points screen
        // stays open.
        assertFalse(scan(points, "102").isFinishing()); // the code of 空调机组
        assertEquals("您的扫码有误，请扫码正确的二维码", latestToast());
        XunJianDetileActivity detail = Robolectric.buildActivity(XunJianDetileActivity.class, scanFirstPoint(points)).setup().get();
        waitFor(() -> ((ListView) detail.findViewById(R.id.ls_content)).getAdapter().getCount() == 3);
        typeItem(detail, 1, "30");
        // Only item 1 is filled, so submitting is refused as incomplete.
        tap(detail.findViewById(R.id.btn_smt));
        assertEquals("请输入完整信息后提交", latestToast());
        RecyclerView photos = detail.findViewById(R.id.menuRecyclerView);
        ImageView add = photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_tv);
        // Before any photo is picked, tile 0 shows the add image.
        assertEquals(R.drawable.x_add_image, shadowOf(add.getDrawable()).getCreatedFromResId()); // the add tile shows
        for (int i = 0; i < 4; i++) pickPhoto(detail, photos.findViewHolderForAdapterPosition(i).itemView);
        // With four photos, tapping tile 4 gives the limit toast instead of adding a fifth.
        tap(photos.findViewHolderForAdapterPosition(4).itemView);
        assertEquals("最多上传4张图片", latestToast());
        assertEquals("4/4", ((TextView) detail.findViewById(R.id.num_image)).getText().toString());
        tap(photos.findViewHolderForAdapterPosition(0).itemView); // the viewer, whose 删除 drops the photo
        Intent shown = nextStarted(detail);
        PictureDisplayActivity viewer = Robolectric.buildActivity(PictureDisplayActivity.class, shown).setup().get();
        tap(viewer.findViewById(R.id.btn_delete));
        // The viewer's delete comes back as a result that removes the photo: 4/4 becomes 3/4.
        returnResult(viewer, detail, shown);
        assertEquals("3/4", ((TextView) detail.findViewById(R.id.num_image)).getText().toString());
        // Every submit in this test was refused, so point 11 has no log.
        assertTrue(server.where("taskLogs", "point_id", "11").isEmpty());
    }

    @Test
    public void offlineTheDownloadedTaskIsCheckedAndTheResultQueued() throws Exception {
        MainPageActivity main = login("admin", "123456");
        tap(main.findViewById(R.id.main_tab_set));
        // The settings tab's switch and download button fetch the task data before the home tab is
        // used again.
        tap(main.findViewById(R.id.switch1));
        tap(main.findViewById(R.id.btn_down_load));
        waitFor(() -> "数据下载完成".equals(latestToast()));
        tap(main.findViewById(R.id.main_tab_home));
        XunJianChirdWorkAC points = openTask(main, 0, 3);
        Intent started = scanFirstPoint(points);
        XunJianDetileActivity detail = Robolectric.buildActivity(XunJianDetileActivity.class, started).setup().get();
        assertEquals("配电柜", ((TextView) detail.findViewById(R.id.tv_shebei_type)).getText().toString());
        typeItem(detail, 1, "30");
        typeItem(detail, 2, "400");
        tap(detail.findViewById(R.id.btn_smt));
        // Submit answers with the no-network toast, and the result is kept locally rather than
        // sent.
        assertEquals("暂无网络，已保存至本地，请及时上传数据", latestToast());
        returnResult(detail, points, started);

        // The queued upload holds the save endpoint and a title naming the equipment type; the
        // backend still has no log for point 11.
        JSONObject queued = UpDataUtil.getJSON().getJSONObject(0);
        assertEquals(server.url() + "tblTask/saveEquipmentThreshol", queued.getString("url"));
        assertEquals("巡检任务:配电柜", queued.getString("title"));
        assertTrue(server.where("taskLogs", "point_id", "11").isEmpty());
        // The cached task is marked state 1, and its first point gets a log_time, which makes that
        // row show its time.
        JSONObject task = ACache.get(points).getAsJSONArray("xunjianlixian").getJSONObject(0);
        assertEquals(1, task.getInt("state"));
        assertFalse(task.getJSONArray("taskDetail").getJSONObject(0).getString("log_time").isEmpty());
        ListView pointList = points.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, pointList.getAdapter().getView(0, null, pointList).findViewById(R.id.time).getVisibility());
    }

    @Test
    public void anExceptionRecordShowsItsValuesAndLoadsItsPhoto() {
        XunJianChirdWorkAC points = openTask(login("admin", "123456"), 1, 2); // yesterday's task, 住院楼配电柜 abnormal
        tapRow(points.findViewById(R.id.listView), 0);
        // No scan is needed here: tapping the abnormal, already checked point starts its exception
        // record directly.
        XunJianException_activity record = Robolectric.buildActivity(XunJianException_activity.class, nextStarted(points)).setup().get();
        EditText name = record.findViewById(R.id.et_name);
        // The record loads asynchronously; the inspector's name appearing marks it as filled in.
        waitFor(() -> "张伟".equals(name.getText().toString()));
        assertEquals("配电柜", ((TextView) record.findViewById(R.id.tv_shebei_type)).getText().toString());
        assertEquals("柜内温度偏高，已通知维修", ((TextView) record.findViewById(R.id.et_yijian)).getText().toString());
        ListView details = record.findViewById(R.id.ls_content);
        assertEquals("柜内温度", rowText(details, 0, R.id.tv_title));
        assertEquals("52", rowText(details, 0, R.id.tv_type));
        assertEquals("1/4", ((TextView) record.findViewById(R.id.num_image)).getText().toString());
        // Marks the window visible so the image views start loading. The test then waits for the
        // photo to reach Fresco's bitmap memory cache.
        record.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        Uri photo = Uri.parse(server.url() + "upload/xunjian_5001.png");
        waitFor(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(photo));
    }

    @Test
    public void anOpenLowerBoundStillHasItsMaximumAndAClearedValueIsNotSent() throws Exception {
        XunJianChirdWorkAC points = openTask(login("admin", "123456"), 1, 2); // yesterday's task, 住院楼1号电梯 not checked
        tapRow(points.findViewById(R.id.listView), 1);
        // 107 matches the second point's equipment.
        scan(points, "107");
        XunJianDetileActivity detail = Robolectric.buildActivity(XunJianDetileActivity.class, nextStarted(points)).setup().get();
        ListView items = detail.findViewById(R.id.ls_content);
        waitFor(() -> items.getAdapter().getCount() == 2); // 平层误差 [-∞,10]
        // Typing 5 and then clearing it leaves the item empty, which counts as missing, so submit
        // is refused.
        typeItem(detail, 1, "5");
        typeItem(detail, 1, "");
        tap(detail.findViewById(R.id.btn_smt));
        assertEquals("请输入完整信息后提交", latestToast());
        typeItem(detail, 1, "-3");
        // -3 lies inside [-∞,10] and keeps the grey colour; 12 lies above 10 and turns red.
        assertEquals(0xff666666, valueColor(items, 1));
        typeItem(detail, 1, "12");
        assertEquals(0xffb61e1d, valueColor(items, 1));

        tap(detail.findViewById(R.id.btn_smt));
        waitFor(() -> "保存成功！".equals(latestToast()));
        // 12 is saved as an exception for 平层误差, and the repair order dialog is shown.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // asks for a repair order
        assertEquals("平层误差", server.where("taskLogs", "point_id", "22").get(0).getString("exceptionStr"));
    }

    @Test
    public void anOpenUpperBoundHasOnlyItsMinimum() throws Exception {
        // Threshold 1 of equipment type 5 is changed to [0,+∞] before login, so the check screen
        // reads the changed range.
        server.byId("equipmentTypes", "5").getJSONArray("threshold").getJSONObject(1).put("default_value", "[0,+∞]");
        XunJianChirdWorkAC points = openTask(login("admin", "123456"), 1, 2);
        tapRow(points.findViewById(R.id.listView), 1);
        scan(points, "107");
        XunJianDetileActivity detail = Robolectric.buildActivity(XunJianDetileActivity.class, nextStarted(points)).setup().get();
        ListView items = detail.findViewById(R.id.ls_content);
        waitFor(() -> items.getAdapter().getCount() == 2);
        typeItem(detail, 1, "-3");
        // -3 lies below 0 and turns red; 12000 meets no upper limit and stays grey.
        assertEquals(0xffb61e1d, valueColor(items, 1));
        typeItem(detail, 1, "12000");
        assertEquals(0xff666666, valueColor(items, 1));
        tap(detail.findViewById(R.id.btn_smt));
        waitFor(() -> "保存成功！".equals(latestToast()));
    }

    private static int valueColor(ListView items, int row) {
        // Reads the text colour the adapter gives a freshly built row's value field.
        return ((EditText) items.getAdapter().getView(row, null, items).findViewById(R.id.et_value)).getCurrentTextColor();
    }

    @Test
    public void aReloadWithNoTasksLeftEmptiesTheList() throws Exception {
        MainPageActivity main = login("admin", "123456");
        tap(main.findViewById(R.id.ll_xunjian_work));
        ActivityController<XunJianWorkVC> tasks = Robolectric.buildActivity(XunJianWorkVC.class, nextStarted(main)).setup();
        ListView taskList = ((PullToRefreshListView) tasks.get().findViewById(R.id.listView)).getRefreshableView();
        // Both tasks are listed before they are handed to user 2.
        waitFor(() -> taskList.getCount() == 2);
        for (String id : new String[]{"1", "2"}) server.byId("tasks", id).put("execute_user_id", "2"); // handed to 李明
        // Pausing and resuming makes the list load again; with no tasks left for admin, it empties
        // and the no-data view shows.
        tasks.pause().resume();
        waitFor(() -> taskList.getCount() == 0);
        assertEquals(View.VISIBLE, tasks.get().findViewById(R.id.ll_no_data).getVisibility());
    }

    @Test
    public void theQrTestScreenShowsWhatTheScannerReturns() {
        XunJianEWMActivty ewm = Robolectric.buildActivity(XunJianEWMActivty.class,
                new Intent(RuntimeEnvironment.getApplication(), XunJianEWMActivty.class)).setup().get();
        TextView result = ewm.findViewById(R.id.result);
        ViewGroup page = (ViewGroup) ((ViewGroup) ewm.findViewById(android.R.id.content)).getChildAt(0);
        // The first child of the layout root is tapped before the scan, and the result view then
        // shows the code after its prefix.
        tap(page.getChildAt(0));
        scan(ewm, "XF-001");
        assertEquals("扫描结果为：XF-001", result.getText().toString());
    }
}
