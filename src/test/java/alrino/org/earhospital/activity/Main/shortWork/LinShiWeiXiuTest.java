/*
 * Drives the temporary repair form, then checks the stored repair and how it appears in the user's
 * repair list. The form covers location popups for building, floor and position, the event and
 * office pickers, photos, phone and text. Other tests cover when submit is enabled, deleting a
 * photo through the viewer, two location lists asked for at once, and the letter overlay on a
 * cancelled drag. Popups are found by searching every window for popListView, since they sit
 * outside the form's own view tree.
 */
package alrino.org.earhospital.activity.Main.shortWork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivity;
import alrino.org.earhospital.activity.Main.catch9.jiaojieban.SelectorPeosensActivity;
import alrino.org.earhospital.activity.MainPageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class LinShiWeiXiuTest extends JobTestBase {

    /**
     * Each call opens a new form from the main menu's 临时报修 entry.
     */
    private LinShiWeiXiuAC openForm(MainPageActivity main) {
        return Robolectric.buildActivity(LinShiWeiXiuAC.class, openMenu(main, "临时报修")).setup().get();
    }

    /** Picks name in the location popup the form shows. */
    private static void choose(String name) {
        // A one-element array lets the lambda hand the found list back.
        ListView[] list = new ListView[1];
        // Waits until a shown window holds popListView.
        waitFor(() -> {
            for (View w : WindowManagerGlobal.getInstance().getWindowViews())
                if (w.isShown() && (list[0] = w.findViewById(R.id.popListView)) != null) return true;
            return false;
        });
        tapRow(list[0], name);
    }

    /** Whether a location popup on screen lists name. */
    private static boolean popupLists(String name) {
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Windows that are not shown are skipped, so a dismissed popup does not count.
            ListView l = w.isShown() ? w.findViewById(R.id.popListView) : null;
            for (int i = 0; l != null && i < l.getAdapter().getCount(); i++)
                if (hasText(rowView(l, i), name)) return true;
        }
        return false;
    }

    private static String text(LinShiWeiXiuAC a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aTempRepairWithPlaceEventOfficeAndPhotoStandsUnassignedInMyRepairs() throws Exception {
        MainPageActivity main = login("admin", "123456");
        LinShiWeiXiuAC form = openForm(main);
        assertEquals("门诊楼", text(form, R.id.tv_quyu)); // the user's building and floor
        assertEquals("一层", text(form, R.id.tv_louceng));

        tap(form.findViewById(R.id.re_quyu));
        // Three choices in a row after one tap set building, floor and position.
        choose("住院楼");
        choose("二层");
        choose("病房");
        assertEquals("二层", text(form, R.id.tv_louceng1));
        assertEquals("病房", text(form, R.id.tv_fanwei1));

        tap(form.findViewById(R.id.ll_xuanze));
        Intent started = nextStarted(form);
        CityActivity events = Robolectric.buildActivity(CityActivity.class, started).setup().get();
        // The event is ticked in the list and confirmed with tv_true; the result fills
        // tv_shijian1.
        tapRow(events.findViewById(R.id.city_list), "漏水");
        tap(events.findViewById(R.id.tv_true));
        returnResult(events, form, started);
        assertEquals("漏水", text(form, R.id.tv_shijian1));

        tap(form.findViewById(R.id.btn_keshi));
        started = nextStarted(form);
        SelectorPeosensActivity offices = Robolectric.buildActivity(SelectorPeosensActivity.class, started).setup().get();
        tapRow(offices.findViewById(R.id.city_list), "检验科");
        returnResult(offices, form, started);
        assertEquals("检验科", text(form, R.id.btn_keshi));

        type(form, R.id.et_shijian, "病房水管漏水");
        type(form, R.id.et_phone, "13800000001");
        RecyclerView photos = form.findViewById(R.id.menuRecyclerView);
        pickPhoto(form, photos.findViewHolderForAdapterPosition(0).itemView); // the add tile
        assertEquals("1/4", text(form, R.id.num_image));

        tap(form.findViewById(R.id.btn_smt));
        waitFor(form::isFinishing);
        assertEquals("保存成功！", latestToast());
        List<JSONObject> repairs = server.where("repairs", "report_user_id", "1");
        JSONObject r = repairs.get(repairs.size() - 1);
        // Content joins the chosen event and the typed text with a comma. The new repair is stored
        // with check_state "8".
        assertEquals("漏水,病房水管漏水|住院楼|二层|病房|检验科|13800000001|8", String.join("|", r.getString("content"),
                r.getString("building"), r.getString("floor"), r.getString("position"), r.getString("report_office"),
                r.getString("report_tel"), r.getString("check_state")));
        assertTrue(server.files.containsKey(r.getString("img_url")));

        // My repairs shows it first, not yet assigned, with its photo
        form = openForm(main);
        tap(form.findViewById(R.id.btn_my_baoxiu));
        MyBaoXiuActivity mine = Robolectric.buildActivity(MyBaoXiuActivity.class, nextStarted(form)).setup().get();
        ListView list = mine.findViewById(R.id.listView);
        // The new repair is found by its repair_no at row 0, and its row reads 未分配.
        assertEquals(0, rowOf(list, r.getString("repair_no")));
        assertTrue(hasText(rowView(list, 0), "未分配"));
        // set_detail expands row 0 to show a grid holding the one uploaded photo.
        tap(rowView(list, 0).findViewById(R.id.set_detail));
        RecyclerView grid = rowView(list, 0).findViewById(R.id.baoxiu_menuRecyclerView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void submitNeedsAFloorAPhoneAndSomethingToRepair() throws Exception {
        MainPageActivity main = login("admin", "123456");
        LinShiWeiXiuAC form = openForm(main);
        View submit = form.findViewById(R.id.btn_smt);
        // Two digits of phone keep submit disabled; three enable it.
        type(form, R.id.et_phone, "13");
        assertFalse(submit.isEnabled());
        type(form, R.id.et_phone, "138");
        assertTrue(submit.isEnabled());
        tap(form.findViewById(R.id.re_quyu));
        choose("住院楼"); // a new building clears the floor
        assertFalse(submit.isEnabled());
        // Choosing a floor again enables submit.
        choose("一层");
        assertTrue(submit.isEnabled());

        int before = server.db.getJSONArray("repairs").length();
        // Every gate passes, but the content is empty: the toast asks for it, the form stays open,
        // submit is enabled again and no repair is stored.
        tap(submit);
        waitFor(() -> "请填写报修内容".equals(latestToast()));
        assertFalse(form.isFinishing());
        assertTrue(submit.isEnabled());
        assertEquals(before, server.db.getJSONArray("repairs").length());
    }

    @Test
    public void theViewerDeletesAPhotoFromTheForm() throws Exception {
        LinShiWeiXiuAC form = openForm(login("admin", "123456"));
        RecyclerView photos = form.findViewById(R.id.menuRecyclerView);
        pickPhoto(form, photos.findViewHolderForAdapterPosition(0).itemView);
        pickPhoto(form, photos.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("2/4", text(form, R.id.num_image));

        tap(photos.findViewHolderForAdapterPosition(1).itemView); // the older photo
        Intent started = nextStarted(form);
        PictureDisplayActivity viewer = Robolectric.buildActivity(PictureDisplayActivity.class, started).setup().get();
        // The viewer numbers from the tapped photo, so position 1 of two shows 2/2.
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_content)).getText().toString());
        tap(viewer.findViewById(R.id.btn_delete));
        returnResult(viewer, form, started);
        assertEquals("1/4", text(form, R.id.num_image));
        assertEquals(2, photos.getAdapter().getItemCount()); // one photo and the add tile
    }

    @Test
    public void floorsAndPositionsAskedTogetherEachOpenTheirOwnList() throws Exception {
        LinShiWeiXiuAC form = openForm(login("admin", "123456"));
        form.findViewById(R.id.re_louceng).performClick(); // 门诊楼's floors
        form.findViewById(R.id.re_fanwei).performClick(); // 一层's positions, before the floors are shown
        Thread.sleep(1000); // both replies now wait for the main thread
        // Each popup must end up listing its own entries: 二层 in the floor list and 大厅 in the
        // position list.
        waitFor(() -> popupLists("二层") && popupLists("大厅"));
    }

    @Test
    public void aLetterDragTakenOverByTheListHidesItsLetter() {
        LinShiWeiXiuAC form = openForm(login("admin", "123456"));
        tap(form.findViewById(R.id.ll_xuanze));
        CityActivity events = Robolectric.buildActivity(CityActivity.class, nextStarted(form)).setup().get();
        View bar = events.findViewById(R.id.city_loactionbar);
        View letter = events.findViewById(R.id.city_dialog);
        // A down press at x 5 shows the letter overlay; a cancel, as when the list takes over the
        // gesture, hides it.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
        assertEquals(View.VISIBLE, letter.getVisibility());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 0, 0));
        assertEquals(View.GONE, letter.getVisibility());
    }
}
