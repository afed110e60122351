/*
 * Drives the collection-document screens against the test server. The first test stores a photo,
 * opens the document list from the hub and narrows it with the date-range dialog. It then walks
 * from a document to its bags and a bag's stages, checking the text shown, the photo viewer's
 * intent and how a reused stage row redraws. The second test feeds invalid dates into the range
 * dialog and checks that OK stops being clickable, then that a leap day and a range reaching into
 * the current year are still accepted.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.huishouDan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivityTwo;
import alrino.org.earhospital.activity.Main.catch9.yiFei.FeiWuActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.WasteTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Year;
import java.util.Arrays;

public class HuiShouDanTest extends WasteTestBase {

    @Test
    public void recoveryDocumentsByDateWithTheirBagsStagesAndPhotos() throws Exception {
        // Four bytes are stored under the path so the server has a file to serve. The same path
        // becomes the recovery's scene photo and the photo of YF0011's first stage, which the
        // photo grid, viewer and recycled-row checks below rely on.
        server.files.put("upload/scene.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}); // the collection's photo
        server.byId("mwRecoveries", "1").put("depart_scene_url", "upload/scene.jpg");
        server.where("mwInfos", "code_num", "YF0011").get(0).getJSONArray("mwDetail").getJSONObject(0).put("imgUrl", "upload/scene.jpg");
        FeiWuActivity hub = hub();
        tap(hub.findViewById(R.id.btn_huishou));
        HuiShouDanActivity docs = start(HuiShouDanActivity.class, nextStarted(hub));
        ListView list = docs.findViewById(R.id.listView);
        // Three documents are listed before any filter. The count is waited for rather than
        // asserted at once, so the test does not race the list loading.
        waitFor(() -> list.getAdapter().getCount() == 3);

        tap(docs.findViewById(R.id.iv_rili)); // the last two days only
        Dialog range = ShadowDialog.getLatestDialog();
        tap(range.findViewById(R.id.btn_two_day));
        tap(range.findViewById(R.id.btn_ok));
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The two remaining rows may come in either order, so the row holding HS00000001 is found
        // by its number instead of assuming position 0.
        int row = text(rowView(list, 0), R.id.tv_order_id).equals("HS00000001") ? 0 : 1;
        assertEquals("2", text(rowView(list, row), R.id.tv_number));

        HuiShouDanDetileActivity doc = start(HuiShouDanDetileActivity.class, openRow(docs, list, row));
        waitFor(() -> text(doc, R.id.tv_no).equals("HS00000001"));
        assertEquals("门诊部,检验科", text(doc, R.id.tv_keshi));
        assertEquals("感染性,病理性", text(doc, R.id.tv_fei_leixing));
        // The two weights differ (3.00 and 3.05), so swapping the two fields would fail this
        // single joined assertion.
        assertEquals("3.00 3.05", text(doc, R.id.tv_weight_1) + " " + text(doc, R.id.tv_weight_2));
        RecyclerView photos = doc.findViewById(R.id.menuRecyclerView);
        tap(item(photos, 0));
        Intent viewer = nextStarted(doc);
        assertEquals(PictureDisplayActivityTwo.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the server's base URL in front of the stored relative path, not the bare
        // path.
        assertEquals(server.url() + "upload/scene.jpg", viewer.getStringExtra("img_url"));

        ListView bags = doc.findViewById(R.id.listView);
        assertEquals("YF0011", text(rowView(bags, 0), R.id.tv_order));
        ZhaDaiDetileActivity bag = start(ZhaDaiDetileActivity.class, openRow(doc, bags, 0));
        assertEquals("YF0011 门诊部 感染性 正常", text(bag, R.id.tv_bianma_no) + " "
                + text(bag, R.id.tv_bumen_name) + " " + text(bag, R.id.tv_leixing_no)
                + " " + text(bag, R.id.tv_state_no));
        ListView stages = bag.findViewById(R.id.listView);
        assertEquals(2, stages.getAdapter().getCount());
        // Row 1 is the second stage; its role label, person and weight are joined into one string.
        assertEquals("暂存称重人 李明 2.05", text(rowView(stages, 1), R.id.tv_name_1) + " " + text(rowView(stages, 1), R.id.tv_name)
                + " " + text(rowView(stages, 1), R.id.tv_weight_no));
        // the stage without photos, drawn on the row the stage with a photo had, shows no photo
        View recycled = stages.getAdapter().getView(1, rowView(stages, 0), stages);
        // Row 0's view is passed as convertView, so the adapter reuses the row that held a photo.
        // A missing grid adapter counts as zero items, just like an empty one.
        RecyclerView grid = recycled.findViewById(R.id.menuRecyclerView);
        assertEquals(0, grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount());
        // Exactly one decoration shows that redrawing the reused row did not stack another
        // decoration onto the grid.
        assertEquals(1, grid.getItemDecorationCount());
    }

    @Test
    public void theRangeDialogTakesOnlyWholeDatesThatExist() {
        login("admin", "123456");
        HuiShouDanActivity docs = start(HuiShouDanActivity.class, new Intent(RuntimeEnvironment.getApplication(), HuiShouDanActivity.class));
        tap(docs.findViewById(R.id.iv_rili));
        Dialog range = ShadowDialog.getLatestDialog();
        View ok = range.findViewById(R.id.btn_ok);
        // plain steps down from the current year to the nearest non-leap year, and leap steps down
        // from last year to the nearest leap year. This way 29 February is refused in one and
        // accepted in the other, whatever year the test runs in.
        int year = LocalDate.now().getYear(), plain = year, leap = year - 1;
        while (Year.isLeap(plain)) plain--;
        while (!Year.isLeap(leap)) leap--;
        // Each case is a flat list of field-id and text pairs. The cases are: month 13, a
        // one-digit month, day 00, 29 February of a non-leap year, 31 April in the end fields and
        // then in the start fields, an end year after this one, and an end year before the start
        // year.
        Object[][] refused = {{R.id.et_start_month, "13"}, {R.id.et_start_month, "3"}, {R.id.et_start_day, "00"},
                {R.id.et_end_yean, String.valueOf(plain), R.id.et_end_month, "02", R.id.et_end_day, "29"},
                {R.id.et_end_month, "04", R.id.et_end_day, "31"}, {R.id.et_start_month, "04", R.id.et_start_day, "31"},
                {R.id.et_end_yean, String.valueOf(year + 1)}, {R.id.et_start_yean, String.valueOf(year), R.id.et_end_yean, String.valueOf(year - 1)}};
        for (Object[] edit : refused) {
            // Each case starts from the one-month preset, which must leave OK clickable, so any
            // refusal comes only from the edits that follow.
            tap(range.findViewById(R.id.btn_one_month));
            assertTrue(ok.isClickable());
            // i steps by two: edit[i] is the field id and edit[i + 1] is its text.
            for (int i = 0; i < edit.length; i += 2) ((EditText) range.findViewById((Integer) edit[i])).setText((String) edit[i + 1]);
            // The case's contents become the failure message, naming which invalid case was
            // accepted.
            assertFalse(Arrays.toString(edit), ok.isClickable());
        }

        // February 29 of a leap year is taken; once a range in that year is applied, the current year is still open
        assertTrue(typeRange(range, leap + "-02-29", leap + "-02-29"));
        tap(ok);
        tap(docs.findViewById(R.id.iv_rili));
        // The dialog is fetched again after reopening. Even after a range in the leap year has
        // been applied, a range from its 29 February to the first of the current year must still
        // pass.
        assertTrue(typeRange(ShadowDialog.getLatestDialog(), leap + "-02-29", year + "-01-01"));
    }
}
