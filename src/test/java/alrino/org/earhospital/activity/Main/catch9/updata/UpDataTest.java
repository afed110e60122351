/*
 * Tests of the offline upload queue and the screens that send it. queue builds an UpData record
 * the way the screens do and stores it with UpDataUtil.setJSON. The tests then open UpDataActivity
 * and check several cases: a batch send, a single send, a refused record, the warranty-bill
 * question and the error-log upload. All tests share the queue persisted by UpDataUtil and the
 * fake backend (server), which they read through list and byId. The state values the tests observe
 * are "0" for waiting, "1" after a successful send and "3" after a refusal.
 */
package alrino.org.earhospital.activity.Main.catch9.updata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.SendUtil;
import alrino.org.earhospital.util.UpData;
import alrino.org.earhospital.util.UpDataUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import server.Backend;

public class UpDataTest extends JobTestBase {

    /** Queues a record the way the screens do offline (UpDataUtil.setJSON, data through SendUtil.send). */
    private static void queue(String path, String data, boolean error, String... files) {
        UpData u = new UpData();
        // The URL is the app's request base plus the endpoint path, in the same form the screens
        // use, so the upload reaches the fake backend.
        u.setUrl(new Common().getRequstUrl() + path);
        // The data is wrapped by SendUtil.send, as the screens do before they queue a record.
        u.setParames(SendUtil.send(data));
        // "0" marks the record as waiting to be sent.
        u.setState("0");
        u.setTitle("巡检任务:配电柜");
        u.setUpdataTime("" + System.currentTimeMillis());
        // error true marks an abnormal inspection, and only such a record leads to the
        // warranty-bill question in the first and third tests.
        u.setError(error);
        // Local paths to upload with the record; when no files are passed, the list is empty.
        u.setFiles(Arrays.asList(files));
        UpDataUtil.setJSON(u);
    }

    private static AlertDialog dialogWith(int id) {
        // The dialog is matched by one of its child ids, because different dialogs become the
        // latest in turn. Waiting until that view exists makes sure the test taps the dialog it
        // means.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(id) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void allRecordsAreSentWithTheirPhotosAndAFlaggedOneRaisesAWarrantyBill() throws Exception {
        MainPageActivity main = login("admin", "123456");
        File photo = new File(main.getCacheDir(), "xj.png");
        // Copies a fixture photo into the cache folder, so that the queued record points at a real
        // file the upload can read.
        Files.copy(Paths.get("stubs/server/photos/pd001_1.png"), photo.toPath());
        // an abnormal inspection (XunJianDetileActivity) and an unfinished repair (WiteWorkVC), queued offline
        queue("tblTask/saveEquipmentThreshol", new JSONObject().put("taskId", "1").put("routeId", "1").put("equipmentId", "101")
                .put("remarks", "柜内温度过高").put("logTime", Backend.now())
                .put("threshols", "[{\"target_name\":\"柜内温度\",\"target_result\":\"60\"}]").toString(), true, photo.getPath());
        queue("tblTask/repairTaskNotComplete", "{\"id\":\"2\",\"unfinishedCause\":\"缺少配件\"}", false);
        UpDataActivity a = Robolectric.buildActivity(UpDataActivity.class, openMenu(main, "数据上传")).setup().get();
        // Both queued records are listed before anything is sent.
        assertEquals(2, ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());

        tap(a.findViewById(R.id.btn_smt));
        // The dialog with a cancel button is the warranty-bill question, and ok raises a bill for
        // the flagged record.
        tap(dialogWith(R.id.cancel).findViewById(R.id.ok)); // raise the warranty bill
        DonutProgress ring = a.findViewById(R.id.progress);
        // With two records, the ring reaches 100 once both have gone through; in the fourth test,
        // where one of two is refused, it stops at 50.
        waitFor(() -> ring.getProgress() == 100);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_data).getVisibility());
        assertFalse(a.findViewById(R.id.btn_smt).isClickable()); // the queue is empty: a tap does not send
        JSONArray logs = server.list("taskLogs");
        JSONObject log = logs.getJSONObject(logs.length() - 1);
        assertEquals("101", log.getString("equipment_id"));
        // The log's imgs value must name a file the server received, which shows the photo was
        // uploaded with the record.
        assertTrue(server.files.containsKey(log.getString("imgs")));
        JSONArray repairs = server.list("repairs");
        JSONObject bill = repairs.getJSONObject(repairs.length() - 1);
        // The bill text joins each target name and result, then the remarks: 柜内温度 and 60 give
        // "柜内温度：60", followed by "；柜内温度过高".
        assertEquals("巡检异常：柜内温度：60；柜内温度过高", bill.getString("content"));
        // The new bill gets check_state 8, while repair 2, reported unfinished, moves to 6.
        assertEquals(8, bill.getInt("check_state"));
        assertEquals(6, server.byId("repairs", "2").getInt("check_state"));

        tap(a.findViewById(R.id.space2));
        OverUpDataActivity over = Robolectric.buildActivity(OverUpDataActivity.class, nextStarted(a)).setup().get();
        // Sent records stay in the history screen, and both fall under group 0.
        assertEquals(2, ((ExpandableListView) over.findViewById(R.id.over_list_view)).getExpandableListAdapter().getChildrenCount(0));
        tap(over.findViewById(R.id.tv_clear));
        // The msg2 dialog confirms the clear, after which the persisted queue is empty.
        tap(dialogWith(R.id.msg2).findViewById(R.id.ok));
        assertEquals(0, UpDataUtil.getJSON().length());
        assertEquals(View.VISIBLE, over.findViewById(R.id.ll_no_data).getVisibility());
    }

    @Test
    public void oneRecordIsSentOnItsOwnAndARefusalMarksItFailed() throws Exception {
        // The record is queued before login and names an order this user does not hold, so the
        // server refuses it.
        queue("tblTask/repairTaskNotComplete", "{\"id\":\"4\",\"unfinishedCause\":\"缺少配件\"}", false); // order 4 is 王强's
        MainPageActivity main = login("admin", "123456");
        tap(main.findViewById(R.id.main_tab_my));
        // Logging out while a record waits brings up the upload question, and ok opens
        // UpDataActivity from the main page.
        tap(main.findViewById(R.id.btn_login_out)); // a record still waits: upload first?
        tap(dialogWith(R.id.btn_out_login).findViewById(R.id.ok));
        UpDataActivity a = Robolectric.buildActivity(UpDataActivity.class, nextStarted(main)).setup().get();
        ListView list = a.findViewById(R.id.listView);

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = cm.getActiveNetworkInfo();
        // With no active network, a row click is refused at once with a toast; the saved network
        // info is restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        list.performItemClick(null, 0, 0);
        assertEquals("请链接网络后重试！", latestToast());
        shadowOf(cm).setActiveNetworkInfo(on);

        list.performItemClick(null, 0, 0);
        waitFor(() -> "该维修单未分配给您".equals(latestToast()));
        // A refused record is kept with state "3", and its row shows the re-upload button.
        assertEquals("3", UpDataUtil.getJSON().getJSONObject(0).getString("state"));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.btn_re_up_data).getVisibility());
        // The server's order 4 stays at check_state 2.
        assertEquals(2, server.byId("repairs", "4").getInt("check_state"));
    }

    @Test
    public void backOnTheWarrantyBillQuestionRaisesNoneAndTheQueueGoesOn() throws Exception {
        queue("tblTask/saveEquipmentThreshol", new JSONObject().put("taskId", "1").put("routeId", "1").put("equipmentId", "101")
                .put("remarks", "柜内温度过高").put("threshols", "[{\"target_name\":\"柜内温度\",\"target_result\":\"60\"}]").toString(), true);
        queue("tblTask/repairTaskNotComplete", "{\"id\":\"2\",\"unfinishedCause\":\"缺少配件\"}", false);
        UpDataActivity a = Robolectric.buildActivity(UpDataActivity.class, openMenu(login("admin", "123456"), "数据上传")).setup().get();
        // The bills are counted before sending, so any bill raised would show as growth in the
        // count.
        int bills = server.list("repairs").length();
        tap(a.findViewById(R.id.btn_smt));
        // Back closes the question without an answer: no bill is raised, but the queue goes on and
        // repair 2 still reaches state 6.
        dialogWith(R.id.cancel).onBackPressed();
        DonutProgress ring = a.findViewById(R.id.progress);
        waitFor(() -> ring.getProgress() == 100);
        assertEquals(bills, server.list("repairs").length());
        assertEquals(6, server.byId("repairs", "2").getInt("check_state"));
    }

    @Test
    public void aSecondTapDuringTheBatchSendsNothingAndAnEarlierFailureStaysShown() throws Exception {
        queue("tblTask/repairTaskNotComplete", "{\"id\":\"4\",\"unfinishedCause\":\"缺少配件\"}", false); // order 4 is 王强's
        queue("tblTask/repairTaskNotComplete", "{\"id\":\"2\",\"unfinishedCause\":\"缺少配件\"}", false);
        UpDataActivity a = Robolectric.buildActivity(UpDataActivity.class, openMenu(login("admin", "123456"), "数据上传")).setup().get();
        // performClick fires without further handling, so the next tap comes while the first batch
        // is still waiting for replies.
        a.findViewById(R.id.btn_smt).performClick();
        tap(a.findViewById(R.id.btn_smt)); // before any reply is handled
        DonutProgress ring = a.findViewById(R.id.progress);
        // One of the two records is refused, so the ring ends at 50.
        waitFor(() -> ring.getProgress() == 50);
        ListView list = a.findViewById(R.id.listView);
        // Only the refused record stays listed; the sent one is still persisted, with state "1".
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.btn_re_up_data).getVisibility());
        assertEquals("3", UpDataUtil.getJSON().getJSONObject(0).getString("state"));
        assertEquals("1", UpDataUtil.getJSON().getJSONObject(1).getString("state"));
        assertEquals(6, server.byId("repairs", "2").getInt("check_state"));
    }

    @Test
    public void anErrorLogGoesToTheSetAddressAndTheServerKeepsIt() throws Exception {
        // Reports an exception under a tag; the report is posted to the configured address and the
        // server keeps it under appLogs.
        ExceptionString.getEceptionStr(new IllegalStateException("boom"), "UpDataActivity");
        waitFor(() -> server.db.has("appLogs"));
        String log = server.list("appLogs").getJSONObject(0).getString("log");
        // The log text is the tag, then CRLF, then the exception's toString.
        assertTrue(log.startsWith("UpDataActivity\r\njava.lang.IllegalStateException: boom"));
    }
}
