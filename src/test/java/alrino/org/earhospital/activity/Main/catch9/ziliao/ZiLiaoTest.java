/*
 * Exercises the material request flow reached through the main menu's 材料申请 dialog. The confirm
 * screen refuses an empty submission. The picker narrows spares by search, keeps ticks across
 * searches and returns the chosen names. The saved request is then checked in the backend and in
 * both history tabs, including a seeded processed request's detail screen. A second test stops the
 * backend so the picker's list load fails, then touches the letter bar.
 */
package alrino.org.earhospital.activity.Main.catch9.ziliao;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.MainPageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ZiLiaoTest extends JobTestBase {

    /**
     * Opens the 材料申请 menu, taps the given option in the dialog it shows and returns the intent
     * that option started, so the caller can build the next screen from it.
     */
    private static Intent fromMenu(MainPageActivity main, int choice) {
        tapMenu(main, "材料申请");
        tap(ShadowDialog.getLatestDialog().findViewById(choice));
        return nextStarted(main);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aMaterialRequestIsSavedAndListedWithTheHistory() throws Exception {
        MainPageActivity main = login("admin", "123456");
        ZiLiaoConfirmActivity confirm = Robolectric.buildActivity(ZiLiaoConfirmActivity.class, fromMenu(main, R.id.tv_shenqing)).setup().get();
        tap(confirm.findViewById(R.id.btn_smt));
        assertEquals("请选择需要的材料后提交", latestToast());

        tap(confirm.findViewById(R.id.iv_shijian));
        Intent started = nextStarted(confirm);
        ZiLiaoActivity picker = Robolectric.buildActivity(ZiLiaoActivity.class, started).setup().get();
        ListView spares = picker.findViewById(R.id.listView);
        // The returned index is ignored; the call only needs 空气开关 to be listed before the picker
        // is used.
        rowOf(spares, "空气开关");
        tap(picker.findViewById(R.id.ben_smt));
        // Confirming with nothing ticked is refused with a toast.
        assertEquals("请选择材料后重试！", latestToast());
        tap(picker.findViewById(R.id.tv_sousuo));
        EditText search = picker.findViewById(R.id.edt_search_content);
        search.setText("灯管");
        // The filter runs on the keyboard's search action; 灯管 leaves a single row.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, spares.getAdapter().getCount());
        tapRow(spares, "LED灯管");
        // Ticks survive filtering: after clearing the box and searching again, the full list is
        // back and LED灯管 is still chosen, so both picks reach the confirm screen.
        tap(picker.findViewById(R.id.btn_clear));
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the whole list again
        tapRow(spares, "水龙头");
        tap(picker.findViewById(R.id.ben_smt));
        returnResult(picker, confirm, started);
        // Picks are joined with commas in the order they were ticked, each name followed by its
        // model.
        assertEquals("LED灯管 T8 18W,水龙头 DN15", text(confirm, R.id.et_yijian));

        type(confirm, R.id.et_yuanyin, "病房灯管及水龙头更换");
        tap(confirm.findViewById(R.id.btn_smt));
        waitFor(confirm::isFinishing);
        assertEquals("申请已提交，请等待处理", latestToast());
        JSONArray all = server.db.getJSONArray("materials");
        JSONObject m = all.getJSONObject(all.length() - 1);
        // The request stores the spares as "2,3", the typed reason and state "0".
        assertEquals("2,3|病房灯管及水龙头更换|0", m.getString("spares") + "|" + m.getString("apply_reason") + "|" + m.getString("state"));

        ZiLiaoHostoryActivity history = Robolectric.buildActivity(ZiLiaoHostoryActivity.class, fromMenu(main, R.id.tv_shenqing_hostery)).setup().get();
        ListView list = history.findViewById(R.id.listView); // unprocessed first
        // History joins the same names with 、 instead of a comma; the new request is the only
        // unprocessed one and sits at row 0.
        assertEquals(0, rowOf(list, "LED灯管 T8 18W、水龙头 DN15"));
        assertEquals(1, list.getAdapter().getCount());
        // The processed tab holds one seeded request. Its detail screen shows the stored reason
        // and the backend's accept_time as the start time.
        tap(history.findViewById(R.id.re_chuli));
        ListView done = history.findViewById(R.id.listView);
        tapRow(done, "空气开关 DZ47-63 C32");
        assertEquals(1, done.getAdapter().getCount());
        ZiLiaoHostoryDetileActivity detail = Robolectric.buildActivity(ZiLiaoHostoryDetileActivity.class, nextStarted(history)).setup().get();
        assertEquals("配电室空开更换", text(detail, R.id.tv_yuanyin));
        assertEquals(server.byId("materials", "1").getString("accept_time"), text(detail, R.id.tv_start_time));
    }

    @Test
    public void theLetterBarCanBeTouchedWhenTheListCouldNotBeLoaded() {
        login("admin", "123456");
        server.stop();
        // Built after the backend is stopped, so the list request fails and the failure toast
        // appears.
        ZiLiaoActivity picker = Robolectric.buildActivity(ZiLiaoActivity.class).setup().get();
        waitFor(() -> "请求数据失败，请重试！".equals(latestToast()));
        // A down press at the bar's corner still shows the letter overlay, although the list it
        // would scroll is empty.
        picker.findViewById(R.id.city_loactionbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.city_dialog).getVisibility()); // the letter shows, the list stays empty
    }
}
