/*
 * Covers fault reporting: a scanned equipment code opens the report form, which is filled, given
 * photos and submitted as a repair order stored by the test backend. The first test walks the home
 * menu, the scan and the photo viewer in that order. The second opens the form directly through
 * report. It checks that an unknown code keeps submit disabled and that a missing description adds
 * no order.
 */
package alrino.org.earhospital.activity.Main.GuZhangBaoXiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivity;
import alrino.org.earhospital.activity.MainPageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GuZhangJobTest extends JobTestBase {

    /** The report screen for a code, as the home page opens it after a scan. */
    private static GuZhangActivity report(MainPageActivity main, String code) {
        // The code travels in the equipment_id extra. Skipping the menu and scan keeps the refusal
        // test independent of them.
        return Robolectric.buildActivity(GuZhangActivity.class, new Intent(main, GuZhangActivity.class).putExtra("equipment_id", code)).setup().get();
    }

    @Test
    public void aFaultReportedByItsQrCodeBecomesARepairOrder() throws Exception {
        MainPageActivity main = login("admin", "123456");
        RecyclerView menu = main.findViewById(R.id.menuRecyclerView);
        // The menu is a RecyclerView whose holders exist only after layout and binding, so the
        // test waits until position 3 has one before tapping it.
        waitFor(() -> menu.findViewHolderForAdapterPosition(3) != null);
        tap(menu.findViewHolderForAdapterPosition(3).itemView); // 故障报修
        scan(main, "103");
        GuZhangActivity report = Robolectric.buildActivity(GuZhangActivity.class, nextStarted(main)).setup().get();
        TextView type = report.findViewById(R.id.tv_shebei_type);
        waitFor(() -> "消防栓".equals(type.getText().toString()));
        assertEquals("XF-001", ((TextView) report.findViewById(R.id.et_bianhao)).getText().toString());
        type(report, R.id.et_content, "消防栓箱门无法打开");
        type(report, R.id.et_phone, "13800000001");
        RecyclerView photos = report.findViewById(R.id.menuRecyclerView);
        // Each pick fills the next free slot, so two picks give 2/4.
        pickPhoto(report, photos.findViewHolderForAdapterPosition(0).itemView);
        pickPhoto(report, photos.findViewHolderForAdapterPosition(1).itemView);
        TextView count = report.findViewById(R.id.num_image);
        assertEquals("2/4", count.getText().toString());
        tap(photos.findViewHolderForAdapterPosition(0).itemView); // the viewer, whose 删除 drops the photo
        Intent shown = nextStarted(report);
        PictureDisplayActivity viewer = Robolectric.buildActivity(PictureDisplayActivity.class, shown).setup().get();
        tap(viewer.findViewById(R.id.btn_delete));
        // The viewer's delete result, handed back for the shown intent, removes one photo: 2/4
        // becomes 1/4.
        returnResult(viewer, report, shown);
        assertEquals("1/4", count.getText().toString());
        tap(report.findViewById(R.id.btn_smt));
        waitFor(report::isFinishing);
        assertEquals("保存成功！", latestToast());

        // The order is found under code 103. Its content, reporter fields, state 8 and an image
        // key present in the uploaded files are all checked.
        JSONObject order = server.where("repairs", "equipment_id", "103").get(0);
        assertEquals("消防栓箱门无法打开", order.getString("content"));
        assertEquals("张伟", order.getString("report_man"));
        assertEquals("13800000001", order.getString("report_tel"));
        assertEquals(8, order.getInt("check_state")); // waiting to be assigned
        assertTrue(server.files.containsKey(order.getString("img_url")));
    }

    @Test
    public void anUnknownCodeOrAMissingDescriptionIsRefused() throws Exception {
        MainPageActivity main = login("admin", "123456");
        GuZhangActivity unknown = report(main, "999");
        // The unknown-code toast comes only after the lookup finishes, hence waitFor.
        waitFor(() -> "未找到该设备，请扫描正确的二维码".equals(latestToast()));
        type(unknown, R.id.et_phone, "13800000001");
        // Typing a phone number does not enable submit while the code is unknown.
        assertFalse(unknown.findViewById(R.id.btn_smt).isEnabled());

        // The order count is taken before the second attempt, so the refused submit can be shown
        // to add no row.
        int orders = server.list("repairs").length();
        GuZhangActivity report = report(main, "103");
        TextView type = report.findViewById(R.id.tv_shebei_type);
        waitFor(() -> "消防栓".equals(type.getText().toString()));
        type(report, R.id.et_phone, "13800000001");
        tap(report.findViewById(R.id.btn_smt));
        // This is checked without waiting, so the refusal happens on the tap itself.
        assertEquals("请填写完整后提交", latestToast());
        assertEquals(orders, server.list("repairs").length());
    }
}
