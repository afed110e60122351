/*
 * Covers waste collection: scanning bags, giving each one a type, weighing on a scale,
 * photographing and signing the collection document, then checking the server's records. The
 * helpers build state step by step: one screen opened with one bag scanned, then that bag typed
 * and tapped, and a whole row weighed through the weighing screen. Further tests cover scanning
 * while a bag is on the scale, a scale search that ends with nothing found, the bag adapter's
 * list, type lists that fail on both collecting screens, and the screen used without a scale.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.huiShou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.WasteTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HuiShouTest extends WasteTestBase {

    /** Picks the type cell, taps the bag's row, weighs it on the scale with count pieces and submits. */
    private void weighRow(MoreHuiShouActivity more, int type, int row, String kg, String count) throws Exception {
        // The type cell is tapped first so that the bag gets that type; the row tap then starts
        // the weighing screen.
        tap(item(more.findViewById(R.id.menuRecyclerView), type));
        tapRow(more.findViewById(R.id.listView), row);
        Intent started = nextStarted(more);
        YiFeiWeightActivity weight = start(YiFeiWeightActivity.class, started);
        weigh(weight, kg);
        type(weight, R.id.et_number, count);
        tap(weight.findViewById(R.id.btn_smt));
        back(more, started, weight);
    }

    @Test
    public void bagsAreScannedTypedWeighedPhotographedSignedAndCollected() throws Exception {
        MoreHuiShouActivity more = firstBagScanned();
        ListView bags = more.findViewById(R.id.listView);
        // A hand-scanned bag from a second office makes tv_keshi list both offices, joined by a
        // comma in scan order.
        handScan(more, "YF0003");
        waitFor(() -> bags.getAdapter().getCount() == 2);
        assertEquals("检验科,门诊部", ((TextView) more.findViewById(R.id.tv_keshi)).getText().toString());
        // The newest bag sits in row 0, so YF0003 is weighed there and YF0001 in row 1.
        weighRow(more, 2, 0, "1.25", "2"); // YF0003 损伤性
        weighRow(more, 0, 1, "0.80", "1"); // YF0001 感染性
        // The total is the sum over the weighed rows: 1.25 + 0.80 = 2.05.
        assertEquals("2.05", ((TextView) more.findViewById(R.id.all_weight)).getText().toString());

        tap(more.findViewById(R.id.btn_smt));
        Intent started = nextStarted(more);
        ConfirmActivity confirm = start(ConfirmActivity.class, started);
        TextView no = confirm.findViewById(R.id.tv_huishou_dan);
        waitFor(() -> no.getText().toString().startsWith("回收单号：HS"));
        photo(confirm, confirm.findViewById(R.id.menuRecyclerView));
        // Submitting before signing is refused with a toast, so the steps run in order: photo,
        // first try, then signatures.
        tap(confirm.findViewById(R.id.btn_qian_zi));
        assertEquals("请先签字后重试！", latestToast());
        signOff(confirm);
        assertEquals("回收成功", latestToast());
        back(more, started, confirm);
        // After a successful collection the bag list is emptied.
        assertEquals(0, bags.getAdapter().getCount());

        // The shown text begins with the five-character label 回收单号：, so substring(5) leaves the
        // bare number stored as recovery_no.
        JSONObject rec = server.where("mwRecoveries", "recovery_no", no.getText().toString().substring(5)).get(0);
        assertEquals("2.05", rec.getString("total_weight_one"));
        assertEquals("检验科,门诊部", rec.getString("office_name"));
        for (String img : new String[]{"depart_scene_url", "sign_url_office", "sign_url_recovery_one"})
            assertTrue(img, server.files.containsKey(rec.getString(img)));
        JSONObject bag = server.where("mwInfos", "code_num", "YF0003").get(0);
        // Type cells are stored as index plus one: cell 2 gives "3".
        assertEquals("3", bag.getString("type"));
        JSONObject collected = bag.getJSONArray("mwDetail").getJSONObject(0);
        // Stage 0 is the collection stage; it holds the weight and count typed on the scale screen
        // and the collector.
        assertEquals("1.25 2 张伟", collected.getString("weight") + " " + collected.getString("num") + " " + collected.getString("signPeoTwo"));
    }

    /** The collecting screen, its waste types loaded, with bag YF0001 scanned. */
    private MoreHuiShouActivity firstBagScanned() {
        MoreHuiShouActivity more = open("垃圾回收", MoreHuiShouActivity.class);
        RecyclerView types = more.findViewById(R.id.menuRecyclerView);
        // The test waits for all six type cells, so later taps by index land on loaded cells.
        waitFor(() -> types.getAdapter().getItemCount() == 6);
        scanBag(more, "YF0001");
        ListView bags = more.findViewById(R.id.listView);
        waitFor(() -> bags.getAdapter().getCount() == 1);
        return more;
    }

    /** The collecting screen with bag YF0001 scanned, typed 感染性 and tapped to be weighed. */
    private MoreHuiShouActivity firstBagTapped() {
        MoreHuiShouActivity more = firstBagScanned();
        tap(item(more.findViewById(R.id.menuRecyclerView), 0));
        tapRow(more.findViewById(R.id.listView), 0);
        return more;
    }

    @Test
    public void aBagScannedWhileAnotherIsWeighedKeepsTheWeightOnTheBagTapped() throws Exception {
        MoreHuiShouActivity more = firstBagTapped();
        ListView bags = more.findViewById(R.id.listView);
        // The weighing screen is started but left open while another bag is scanned on the screen
        // behind it.
        Intent started = nextStarted(more);
        YiFeiWeightActivity weight = start(YiFeiWeightActivity.class, started);
        handScan(more, "YF0002"); // the same office's next bag, scanned while YF0001 is on the scale
        waitFor(() -> bags.getAdapter().getCount() == 2);
        weigh(weight, "0.80");
        type(weight, R.id.et_number, "1");
        tap(weight.findViewById(R.id.btn_smt));
        back(more, started, weight);
        // Rows are found by code, not by position: the new scan moved YF0001 down, yet the weight
        // must still land on YF0001.
        assertTrue(hasText(row(bags, "YF0001"), "0.80"));
        assertTrue(hasText(row(bags, "YF0002"), "未称重"));
        // tv_no lists the codes newest first.
        assertEquals("YF0002,YF0001", ((TextView) more.findViewById(R.id.tv_no)).getText().toString());
    }

    @Test
    public void withNoScaleNearTheConnectingWaitEndsAndTheListShowsTheDevicesFound() throws Exception {
        YiFeiWeightActivity weight = start(YiFeiWeightActivity.class, nextStarted(firstBagTapped()));
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        // Sending the discovery-finished broadcast by hand stands for a search that found no
        // scale; idling the main looper delivers it.
        weight.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(connecting.isShowing());
        checkScaleList(weight);
    }

    @Test
    public void aListGivenToTheBagRowsIsTheOneTheyShow() {
        // One empty row map is enough, because only the count is checked, not the row contents.
        ArrayList<Map<String, Object>> rows = new ArrayList<>();
        rows.add(new HashMap<>());
        // The adapter is built with an empty list and setList then replaces it, so a count of 1
        // shows the new list is the one being served.
        MoreHuiShouAdapter1 adapter = new MoreHuiShouAdapter1(RuntimeEnvironment.getApplication(), new ArrayList<>());
        adapter.setList(rows);
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void aTypeListThatFailsIsToldOnceAndNotAskedForAgainAndAgain() throws Exception {
        // Registering null for the path makes each type-list request fail.
        server.on("communal/MwTypeList", null); // the server no longer answers it
        open("垃圾回收", MoreHuiShouActivity.class);
        toldOnlyOnce("请求网络错误，请重试！");
        // A recovery type of "0" makes the hub open SimpleHuiShouActivity. ShadowToast.reset
        // clears the toast count so the second check starts from zero.
        server.db.getJSONObject("mwRole").getJSONObject("recovery").put("type", "0");
        ShadowToast.reset();
        open("垃圾回收", SimpleHuiShouActivity.class);
        toldOnlyOnce("请求网络错误，请重试！");
    }

    /** text is shown, and a second later nothing more has been shown. */
    private static void toldOnlyOnce(String text) throws InterruptedException {
        waitFor(() -> text.equals(latestToast()));
        // The toast count is taken once the message has appeared. After a one-second sleep, idling
        // the main looper runs any retries posted meanwhile, and the count must not have grown.
        int shown = ShadowToast.shownToastCount();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutAScaleEachBagNeedsATypeAndACollectedBagIsRefused() throws Exception {
        server.db.getJSONObject("mwRole").getJSONObject("recovery").put("type", "0");
        SimpleHuiShouActivity simple = open("垃圾回收", SimpleHuiShouActivity.class);
        scanBag(simple, "YF0011");
        // YF0011 has already been collected, so its scan is refused.
        waitFor(() -> "此件已回收".equals(latestToast()));
        scanBag(simple, "YF0002");
        TextView code = simple.findViewById(R.id.tv_no);
        waitFor(() -> "YF0002".contentEquals(code.getText()));
        tap(simple.findViewById(R.id.btn_smt));
        // On this screen every bag needs a type before submitting; the scanned bag has none yet.
        assertEquals("请选择医废类型后重试", latestToast());
        ListView bags = simple.findViewById(R.id.listView);
        tap(bags.getAdapter().getView(0, null, bags).findViewById(R.id.btnSetType));
        // The types are offered in an AlertDialog list, and row 1 picks 病理性.
        ListView kinds = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        tapRow(kinds, 1); // 病理性

        tap(simple.findViewById(R.id.btn_smt));
        Intent started = nextStarted(simple);
        ConfirmActivity confirm = start(ConfirmActivity.class, started);
        TextView no = confirm.findViewById(R.id.tv_huishou_dan);
        waitFor(() -> no.getText().toString().startsWith("回收单号：HS"));
        signOff(confirm);
        back(simple, started, confirm);
        // After collecting, the code field is cleared, ready for the next bag.
        assertEquals("", code.getText().toString());
        JSONObject bag = server.where("mwInfos", "code_num", "YF0002").get(0);
        // Row 1 of the type list is stored as type "2", index plus one as on the scale screen.
        assertEquals("2", bag.getString("type"));
        JSONObject collected = bag.getJSONArray("mwDetail").getJSONObject(0);
        // Without a scale the collection stage gets weight 0.00 and a count of 1.
        assertEquals("0.00 1", collected.getString("weight") + " " + collected.getString("num"));
    }
}
