/*
 * Covers shipping bags out of the warehouse: scanning into the outbound list, weighing on a
 * Bluetooth scale picked from a list, choosing the collecting company and signing, then reading
 * back the records the fake server keeps. The one-key path ships all stock at once and is refused
 * when it is tried again with nothing left. The remaining tests cover how a blank outbound number
 * is requested again, that unweighed bags are not shipped, that the scale is read again after the
 * weighing screen resumes, and that the hub hides the storage-point cell.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.chuKu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.FeiWuActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.WasteTestBase;
import alrino.org.earhospital.activity.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;

public class ChuKuTest extends WasteTestBase {

    /** The bag's shipping stage as the server keeps it. */
    private JSONObject out(String code) throws Exception {
        // The first bag record with that code is taken, and index 3 of its mwDetail array is read.
        // A bag with fewer than four stages makes getJSONObject throw.
        return server.where("mwInfos", "code_num", code).get(0).getJSONArray("mwDetail").getJSONObject(3);
    }

    @Test
    public void aBagInStockIsWeighedOnAPickedScaleAndShippedToTheChosenCompany() throws Exception {
        ChuKuActivity chuku = open("垃圾出库", ChuKuActivity.class);
        scanBag(chuku, "YF0011"); // at the storage point, not in the warehouse
        // The refused scan leaves the list empty, so the count of 1 awaited below comes only from
        // YF0031.
        waitFor(() -> "请先入库后重试！".equals(latestToast()));
        scanBag(chuku, "YF0031");
        ListView bags = chuku.findViewById(R.id.listView);
        waitFor(() -> bags.getAdapter().getCount() == 1);
        tapRow(bags, 0);
        Intent started = nextStarted(chuku);
        YiFeiChuKuWeightActivity weight = start(YiFeiChuKuWeightActivity.class, started);
        // 2.75 is the weight already stored for the bag before shipping; the scale reading below
        // replaces it.
        assertEquals("2.75", ((TextView) weight.findViewById(R.id.tv_weight_3)).getText().toString());
        tap(weight.findViewById(R.id.btn_lanya));
        found(weight, "BT-SCALE"); // not connected on its own: picked from the list
        // The device dialog is the latest dialog shown; tapping row 0 picks BT-SCALE, and
        // MyApplication then reports it as the connected socket name.
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.listView), 0);
        waitFor(() -> "BT-SCALE".equals(MyApplication.getSocketName()));
        assertEquals("BT-SCALE", ((TextView) weight.findViewById(R.id.tv_yes_lanya)).getText().toString());
        weigh(weight, "2.80");
        tap(weight.findViewById(R.id.btn_smt));
        back(chuku, started, weight);

        // Once the bag is weighed, submitting starts the confirm screen. Its intent carries the
        // recoveryNo that is used below to find the server record.
        tap(chuku.findViewById(R.id.btn_smt));
        started = nextStarted(chuku);
        ChuKuConfirmActivity confirm = start(ChuKuConfirmActivity.class, started);
        TextView company = confirm.findViewById(R.id.tv_huishou_gongsi);
        // The company field is filled with a default by an asynchronous load; the popup then lists
        // the companies, and row 1 picks a different one.
        waitFor(() -> "绿源医疗废物处置有限公司".contentEquals(company.getText()));
        tap(company);
        PopupWindow companies = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tapRow(companies.getContentView().findViewById(R.id.listView), 1);
        assertEquals("安康环保科技有限公司", company.getText().toString());
        signOff(confirm);
        assertEquals("出库成功", latestToast());
        back(chuku, started, confirm);

        String no = started.getStringExtra("recoveryNo");
        JSONObject o = server.where("mwOutbounds", "out_stock_no", no).get(0);
        // Popup row 1 is stored as recovery_comp 2. num is 1 for the single bag, and weight is the
        // 2.80 scale reading rather than the earlier 2.75.
        assertEquals("2 陈静 1 2.80", o.getString("recovery_comp") + " " + o.getString("recovery_comp_peo") + " " + o.getString("num") + " " + o.getString("weight"));
        // The shipping stage gets the new weight and the signer, and its ticket is set to the
        // outbound number, which ties the bag to its document.
        assertEquals("2.80 陈静 " + no, out("YF0031").getString("weight") + " " + out("YF0031").getString("signPeo") + " " + out("YF0031").getString("ticket"));
    }

    /** 一键出库 on the hub: the outbound document of all the stock, once its company has loaded. */
    private static OneChuKuConfirmActivity oneKey(FeiWuActivity hub) {
        // Waiting for the company text means the asynchronous load has finished before a caller
        // signs or reads the number.
        tapMenu(hub, "一键出库");
        OneChuKuConfirmActivity one = start(OneChuKuConfirmActivity.class, nextStarted(hub));
        TextView company = one.findViewById(R.id.tv_huishou_gongsi);
        waitFor(() -> "绿源医疗废物处置有限公司".contentEquals(company.getText()));
        return one;
    }

    @Test
    public void oneKeyShipsAllTheStockAndThenFindsNothingLeft() throws Exception {
        FeiWuActivity hub = hub();
        OneChuKuConfirmActivity one = oneKey(hub);
        // The outbound number is read from the screen before signing, because it is the key used
        // to find the server record afterwards.
        String no = text(one, R.id.tv_huishou_dan);
        signOff(one);
        assertEquals("出库成功", latestToast());
        JSONObject o = server.where("mwOutbounds", "out_stock_no", no).get(0);
        // num and weight are totals over the stock: 2 bags weighing 3.35 kg together.
        assertEquals("2 3.35 刘洋", o.getString("num") + " " + o.getString("weight") + " " + o.getString("recovery_comp_peo"));
        assertEquals(no, out("YF0032").getString("ticket"));

        // A second tap finds the stock empty, so it only shows a toast and starts no activity.
        tapMenu(hub, "一键出库");
        waitFor(() -> "没有要出库的医废信息".equals(latestToast()));
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void eachSignatureTimeIsSavedWithItsOwnSignature() throws Exception {
        FeiWuActivity hub = hub();
        OneChuKuConfirmActivity one = oneKey(hub);
        String no = text(one, R.id.tv_huishou_dan);
        sign(one, R.id.re_5); // the warehouse keeper signs first (signUrlStock)
        Thread.sleep(1100); // the times are kept to the second
        sign(one, R.id.re_6); // then the company's man (signUrlComp)
        // Submitting finishes the screen. The two times are then compared as strings, which orders
        // them correctly only if both share one fixed-width format.
        tap(one.findViewById(R.id.btn_qian_zi));
        waitFor(one::isFinishing);
        JSONObject o = server.where("mwOutbounds", "out_stock_no", no).get(0);
        assertTrue(o.getString("sign_time_stock") + " before " + o.getString("sign_time_comp"),
                o.getString("sign_time_stock").compareTo(o.getString("sign_time_comp")) < 0);
    }

    @Test
    public void aBlankOutboundNumberIsNotAskedForAgainAndAgainNorAreUnweighedBagsShipped() throws Exception {
        // A one-element array lets the lambda count calls, since a captured local variable must be
        // effectively final.
        int[] asked = {0};
        // The first request is answered with a blank number and every later one with a real
        // number, so the count shows how often the screen asks.
        server.on("communal/getOutNo", r -> Backend.ok(++asked[0] == 1 ? "" : "CK00000009"));
        ChuKuActivity chuku = open("垃圾出库", ChuKuActivity.class);
        waitFor(() -> "未获取到出库单号".equals(latestToast()));
        // Opening the screen asks exactly once: the blank answer is reported with a toast and not
        // retried in a loop.
        assertEquals(1, asked[0]);
        scanBag(chuku, "YF0031");
        ListView bags = chuku.findViewById(R.id.listView);
        waitFor(() -> bags.getAdapter().getCount() == 1);
        tap(chuku.findViewById(R.id.btn_smt)); // not weighed yet; the number is fetched now
        waitFor(() -> "请称重完成后重试".equals(latestToast()));
        // Submitting asks for the number a second time, then refuses because the bag has no
        // weight, and starts nothing.
        assertEquals(2, asked[0]);
        assertNull(shadowOf(chuku).getNextStartedActivity());
    }

    @Test
    public void theScaleIsReadAgainAfterTheWeighingScreenComesBack() throws Exception {
        // weighingFor hands back an ActivityController, so the test can drive the weighing
        // screen's lifecycle by hand.
        ActivityController<YiFeiChuKuWeightActivity> c = weighingFor(open("垃圾出库", ChuKuActivity.class), "YF0031", YiFeiChuKuWeightActivity.class);
        weigh(c.get(), "2.80");
        c.pause().resume(); // e.g. back from the camera
        // The second reading is the actual check: a new value must still arrive after the pause
        // and resume.
        weigh(c.get(), "2.85");
    }

    @Test
    public void withoutAStoragePointItsCellIsHiddenAlsoWhenItIsTheLast() throws Exception {
        // The user's menu ids end with 20, out of numeric order, which covers the last position
        // named in the test.
        server.where("users", "account", "admin").get(0).put("menuMedical", "16,17,18,19,21,22,23,24,25,26,20");
        // Together with the menu list, this role value sets up the user without a storage point.
        server.db.getJSONObject("mwRole").getJSONObject("recovery").put("value", "456fba3585d84c5b91214bbbc231b910");
        FeiWuActivity hub = hub();
        androidx.recyclerview.widget.RecyclerView grid = hub.findViewById(R.id.menuRecyclerView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // Every cell is checked, because the hidden cell could otherwise sit at any position in
        // the grid.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++)
            assertFalse(hasText(item(grid, i), "暂存点"));
    }
}
