/*
 * Checks the outbound document list and its detail, down to one bag's stages, and the date-range
 * dialog on the list screen. The first test reaches the list through the hub's button; the date
 * tests log in and start the list from a bare intent.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.chukuDan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.FeiWuActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.WasteTestBase;
import alrino.org.earhospital.activity.Main.catch9.yiFei.huishouDan.ZhaDaiDetileActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ChuKuDanTest extends WasteTestBase {

    @Test
    public void warehouseOutDocumentsWithTheCompanyAndTheBagsShipped() {
        FeiWuActivity hub = hub();
        tap(hub.findViewById(R.id.btn_chuku));
        ChuKuDanActivity docs = start(ChuKuDanActivity.class, nextStarted(hub));
        ListView list = docs.findViewById(R.id.listView);
        // The list loads asynchronously, and the fixture holds one outbound document.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // tv_number shows the number of bags in the document, 1 here.
        assertEquals("CK00000001 1", text(rowView(list, 0), R.id.tv_order_id) + " " + text(rowView(list, 0), R.id.tv_number));

        ChuKuDanDetileActivity doc = start(ChuKuDanDetileActivity.class, openRow(docs, list, 0));
        waitFor(() -> text(doc, R.id.tv_no).equals("CK00000001"));
        assertEquals("绿源医疗废物处置有限公司 1.10 检验科 病理性", text(doc, R.id.tv_weight_2) + " " + text(doc, R.id.tv_weight_1) + " "
                + text(doc, R.id.tv_keshi) + " " + text(doc, R.id.tv_fei_leixing));

        ListView bags = doc.findViewById(R.id.listView);
        // A bag row opens the bag detail screen from the huishouDan package, which is reused here.
        ZhaDaiDetileActivity bag = start(ZhaDaiDetileActivity.class, openRow(doc, bags, 0));
        assertEquals("YF0033", text(bag, R.id.tv_bianma_no));
        ListView stages = bag.findViewById(R.id.listView);
        // The bag has four stage rows. Row 3, the shipping stage, shows the weigher and 1.10, the
        // same weight the document shows.
        assertEquals(4, stages.getAdapter().getCount());
        View out = rowView(stages, 3);
        assertEquals("出库称重人 刘洋 1.10", text(out, R.id.tv_name_1) + " " + text(out, R.id.tv_name) + " " + text(out, R.id.tv_weight_no));
    }

    @Test
    public void aLeapDayIsTakenAsADate() {
        login("admin", "123456");
        ChuKuDanActivity docs = start(ChuKuDanActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChuKuDanActivity.class));
        tap(docs.findViewById(R.id.iv_rili));
        Dialog d = ShadowDialog.getLatestDialog();
        // typeRange returns true when the dialog accepts the typed range. Its first day is a leap
        // day, which exists only in a leap year such as the one typed.
        assertTrue(typeRange(d, "2024-02-29", "2024-03-01"));
    }

    @Test
    public void theRangeDialogTakesTheCurrentYearButNoDayThatDoesNotExistNorAReversedRange() {
        login("admin", "123456");
        ChuKuDanActivity docs = start(ChuKuDanActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChuKuDanActivity.class));
        checkRangeDialog(docs);
    }
}
