/*
 * Tests the storage-point flow. It covers reweighing scanned bags against their collection weight,
 * signing off a collection record from the to-do list while reporting a missing bag, and raising
 * an alarm when a weight drifts too far. weighFirstBag scans YF0021, opens its weighing screen and
 * hands the started intent back through a one-element array, so the caller can later return the
 * result with back. stored reads the second mwDetail entry, the storage-point stage, from the
 * server's records; the tests check it after their UI steps.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.zanCun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.WasteTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ZanCunTest extends WasteTestBase {

    /** The storage point with bag YF0021 (collected today, 1.50 kg) scanned and its weighing screen open. */
    private YiFeiZanWeightActivity weighFirstBag(MoreZanCunActivity zan, Intent[] started) {
        scanBag(zan, "YF0021");
        ListView bags = zan.findViewById(R.id.listView);
        waitFor(() -> bags.getAdapter().getCount() == 1);
        tapRow(bags, 0);
        // The intent goes into started[0] because the method already returns the weighing screen,
        // and the caller needs both.
        started[0] = nextStarted(zan);
        YiFeiZanWeightActivity weight = start(YiFeiZanWeightActivity.class, started[0]);
        // tv_weight_1 shows the collection weight, 1.50, which the new reading is compared
        // against.
        assertEquals("1.50", ((TextView) weight.findViewById(R.id.tv_weight_1)).getText().toString());
        return weight;
    }

    /** The bag's stage at the storage point as the server keeps it. */
    private JSONObject stored(String code) throws Exception {
        // Index 1 of mwDetail is the storage-point stage; RuKuTest reads index 2 for warehouse-in.
        return server.where("mwInfos", "code_num", code).get(0).getJSONArray("mwDetail").getJSONObject(1);
    }

    @Test
    public void bagsAreReweighedAndTheRecordIsSignedOffReportingAMissingBag() throws Exception {
        MoreZanCunActivity zan = open("暂存点", MoreZanCunActivity.class);
        Intent[] started = new Intent[1];
        YiFeiZanWeightActivity weight = weighFirstBag(zan, started);
        weigh(weight, "1.55"); // within 0.20 kg of 1.50
        tap(weight.findViewById(R.id.btn_smt));
        // Waiting for the screen to finish shows the submit went through before its result is
        // handed back to the list.
        waitFor(weight::isFinishing);
        back(zan, started[0], weight);
        TextView total = zan.findViewById(R.id.all_weight);
        waitFor(() -> "1.55".contentEquals(total.getText()));
        // 1.55 is within tolerance, so it is stored with the signer and isWorn 0.
        assertEquals("1.55 张伟 0", stored("YF0021").getString("weight") + " " + stored("YF0021").getString("signPeoTwo")
                + " " + stored("YF0021").getString("isWorn"));

        tap(zan.findViewById(R.id.tv_daiban));
        DaiBanActivity todo = start(DaiBanActivity.class, nextStarted(zan));
        ListView records = todo.findViewById(R.id.listView);
        waitFor(() -> records.getAdapter().getCount() == 1);
        // HS00000002 is the one record waiting for sign-off; its row is built with a null
        // convertView.
        assertEquals("HS00000002", ((TextView) records.getAdapter().getView(0, null, records).findViewById(R.id.tv_order_id)).getText().toString());
        tapRow(records, 0);
        MoreZanConfirmActivity confirm = start(MoreZanConfirmActivity.class, nextStarted(todo));
        TextView pieces = confirm.findViewById(R.id.tv_total);
        waitFor(() -> "1".contentEquals(pieces.getText()));
        tap(confirm.findViewById(R.id.btn_qian_zi));
        // Signing is refused while a bag of the record is still unweighed.
        assertEquals("有未称重商品，处理后重试！", latestToast());
        tapRow(confirm.findViewById(R.id.listView), 1); // YF0022 never reached the storage point
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        // Marking YF0022 lost brings the piece count from 1 to 2, after which sign-off succeeds.
        waitFor(() -> "2".contentEquals(pieces.getText()));
        signOff(confirm);
        assertEquals("交接成功", latestToast());

        JSONObject rec = server.byId("mwRecoveries", "2");
        // The record is marked audited with the storage-point weight, piece count and signer, and
        // its signature file exists on the server.
        assertEquals("1 1.55 2 张伟", rec.getString("audited") + " " + rec.getString("total_weight_two") + " "
                + rec.getString("total_num_two") + " " + rec.getString("temporary_peo"));
        assertTrue(server.files.containsKey(rec.getString("sign_url_temporary")));
        // The lost bag is flagged on the bag itself and on its storage-point stage, and a 遗失报警
        // alarm exists for mwInfoId 4.
        assertEquals("1", server.where("mwInfos", "code_num", "YF0022").get(0).getString("lose_status"));
        assertEquals("1", stored("YF0022").getString("isLose"));
        assertEquals("遗失报警", server.where("mwAlarms", "mwInfoId", "4").get(0).getString("categoryName"));
        // onResume is called directly to make the to-do list reload; the signed record no longer
        // appears.
        todo.onResume();
        waitFor(() -> records.getAdapter().getCount() == 0);
    }

    @Test
    public void theScaleIsReadAgainAfterTheWeighingScreenComesBack() throws Exception {
        ActivityController<YiFeiZanWeightActivity> c = weighingFor(open("暂存点", MoreZanCunActivity.class), "YF0021", YiFeiZanWeightActivity.class);
        weigh(c.get(), "1.50");
        c.pause().resume(); // e.g. back from the camera
        // A second, different reading must still arrive after pause and resume, so a stale value
        // from before the pause cannot satisfy it.
        weigh(c.get(), "1.51");
    }

    @Test
    public void aWeightOutsideTheToleranceRaisesAnAlarmWithItsCategoryAndPhotos() throws Exception {
        MoreZanCunActivity zan = open("暂存点", MoreZanCunActivity.class);
        YiFeiZanWeightActivity weight = weighFirstBag(zan, new Intent[1]);
        weigh(weight, "2.00");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_result) != null);
        Dialog alarm = ShadowDialog.getLatestDialog();
        // 2.00 is 0.50 above the 1.50 collection weight, and the dialog title names that 0.50kg
        // figure.
        assertTrue(((TextView) alarm.findViewById(R.id.tv_title)).getText().toString().contains("相差超过0.50kg"));
        // OK is refused first for lacking a category and then for lacking a photo. Each refusal is
        // checked before the missing item is supplied.
        tap(alarm.findViewById(R.id.btn_ok));
        assertEquals("请选择报警类型", latestToast());
        tap(alarm.findViewById(R.id.tv_result));
        tapRow(alarm.findViewById(R.id.listView), 1);
        assertEquals("泄露报警", ((TextView) alarm.findViewById(R.id.tv_result)).getText().toString());
        tap(alarm.findViewById(R.id.btn_ok));
        assertEquals("请上传图片", latestToast());
        photo(weight, alarm.findViewById(R.id.menuRecyclerView));
        tap(alarm.findViewById(R.id.btn_ok));
        waitFor(() -> "报警已提交".equals(latestToast()));
        tap(weight.findViewById(R.id.btn_smt));
        waitFor(weight::isFinishing);

        JSONObject a = server.where("mwAlarms", "mwInfoId", "3").get(0);
        // The alarm is stored with its category, unconfirmed status and frequency 2.
        assertEquals("泄露报警 未确认 2", a.getString("categoryName") + " " + a.getString("alarmConfirmStatus") + " " + a.getString("frequency"));
        assertTrue(server.files.containsKey(a.getString("imgUrl")));
        // The weight check has isWarn 1. The stage keeps the out-of-tolerance weight, isWorn 1 and
        // the same image path as the alarm.
        assertEquals("1", server.where("mwWeightChecks", "msInfoId", "3").get(0).getString("isWarn"));
        assertEquals("2.00 1 " + a.getString("imgUrl"), stored("YF0021").getString("weight") + " " + stored("YF0021").getString("isWorn")
                + " " + stored("YF0021").getString("imgUrl"));
    }

    @Test
    public void theSummaryShowsFromTheFirstScanAndDropsWeighedBagsOnReturnFromTheToDoList() {
        MoreZanCunActivity zan = open("暂存点", MoreZanCunActivity.class);
        ListView bags = zan.findViewById(R.id.listView);
        scanBag(zan, "YF0011"); // weighed here yesterday: 2.05 kg
        waitFor(() -> bags.getAdapter().getCount() == 1);
        // The summary area re_1 becomes visible from the first scan.
        assertEquals(View.VISIBLE, zan.findViewById(R.id.re_1).getVisibility());
        handScan(zan, "YF0021"); // not weighed here yet
        waitFor(() -> bags.getAdapter().getCount() == 2);
        // There are two bags, but only YF0011's 2.05 kg counts, since YF0021 has no weight here
        // yet.
        assertEquals("2 2.05 门诊部", text(zan, R.id.all_number) + " " + text(zan, R.id.all_weight) + " " + text(zan, R.id.tv_keshi));

        tap(zan.findViewById(R.id.tv_daiban));
        Intent started = nextStarted(zan);
        DaiBanActivity todo = start(DaiBanActivity.class, started);
        ListView records = todo.findViewById(R.id.listView);
        waitFor(() -> records.getAdapter().getCount() == 1);
        // Leaving the to-do list with back, without signing, still makes the storage point drop
        // the weighed bag. Only YF0021 remains, at 0.0 kg.
        todo.onBackPressed();
        back(zan, started, todo);
        assertEquals(1, bags.getAdapter().getCount());
        assertEquals("1 0.0 门诊部 YF0021", text(zan, R.id.all_number) + " " + text(zan, R.id.all_weight) + " "
                + text(zan, R.id.tv_keshi) + " " + text(zan, R.id.tv_no));
    }
}
