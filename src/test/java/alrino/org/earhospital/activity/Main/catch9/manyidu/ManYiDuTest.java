/*
 * Tests the satisfaction survey across its two screens. `ManYiDuActivity` refuses to go on until
 * every item is rated and each unsatisfied item has a reason. It then starts `ManYiDuTwoActivity`
 * for the saving suggestions. Submitting there stores one `surveys` record. Replaying the second
 * screen's result into the first makes the first screen finish.
 */
package alrino.org.earhospital.activity.Main.catch9.manyidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ManYiDuTest extends JobTestBase {

    @Test
    public void everyItemIsRatedAnUnsatisfiedOneWithAReasonThenTheSurveyIsSaved() throws Exception {
        ManYiDuActivity rate = Robolectric.buildActivity(ManYiDuActivity.class, openMenu(login("admin", "123456"), "满意度调查")).setup().get();
        ListView items = rate.findViewById(R.id.listView);
        // Only one item is rated, so going on is refused.
        tap(row(items, "保洁服务").findViewById(R.id.rb_2));
        tap(rate.findViewById(R.id.btn_next));
        assertEquals("请为每一项打分", latestToast());
        tap(row(items, "维修响应速度").findViewById(R.id.rb_2));
        // The rb_4 choice on 安保服务 is an unsatisfied grade, so that item also needs a reason.
        tap(row(items, "安保服务").findViewById(R.id.rb_4));
        tap(rate.findViewById(R.id.btn_next));
        assertEquals("请为每一项打分", latestToast()); // an unsatisfied item needs its reason
        ((EditText) row(items, "安保服务").findViewById(R.id.et_yijian)).setText("夜间巡逻不到位");
        tap(rate.findViewById(R.id.btn_next));
        Intent next = nextStarted(rate);

        ManYiDuTwoActivity suggest = Robolectric.buildActivity(ManYiDuTwoActivity.class, next).setup().get();
        type(suggest, R.id.et_jieshui, "卫生间改感应龙头");
        tap(suggest.findViewById(R.id.btn_smt));
        waitFor(suggest::isFinishing);
        assertEquals("已提交至后台，感谢您的宝贵意见", latestToast());
        JSONObject saved = server.where("surveys", null, null).get(0);
        // Grades are keyed by item id: "3" holds 安保服务's grade 4 and "1" holds grade 2.
        assertEquals(4, saved.getJSONObject("grades").getInt("3"));
        assertEquals(2, saved.getJSONObject("grades").getInt("1"));
        // Each reason is stored followed by a comma, even when there is only one.
        assertEquals("夜间巡逻不到位,", saved.getString("dissatisfiedContent"));
        assertEquals("卫生间改感应龙头", saved.getString("waterSavingSuggestion"));
        // The empty electricity suggestion is saved as 无.
        assertEquals("无", saved.getString("electricitySavingSuggestion"));
        // The second screen's result, fed back to the rating screen, makes it finish.
        shadowOf(rate).receiveResult(next, shadowOf(suggest).getResultCode(), shadowOf(suggest).getResultIntent());
        assertTrue(rate.isFinishing());
    }
}
