/*
 * Exercises repair orders assigned to the logged-in user: the list and its filters, opening an
 * order from its row, completing it with an analysis and photo, handing it back as not completed,
 * the reporter's photo, a failed submit, and the offline queue. openOrders sets the orders and
 * list fields that openOrder and the assertions use, so it must run first in each test. openOrder
 * writes the intent it started into a one-element array. The test later uses that intent with
 * returnResult to hand the order screen's result back to the list. Server rows are read back
 * through byId to confirm each state change.
 */
package alrino.org.earhospital.activity.Main.WeiXiuWorking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.ziliao.ZiLiaoConfirmActivity;
import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.parentView.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import me.relex.photodraweeview.PhotoDraweeView;

public class WeiXiuWorkingTest extends JobTestBase {
    /**
     * Set by openOrders. It is the list screen whose started intents are followed and to which
     * results are returned.
     */
    private WeiXiuWorkingAC orders;
    /**
     * The inner list of the pull-to-refresh view, used for row lookups and counts.
     */
    private ListView list;

    private void openOrders(MainPageActivity main) {
        tap(main.findViewById(R.id.ll_weixiu_work));
        orders = Robolectric.buildActivity(WeiXiuWorkingAC.class, nextStarted(main)).setup().get();
        list = ((PullToRefreshListView) orders.findViewById(R.id.listView)).getRefreshableView();
    }

    /** Opens the order repairNo from the list, as its row button does. */
    private WiteWorkVC openOrder(String repairNo, Intent[] started) {
        // The row is found by order number, not position, because filters and completions move
        // rows. The tap goes to the row's button.
        tap(rowView(list, rowOf(list, repairNo)).findViewById(R.id.iv_saoyisao));
        // Passed out through the array because the return value is already the order screen.
        started[0] = nextStarted(orders);
        WiteWorkVC vc = Robolectric.buildActivity(WiteWorkVC.class, started[0]).setup().get();
        // The number loads after setup. Waiting for it also confirms the screen opened the order
        // of the tapped row.
        waitFor(() -> ((TextView) vc.findViewById(R.id.et_bianhao)).getText().toString().equals(repairNo));
        return vc;
    }

    /**
     * Fills the dialog's text field and presses OK. It is used for both rejected and accepted
     * answers.
     */
    private static void answer(Dialog d, String text) {
        ((EditText) d.findViewById(R.id.et_dialog_content)).setText(text);
        tap(d.findViewById(R.id.btn_ok));
    }

    @Test
    public void anAssignedOrderIsStartedAndCompletedWithAnalysisAndPhoto() throws Exception {
        MainPageActivity main = login("admin", "123456");
        TextView count = main.findViewById(R.id.weixiu_num);
        // The home badge counts open orders: 2 at the start, 1 after one is completed.
        waitFor(() -> count.getText().toString().equals("2"));
        openOrders(main);
        // Unfiltered, BX00000002 is at row 1. The in-repair filter leaves it alone at row 0.
        assertEquals(1, rowOf(list, "BX00000002"));
        tap(orders.findViewById(R.id.tv_shaixuan));
        tap(orders.findViewById(R.id.weixiuzhong)); // in repair only
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, rowOf(list, "BX00000002"));
        tap(orders.findViewById(R.id.tv_shaixuan));
        tap(orders.findViewById(R.id.yifenpei)); // assigned only
        assertEquals(1, list.getAdapter().getCount());

        Intent[] started = new Intent[1];
        WiteWorkVC vc = openOrder("BX00000001", started);
        // Opening the assigned order moves it to state 1 on the server before any button is
        // pressed.
        assertEquals("1", server.byId("repairs", "1").getString("check_state")); // started on opening
        assertEquals(View.VISIBLE, vc.findViewById(R.id.ll_btns).getVisibility());
        tap(vc.findViewById(R.id.btn_cialiao));
        // The materials button only starts the confirm screen; its class is checked without
        // building it.
        assertEquals(ZiLiaoConfirmActivity.class.getName(), nextStarted(vc).getComponent().getClassName());

        tap(vc.findViewById(R.id.btn_success));
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty analysis is refused with a toast. The same dialog then still takes the photo
        // and the second answer.
        answer(d, "");
        assertEquals("请输入故障分析原因", latestToast());
        pickPhoto(vc, d.findViewById(R.id.iv_image_4));
        // Picking a photo in the dialog makes its first image slot visible.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_image_1).getVisibility());
        answer(d, "水管接头老化，已更换");
        waitFor(vc::isFinishing);
        assertEquals("提交成功，维修已完成", latestToast());
        JSONObject o = server.byId("repairs", "1");
        // The three fields are joined with | so one assertion checks state 2, the analysis and the
        // repair man together.
        assertEquals("2|水管接头老化，已更换|张伟", o.getString("check_state") + "|" + o.getString("fault_analysis") + "|" + o.getString("repair_man"));
        assertTrue(server.files.containsKey(o.getString("repair_img")));

        returnResult(vc, orders, started[0]);
        // The returned result reloads the list, leaving only order 2. Logging in again builds a
        // fresh home page whose badge reads 1.
        waitFor(() -> list.getAdapter().getCount() == 1); // reloaded: only order 2 is left
        assertEquals(0, rowOf(list, "BX00000002"));
        TextView fresh = login("admin", "123456").findViewById(R.id.weixiu_num);
        waitFor(() -> fresh.getText().toString().equals("1"));
    }

    @Test
    public void notCompletedNeedsAReasonAndHandsTheOrderBack() throws Exception {
        openOrders(login("admin", "123456"));
        Intent[] started = new Intent[1];
        WiteWorkVC vc = openOrder("BX00000002", started);
        tap(vc.findViewById(R.id.btn_weiwancheng));
        Dialog d = ShadowDialog.getLatestDialog();
        // A single space counts as no reason: the toast appears and the dialog stays showing.
        answer(d, " ");
        assertEquals("请输入未完成原因", latestToast());
        assertTrue(d.isShowing());
        answer(d, "缺少配件");
        waitFor(vc::isFinishing);
        JSONObject o = server.byId("repairs", "2");
        // The order ends in state 6 with the reason in remarks. After the reload only BX00000001
        // remains.
        assertEquals("6|缺少配件", o.getString("check_state") + "|" + o.getString("remarks"));
        returnResult(vc, orders, started[0]);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(0, rowOf(list, "BX00000001"));
    }

    @Test
    public void offlineTheDownloadedOrdersAreWorkedIntoTheUploadQueue() throws Exception {
        MainPageActivity main = login("admin", "123456");
        // Offline mode is switched on in the settings tab and the orders downloaded before going
        // home, so the list below comes from the downloaded data.
        tap(main.findViewById(R.id.main_tab_set));
        ((Switch) main.findViewById(R.id.switch1)).setChecked(true);
        tap(main.findViewById(R.id.btn_down_load));
        waitFor(() -> "数据下载完成".equals(latestToast()));
        tap(main.findViewById(R.id.main_tab_home));

        openOrders(main);
        assertEquals(2, list.getAdapter().getCount());
        Intent[] started = new Intent[1];
        WiteWorkVC vc = openOrder("BX00000001", started); // the row's own order, not the last row's
        tap(vc.findViewById(R.id.btn_success));
        Dialog d = ShadowDialog.getLatestDialog();
        pickPhoto(vc, d.findViewById(R.id.iv_image_4));
        answer(d, "已修复");
        // Offline the screen finishes at once without waiting, because nothing is sent.
        assertTrue(vc.isFinishing());
        returnResult(vc, orders, started[0]);
        // The completed order leaves the list straight after the result is returned, with no wait
        // for a reload.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, rowOf(list, "BX00000002"));

        // The queue is a JSON array string stored under UP_DATA_JSON. Its first entry names the
        // completion path and carries one file, the picked photo.
        JSONObject queued = new JSONArray(MyApplication.mSettings.getString(MyApplication.UP_DATA_JSON, "[]")).getJSONObject(0);
        assertTrue(queued.getString("url").endsWith("tblTask/repairTaskComplete"));
        assertEquals(1, queued.getJSONArray("files").length());
        // The server row keeps its seeded state 9, and the analysis text appears nowhere in the
        // server data.
        assertEquals("9", server.byId("repairs", "1").getString("check_state")); // nothing sent yet
        assertFalse(server.db.toString().contains("已修复"));
    }

    @Test
    public void theReportersPhotoOpensInTheZoomViewer() throws Exception {
        // A real 60 by 40 JPEG is encoded and stored under the key that order 2's img_url now
        // points to, so the viewer has bytes it can decode.
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        server.files.put("upload/leak.jpg", jpg.toByteArray());
        server.byId("repairs", "2").put("img_url", "upload/leak.jpg");
        openOrders(login("admin", "123456"));
        WiteWorkVC vc = openOrder("BX00000002", new Intent[1]);
        assertEquals(View.VISIBLE, vc.findViewById(R.id.ll_imaegs).getVisibility());
        tap(vc.findViewById(R.id.iv_1));
        Intent started = nextStarted(vc);
        // The viewer receives the full URL: the server base plus the stored path.
        assertEquals(server.url() + "upload/leak.jpg", started.getStringArrayListExtra("uris").get(0));
        PictureDisplayActivityTwo viewer = Robolectric.buildActivity(PictureDisplayActivityTwo.class, started).setup().get();
        // One photo is shown as 1 of 1.
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_delete).getVisibility()); // the reporter's photo stays
        // The window is marked visible before the pager's first page is polled until its drawee
        // hierarchy holds an image.
        viewer.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        PhotoDraweeView page = (PhotoDraweeView) ((ViewGroup) viewer.findViewById(R.id.view_pager)).getChildAt(0);
        waitFor(() -> page.getHierarchy().hasImage());
    }

    @Test
    public void aFailedSubmitStopsTheProgressAndSaysSo() throws Exception {
        openOrders(login("admin", "123456"));
        WiteWorkVC vc = openOrder("BX00000002", new Intent[1]);
        server.stop(); // the server can no longer be reached
        tap(vc.findViewById(R.id.btn_weiwancheng));
        answer(ShadowDialog.getLatestDialog(), "缺少配件");
        // After the answer, the latest dialog is the progress dialog of the submit.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Once the request-error toast shows, the progress dialog must be closed and the order
        // screen still open.
        waitFor(() -> Common.REQUST_ERROR.equals(latestToast()));
        assertFalse(progress.isShowing());
        assertFalse(vc.isFinishing());
    }

    @Test
    public void offlineTheOrderDoneInAFilteredListIsTheOneRemoved() throws Exception {
        MainPageActivity main = login("admin", "123456");
        goOffline(main);
        openOrders(main);
        tap(orders.findViewById(R.id.tv_shaixuan));
        tap(orders.findViewById(R.id.weixiuzhong)); // in repair only: BX00000002
        Intent[] started = new Intent[1];
        WiteWorkVC vc = openOrder("BX00000002", started);
        tap(vc.findViewById(R.id.btn_weiwancheng));
        answer(ShadowDialog.getLatestDialog(), "缺少配件");
        returnResult(vc, orders, started[0]);
        // BX00000002 was row 0 of the filtered list but row 1 unfiltered. Only BX00000001
        // remaining shows that the worked order was removed, not whichever order sits at that
        // position.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, rowOf(list, "BX00000001"));
    }
}
