/*
 * Checks the warehouse-in document screens. The hub button lists one document. Its detail joins
 * departments, weigher, count, weight and waste types. Its first bag opens a stage list whose
 * third row is the warehouse-in stage, carrying the document number. The second test applies the
 * base class's shared range-dialog check to this list.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.rukuDan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.FeiWuActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.WasteTestBase;
import alrino.org.earhospital.activity.Main.catch9.yiFei.huishouDan.ZhaDaiDetileActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RuKuDanTest extends WasteTestBase {

    @Test
    public void warehouseInDocumentsWithTheBagsTheyMoved() {
        FeiWuActivity hub = hub();
        tap(hub.findViewById(R.id.btn_ruku));
        RuKuDanActivity docs = start(RuKuDanActivity.class, nextStarted(hub));
        ListView list = docs.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Document number and bag count are joined, so "RK00000001 3" checks both in one
        // assertion.
        assertEquals("RK00000001 3", text(rowView(list, 0), R.id.tv_order_id) + " " + text(rowView(list, 0), R.id.tv_number));

        RuKuDanDetileActivity doc = start(RuKuDanDetileActivity.class, openRow(docs, list, 0));
        // Waiting on the department text shows the detail reply has arrived before the other
        // fields are read. Departments here are joined with "、", whereas the types below use
        // commas.
        waitFor(() -> text(doc, R.id.tv_keshi).equals("检验科、门诊部"));
        assertEquals("RK00000001 张伟 3 4.45", text(doc, R.id.tv_no) + " " + text(doc, R.id.tv_keshi_peple) + " "
                + text(doc, R.id.tv_number) + " " + text(doc, R.id.tv_weight_1));
        assertEquals("感染性,药物性,病理性", text(doc, R.id.tv_fei_leixing));

        ListView bags = doc.findViewById(R.id.listView);
        assertEquals("YF0031", text(rowView(bags, 0), R.id.tv_order));
        ZhaDaiDetileActivity bag = start(ZhaDaiDetileActivity.class, openRow(doc, bags, 0));
        ListView stages = bag.findViewById(R.id.listView);
        assertEquals(3, stages.getAdapter().getCount());
        // Index 2 is the last of the three stages, after collection and storage point.
        View in = rowView(stages, 2);
        assertEquals("入库单号 RK00000001 入库称重人 张伟 2.75", text(in, R.id.tv_no_1) + " " + text(in, R.id.tv_no) + " "
                + text(in, R.id.tv_name_1) + " " + text(in, R.id.tv_name) + " " + text(in, R.id.tv_weight_no));
    }

    @Test
    public void theRangeDialogTakesLeapDaysAndTheCurrentYearButNoDayThatDoesNotExist() {
        // Logs in and opens the screen with a bare intent, skipping the hub, because only the
        // range dialog is exercised.
        login("admin", "123456");
        RuKuDanActivity docs = start(RuKuDanActivity.class, new Intent(RuntimeEnvironment.getApplication(), RuKuDanActivity.class));
        checkRangeDialog(docs);
    }
}
