/*
 * Checks the older alarm detail screen. It is started with an ArrayBeanUtil that carries the alarm
 * row's map, loads the alarm from the server by its id, shows the recovery document's fields and
 * bag list, and opens a bag's own screen from that list.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.baojing;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.WasteTestBase;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

public class OrderYiShiTest extends WasteTestBase {

    @Test
    public void theOlderAlarmDetailShowsTheBagsWeighingsAndOpensOneBag() {
        login("admin", "123456");
        Map<String, Object> row = new HashMap<>();
        // Only "id" is put into the row map; every field the screen shows must therefore come from
        // the server load.
        row.put("id", "1"); // an alarm row as the alarm list hands it on
        ArrayBeanUtil utile = new ArrayBeanUtil();
        utile.setmMap(row);
        OrderYiShiActivity detail = start(OrderYiShiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderYiShiActivity.class).putExtra("utile", utile));
        // The fields fill in only after the asynchronous load, so the test waits on tv_type first.
        waitFor(() -> text(detail, R.id.tv_type).equals("泄露报警"));
        assertEquals("HS00000003 检验科 感染性", text(detail, R.id.tv_no) + " " + text(detail, R.id.tv_keshi) + " " + text(detail, R.id.tv_fei_leixing));
        assertEquals("张伟 2.4 李明", text(detail, R.id.tv_keshi_peple) + " " + text(detail, R.id.tv_weight_1) + " " + text(detail, R.id.tv_zan_peple));
        ListView bags = detail.findViewById(R.id.listView);
        assertEquals(3, bags.getAdapter().getCount());
        // Row 0 of the bag list opens LoseActivity for bag YF0031.
        LoseActivity lose = start(LoseActivity.class, openRow(detail, bags, 0));
        assertEquals("YF0031", text(lose, R.id.tv_no));
    }
}
