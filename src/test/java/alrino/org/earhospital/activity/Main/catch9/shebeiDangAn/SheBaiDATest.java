/*
 * Robolectric job tests of the equipment-record screen that the scanner menu opens. scan logs in
 * and opens the menu. It hands the scanner's result back to the main page as a codedContent extra,
 * then builds whatever the main page starts next as the record screen. One test checks that a
 * known code fills the record fields and that the photo strip opens a read-only viewer with both
 * photo URLs. The other checks that an unknown code shows the server's message and the no-data
 * view.
 */
package alrino.org.earhospital.activity.Main.catch9.shebeiDangAn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivityTwo;
import alrino.org.earhospital.activity.MainPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class SheBaiDATest extends JobTestBase {

    /**
     * Casts the view to TextView, so the id passed must name a TextView, or the cast throws
     * ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Menu 10: the scanner, whose code opens the equipment record. */
    private SheBaiDAActivity scan(String code) {
        MainPageActivity main = login("admin", "123456");
        Intent scanner = openMenu(main, "设备档案");
        // The result has to be delivered before nextStarted is read, because the main page starts
        // the record screen only in answer to it.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("codedContent", code));
        return Robolectric.buildActivity(SheBaiDAActivity.class, nextStarted(main)).setup().get();
    }

    @Test
    public void aScannedEquipmentShowsItsRecordAndPhotos() {
        SheBaiDAActivity a = scan("101");
        // The record arrives from the server asynchronously, so the test polls on the name before
        // it reads the other fields.
        waitFor(() -> text(a, R.id.tv_shebei_name).equals("门诊楼1号配电柜"));
        assertEquals("正泰电气", text(a, R.id.tv_changshang_name));
        assertEquals("南", text(a, R.id.tv_shebei_type));
        assertEquals("门诊楼", text(a, R.id.tv_jianzhu_name));
        assertEquals("配电室", text(a, R.id.tv_weizhi_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_imaegs).getVisibility());

        // Tapping the second thumbnail opens the viewer on photo 2 of 2 ("2/2"), while the uris
        // extra still lists both photos in order under the server's base URL.
        tap(a.findViewById(R.id.iv_2));
        Intent show = nextStarted(a);
        assertEquals(Arrays.asList(server.url() + "photos/pd001_1.png", server.url() + "photos/pd001_2.png"), show.getStringArrayListExtra("uris"));
        PictureDisplayActivityTwo photos = Robolectric.buildActivity(PictureDisplayActivityTwo.class, show).setup().get();
        assertEquals("2/2", text(photos, R.id.tv_content));
        // A viewer opened from a record keeps its delete button hidden, so its photos cannot be
        // removed.
        assertEquals(View.GONE, photos.findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void anUnknownCodeShowsTheServersMessageAndNoData() {
        SheBaiDAActivity a = scan("999");
        // The toast carries the server's own text for a code it does not know.
        waitFor(() -> "未找到该设备，请扫描正确的二维码".equals(latestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_data).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.scrollView).getVisibility());
    }
}
