/*
 * Tests the shift handover flow end to end. `shift` logs in, opens the 交接班 menu and returns the
 * intent that 交班 or 接班 starts. Admin ticks an item, picks a successor through
 * `SelectorPeosensActivity` and submits, which stores a `handovers` record. Reopening 交班 shows
 * that pending successor with submit disabled. xunjian then opens the handover from the 接班 list
 * and accepts it, which marks the record accepted.
 */
package alrino.org.earhospital.activity.Main.catch9.jiaojieban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class JiaoJieBanTest extends JobTestBase {

    /** Logs in, opens 交接班 and taps 交班 or 接班 there; returns the intent that starts. */
    private Intent shift(String account, int choice) {
        JiaoJieBanAC menu = Robolectric.buildActivity(JiaoJieBanAC.class, openMenu(login(account, "123456"), "交接班")).setup().get();
        tap(menu.findViewById(choice));
        return nextStarted(menu);
    }

    @Test
    public void aShiftHandedOverIsSeenAndConfirmedByTheSuccessor() throws Exception {
        JiaoJieBanActivtity give = Robolectric.buildActivity(JiaoJieBanActivtity.class, shift("admin", R.id.re_jiaoban)).setup().get();
        // The item list is the first child of the `ll_11` layout.
        ListView items = (ListView) ((LinearLayout) give.findViewById(R.id.ll_11)).getChildAt(0);
        tapRow(items, "钥匙已交接");
        // Submitting without a successor is refused with a toast.
        tap(give.findViewById(R.id.btn_smt));
        assertEquals("请选择接班人", latestToast());
        tap(give.findViewById(R.id.set_jieban_name));
        Intent pick = nextStarted(give);
        SelectorPeosensActivity people = Robolectric.buildActivity(SelectorPeosensActivity.class, pick).setup().get();
        tapRow(people.findViewById(R.id.city_list), "李明");
        tap(people.findViewById(R.id.tv_true));
        // The picker's result is replayed into the handover screen, which shows the chosen name.
        shadowOf(give).receiveResult(pick, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
        assertEquals("李明", ((TextView) give.findViewById(R.id.tv_jieban_name)).getText().toString());
        type(give, R.id.et_content, "3号楼空调待复查");
        tap(give.findViewById(R.id.btn_smt));
        waitFor(give::isFinishing);
        assertEquals("交接成功！", latestToast());
        JSONObject h = server.where("handovers", null, null).get(0);
        // The record stores 李明's id "2" as recipient and the ticked item as its content.
        assertEquals("2", h.getString("recipient"));
        assertEquals("钥匙已交接", h.getString("handover_content"));

        JiaoJieBanActivtity again = Robolectric.buildActivity(JiaoJieBanActivtity.class, shift("admin", R.id.re_jiaoban)).setup().get();
        TextView successor = again.findViewById(R.id.tv_jieban_name);
        waitFor(() -> "李明".equals(successor.getText().toString())); // waiting to be taken over: shown, not submittable
        // While the handover waits to be taken over, the submit button is not clickable.
        assertFalse(again.findViewById(R.id.btn_smt).isClickable());

        JieBanListActivity list = Robolectric.buildActivity(JieBanListActivity.class, shift("xunjian", R.id.re_jieban)).setup().get();
        tapRow(list.findViewById(R.id.listView), "张伟");
        JieBanActivity take = Robolectric.buildActivity(JieBanActivity.class, nextStarted(list)).setup().get();
        assertEquals("3号楼空调待复查", ((TextView) take.findViewById(R.id.tv_beizhu)).getText().toString());
        row(take.findViewById(R.id.listView), "钥匙已交接");
        tap(take.findViewById(R.id.btn_smt));
        waitFor(take::isFinishing);
        assertEquals("接班成功", latestToast());
        // The same record object fetched earlier is read again, so this relies on the backend
        // updating that record in place.
        assertEquals("1", h.getString("state"));
    }
}
