/*
 * Tests tracing a bag. The search screen refuses to search with no code, takes a code through the
 * scanner screen's manual entry, and opens a detail screen listing every stage with role, person,
 * weight and state. An unknown code ends in a not-found message. A stage whose weight time holds
 * only a day makes the whole trace fail to parse, so nothing is listed.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.zhuizong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.WasteTestBase;

import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

public class ZhuiZongTest extends WasteTestBase {

    @Test
    public void aScannedBagIsTracedThroughEveryStageWithWeightsAndPeople() {
        ZhuiZongActivity search = start(ZhuiZongActivity.class, openMenu(hub(), "垃圾追踪"));
        tap(search.findViewById(R.id.btn_smt));
        assertEquals("请扫码或输入单号后重试", latestToast());

        tap(search.findViewById(R.id.tv_no));
        Intent started = nextStarted(search);
        CaptureActivity scanner = start(CaptureActivity.class, started);
        // The test depends on this layout: the scanner's first content child is a form, whose
        // child 0 is the code field and whose child 1 confirms it.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("YF0033");
        tap(form.getChildAt(1));
        // The scanner's result is handed back by hand, then the main looper is idled so the search
        // screen handles it and starts the detail screen.
        shadowOf(search).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        ZhuiZongDetileActivity trace = start(ZhuiZongDetileActivity.class, nextStarted(search));
        ListView stages = trace.findViewById(R.id.listView);
        waitFor(() -> stages.getAdapter().getCount() == 4);
        assertEquals("YF0033 检验科", text(trace, R.id.tv_bianma_no) + " "
                + text(trace, R.id.tv_bumen_name));
        // One expected string per stage, in order: collection, storage point, warehouse-in and
        // warehouse-out, each 1.1 kg and normal.
        String[] expected = {"回收称重人 张伟 1.1 正常", "暂存称重人 李明 1.1 正常", "入库称重人 张伟 1.1 正常", "出库称重人 张伟 1.1 正常"};
        for (int i = 0; i < 4; i++) {
            View row = rowView(stages, i);
            assertEquals(expected[i], text(row, R.id.tv_bumen) + " " + text(row, R.id.tv_bumen_name) + " "
                    + text(row, R.id.tv_weight_no) + " " + text(row, R.id.tv_leixing_no));
        }

        type(search, R.id.et_sousuo, "YF9999"); // a code never collected
        tap(search.findViewById(R.id.btn_smt));
        start(ZhuiZongDetileActivity.class, nextStarted(search));
        // The detail screen is still started for the unknown code, and the message appears after
        // its lookup.
        waitFor(() -> "未找到该医废信息，请先回收".equals(latestToast()));
    }

    @Test
    public void aStageThatDoesNotReadIsToldAndNoPartOfTheTraceIsShown() throws Exception {
        server.where("mwInfos", "code_num", "YF0033").get(0).getJSONArray("mwDetail").getJSONObject(3)
                .put("weightTime", LocalDate.now().toString()); // the day alone
        login("admin", "123456");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ZhuiZongDetileActivity.class).putExtra("order", "YF0033");
        ZhuiZongDetileActivity trace = start(ZhuiZongDetileActivity.class, open);
        waitFor(() -> "数据解析失败".equals(latestToast()));
        // No stage is listed, not even the ones that parse.
        assertEquals(0, ((ListView) trace.findViewById(R.id.listView)).getCount());
    }
}
