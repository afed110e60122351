package alrino.org.earhospital.activity.Main.dayWork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.parentView.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import server.Backend;

public class XunJianJobTest extends JobTestBase {

    /** Main page → task list → the task's points (the first row of each list is the first of data.json). */
    private XunJianChirdWorkAC openFirstTask(MainPageActivity main) {
        tap(main.findViewById(R.id.ll_xunjian_work));
        XunJianWorkVC tasks = Robolectric.buildActivity(XunJianWorkVC.class, nextStarted(main)).setup().get();
        ListView taskList = ((PullToRefreshListView) tasks.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> taskList.getAdapter().getCount() == 2);
        tapRow(taskList, 0);
        XunJianChirdWorkAC points = Robolectric.buildActivity(XunJianChirdWorkAC.class, nextStarted(tasks)).setup().get();
        waitFor(() -> ((ListView) points.findViewById(R.id.listView)).getAdapter().getCount() == 3);
        return points;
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
        MainPageActivity main = login("admin", "123456");
        TextView count = main.findViewById(R.id.xunjian_num);
        waitFor(() -> "1".equals(count.getText().toString()));
        XunJianChirdWorkAC points = openFirstTask(main);
        ListView pointList = points.findViewById(R.id.listView);
        tapRow(pointList, 0);
        scan(points, "101");
        Intent started = nextStarted(points);
        XunJianDetileActivity detail = Robolectric.buildActivity(XunJianDetileActivity.class, started).setup().get();
        TextView typeName = detail.findViewById(R.id.tv_shebei_type);
        waitFor(() -> "配电柜".equals(typeName.getText().toString()));
        typeItem(detail, 1, "50"); // 柜内温度 [0,45]
        typeItem(detail, 2, "380");
        type(detail, R.id.et_yijian, "柜内温度偏高");
        RecyclerView photos = detail.findViewById(R.id.menuRecyclerView);
        addPhoto(detail, photos.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("1/4", ((TextView) detail.findViewById(R.id.num_image)).getText().toString());

        tap(detail.findViewById(R.id.btn_smt));
        waitFor(() -> "保存成功！".equals(latestToast()));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        tap(ask.findViewById(R.id.ok));
        waitFor(detail::isFinishing);
        assertEquals("已生成报修单，请及时处理！", latestToast());

        List<JSONObject> logs = server.where("taskLogs", "point_id", "11");
        assertEquals("柜内温度", logs.get(0).getString("exceptionStr"));
        String img = logs.get(0).getString("imgs");
        assertTrue(server.files.containsKey(img));
        JSONObject order = server.where("repairs", "equipment_id", "101").get(0);
        assertTrue(order.getString("content").contains("柜内温度：50"));
        assertTrue(server.files.containsKey(order.getString("img_url")));

        backTo(points, started, detail);
        waitFor(() -> ((TextView) pointList.getAdapter().getView(0, null, pointList).findViewById(R.id.tv_error)).getText().toString().contains("柜内温度"));
        main.getSupportFragmentManager().findFragmentByTag("page0").onResume(); // back on the main page
        waitFor(() -> "0".equals(count.getText().toString()));
    }
}
