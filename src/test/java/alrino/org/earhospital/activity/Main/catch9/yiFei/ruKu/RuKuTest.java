package alrino.org.earhospital.activity.Main.catch9.yiFei.ruKu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.WasteTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RuKuTest extends WasteTestBase {

    /** Weighs on the weighing screen ruku opened (a leak alarm with a photo if the weight is off) and brings its result back. */
    private YiFeiRuKuWeightActivity weighOn(RuKuActivity ruku, String kg, boolean off) throws Exception {
        Intent started = nextStarted(ruku);
        YiFeiRuKuWeightActivity weight = start(YiFeiRuKuWeightActivity.class, started);
        weigh(weight, kg);
        if (off) {
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_result) != null);
            Dialog alarm = ShadowDialog.getLatestDialog();
            tapRow(alarm.findViewById(R.id.listView), 1); // 泄露报警
            photo(weight, alarm.findViewById(R.id.menuRecyclerView));
            tap(alarm.findViewById(R.id.btn_ok));
            waitFor(() -> "报警已提交".equals(latestToast()));
        }
        tap(weight.findViewById(R.id.btn_smt));
        back(ruku, started, weight);
        return weight;
    }

    /** The bag's warehouse-in stage as the server keeps it. */
    private JSONObject in(String code) throws Exception {
        return server.where("mwInfos", "code_num", code).get(0).getJSONArray("mwDetail").getJSONObject(2);
    }

    @Test
    public void theScaleListShowsEachDeviceFound() throws Exception {
        checkScaleList(weighingFor(open("垃圾入库", RuKuActivity.class), "YF0011", YiFeiRuKuWeightActivity.class).get());
    }

    @Test
    public void storedBagsGoIntoTheWarehouseWeighedSinglyOrAsABatch() throws Exception {
        RuKuActivity ruku = open("垃圾入库", RuKuActivity.class);
        scanBag(ruku, "YF0021"); // collected today, not yet at the storage point
        waitFor(() -> "请先走回收/暂存点流程".equals(latestToast()));
        scanBag(ruku, "YF0011");
        scanBag(ruku, "YF0012");
        ListView bags = ruku.findViewById(R.id.listView);
        waitFor(() -> bags.getAdapter().getCount() == 2);
        tapRow(bags, "YF0011"); // on its own
        YiFeiRuKuWeightActivity single = weighOn(ruku, "2.50", true); // 0.45 kg more than at the storage point
        assertEquals("2.05", ((TextView) single.findViewById(R.id.tv_weight_2)).getText().toString());
        tap(ruku.findViewById(R.id.ib_check)); // batch: the rows still to weigh are selected
        tap(ruku.findViewById(R.id.btn_smt));
        YiFeiRuKuWeightActivity batch = weighOn(ruku, "1.10", false); // YF0012 weighed 1.00 at the storage point
        assertEquals("入库单号", ((TextView) batch.findViewById(R.id.tv_zhadai)).getText().toString());
        assertEquals("3.60", ((TextView) ruku.findViewById(R.id.all_weight)).getText().toString());

        tap(ruku.findViewById(R.id.btn_smt));
        Intent started = nextStarted(ruku);
        String no = started.getStringExtra("recoveryNo");
        CHuRuKuConfirmActivity confirm = start(CHuRuKuConfirmActivity.class, started);
        assertEquals("入库单号：" + no, ((TextView) confirm.findViewById(R.id.tv_huishou_dan)).getText().toString());
        signOff(confirm);
        assertEquals("入库成功", latestToast());
        back(ruku, started, confirm);
        assertEquals(0, bags.getAdapter().getCount());

        JSONObject w = server.where("mwWarehouses", "warehose_no", no).get(0);
        // the weighed total; the batch row carries the bag's earlier weight (2.50 + 1.00)
        assertEquals("2 3.60 张伟", w.getString("num") + " " + w.getString("weight") + " " + w.getString("warehose_peo"));
        assertTrue(server.files.containsKey(w.getString("sign_url_ware")));
        assertEquals("2.50 1 1 " + no, in("YF0011").getString("weight") + " " + in("YF0011").getString("num") + " "
                + in("YF0011").getString("isWorn") + " " + in("YF0011").getString("ticket"));
        JSONObject alarm = server.where("mwAlarms", "mwInfoId", no).get(0); // raised under the number, tied to the bag weighed
        assertEquals(alarm.getString("id"), in("YF0011").getString("alarmId"));
        assertTrue(server.files.containsKey(alarm.getString("imgUrl")));
        assertEquals("1.00 2 李明", in("YF0012").getString("weight") + " " + in("YF0012").getString("num") + " " + in("YF0012").getString("signPeo"));
    }
}
