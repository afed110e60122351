/*
 * Tests the main page's settings tab: the offline switch, the server address dialog, and the
 * download of the offline lists into ACache. The address dialog saves the address and a network
 * type, read back through Common, and then closes the app. The download reports completion by a
 * toast even when the server rejects the token. It does not report completion when the run is
 * cancelled while a request fails. ids() joins the id fields of a cached array with commas for
 * compact comparisons.
 */
package alrino.org.earhospital.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.util.ACache;
import alrino.org.earhospital.util.Common;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SetFragmentTest extends JobTestBase {

    /**
     * An empty array gives an empty string, and a row without an "id" field throws.
     */
    private static String ids(JSONArray rows) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) sb.append(i > 0 ? "," : "").append(rows.getJSONObject(i).getString("id"));
        return sb.toString();
    }

    @Test
    public void theAddressIsSavedTheOfflineSwitchSetAndTheAppCloses() {
        MainPageActivity main = login("admin", "123456");
        tap(main.findViewById(R.id.main_tab_set));
        tap(main.findViewById(R.id.switch1));
        assertTrue(MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false));

        tap(main.findViewById(R.id.et_wangzhi));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText waiwang = dialog.findViewById(R.id.et_waiwang);
        // The dialog opens with the address in use, the test server's url, in the external field.
        assertEquals(server.url(), waiwang.getText().toString()); // the address in use
        waiwang.setText("");
        // An empty external address keeps the page open and asks for one by toast.
        tap(dialog.findViewById(R.id.ok));
        assertEquals("请输入外网地址", latestToast());
        assertFalse(main.isFinishing());

        String address = server.url().replace("127.0.0.1", "localhost");
        waiwang.setText(address);
        tap(dialog.findViewById(R.id.ok));
        // Saving an external address stores it with type 1 and finishes the main page.
        assertEquals(address, new Common().getRequstUrl());
        assertEquals(1, new Common().getType());
        assertTrue(main.isFinishing());
    }

    @Test
    public void downloadStoresTheFiveOfflineListsUnderTheKeysTheScreensRead() throws Exception {
        MainPageActivity main = login("admin", "123456");
        tap(main.findViewById(R.id.main_tab_set));
        tap(main.findViewById(R.id.btn_down_load));
        waitFor(() -> "数据下载完成".equals(latestToast()));
        ACache cache = ACache.get(main);
        assertEquals("1,2", ids(cache.getAsJSONArray("xunjianlixian")));   // admin's inspection tasks
        assertEquals("1,2", ids(cache.getAsJSONArray("weixiulixian")));    // admin's open repair orders
        assertEquals("4", ids(cache.getAsJSONArray("baoyanglixian")));
        assertEquals("6", ids(cache.getAsJSONArray("baojinglixian")));
        assertEquals("7", ids(cache.getAsJSONArray(MyApplication.XUN_GENG_LIST)));
        // Nested arrays are stored too, not only the top-level rows: the first patrol item keeps
        // both entries of its taskDetail.
        assertEquals(2, cache.getAsJSONArray(MyApplication.XUN_GENG_LIST).getJSONObject(0).getJSONArray("taskDetail").length());
    }

    @Test
    public void aRejectedDownloadStoresNothingAndTheRunStillEnds() {
        MainPageActivity main = login("admin", "123456");
        // Replacing the token after login makes every download request be refused. Nothing may be
        // cached, yet the run still ends with the completion toast.
        MyApplication.editor.putString(MyApplication.TOKEN, "expired").commit();
        tap(main.findViewById(R.id.main_tab_set));
        tap(main.findViewById(R.id.btn_down_load));
        waitFor(() -> "数据下载完成".equals(latestToast()));
        assertNull(ACache.get(main).getAsJSONArray("xunjianlixian"));
        assertNull(ACache.get(main).getAsJSONArray(MyApplication.XUN_GENG_LIST));
    }

    @Test
    public void aDownloadCancelledWhileItsRequestFailsIsNotReportedDone() {
        MainPageActivity main = login("admin", "123456");
        tap(main.findViewById(R.id.main_tab_set));
        // Pointing the request address at a path the server answers with 404 makes the first
        // request fail. The click is made directly and cancel is pressed right after, while that
        // request is still under way.
        MyApplication.editor.putString("requst_url", server.url() + "gone/").commit(); // the server answers 404
        main.findViewById(R.id.btn_down_load).performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE)); // 取消下载 while type 1 is on its way
        waitFor(() -> ShadowToast.showedToast("下载巡检离线数据失败，请重试！"));
        // The failure toast must still appear, but the completion toast must not.
        assertFalse(ShadowToast.showedToast("数据下载完成"));
    }

    @Test
    public void cancellingTheAddressDialogKeepsTheSavedNetwork() {
        MainPageActivity main = login("admin", "123456");
        tap(main.findViewById(R.id.main_tab_set));
        tap(main.findViewById(R.id.et_wangzhi));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) dialog.findViewById(R.id.rb_nai_wang)).setChecked(true);
        tap(dialog.findViewById(R.id.cancel));
        tap(main.findViewById(R.id.et_wangzhi));
        EditText waiwang = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_waiwang);
        assertEquals(server.url(), waiwang.getText().toString()); // still the external network's address
    }
}
