/*
 * Assigns an alarm to people picked from a list grouped by office, then posts the choice and
 * checks the alarm record. A second pass on the same alarm shows the refusal once it has been
 * handled. Each pass calls assign, so each one works on a fresh screen whose list has already
 * loaded.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.baojing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.WasteTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SelectorFeiNameTest extends WasteTestBase {

    /**
     * The screen is started with the alarm id under "Id". The helper returns only when the adapter
     * exists and has five groups, because the list is built after an asynchronous load.
     */
    private SelectorFeiNameActivity assign(String alarmId) {
        SelectorFeiNameActivity a = start(SelectorFeiNameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectorFeiNameActivity.class).putExtra("Id", alarmId));
        ExpandableListView people = a.findViewById(R.id.over_list_view);
        waitFor(() -> people.getExpandableListAdapter() != null && people.getExpandableListAdapter().getGroupCount() == 5); // the offices with people
        return a;
    }

    @Test
    public void anAlarmIsAssignedToThePeopleTickedByDepartment() throws Exception {
        login("admin", "123456");
        SelectorFeiNameActivity a = assign("1");
        ExpandableListView people = a.findViewById(R.id.over_list_view);
        assertEquals("设备科", text(people.getExpandableListAdapter().getGroupView(1, true, null, people), R.id.textsaishi));
        // iv_selctor on a child view ticks one person, while iv_selector on a group view ticks the
        // whole office.
        tap(people.getExpandableListAdapter().getChildView(1, 0, true, null, people).findViewById(R.id.iv_selctor)); // 李明
        tap(people.getExpandableListAdapter().getGroupView(3, true, null, people).findViewById(R.id.iv_selector)); // all of 门诊部
        // The chosen names are joined in the order ticked, each one followed by a space.
        assertEquals("李明 赵敏 ", text(a, R.id.tv_selector_names));
        tap(a.findViewById(R.id.btn_smt));
        waitFor(a::isFinishing);
        JSONObject alarm = server.byId("mwAlarms", "1");
        // userIds holds the ticked ids, each followed by a comma: 2 then 4 gives "2,4,".
        assertEquals("已确认 2,4,", alarm.getString("alarmConfirmStatus") + " " + alarm.getString("userIds"));

        SelectorFeiNameActivity again = assign("1"); // already responded to
        tap(again.findViewById(R.id.btn_smt));
        waitFor(() -> "该报警已处理".equals(latestToast()));
        // After the refusal the button stays enabled and the screen stays open, so the user leaves
        // it by hand.
        assertTrue(again.findViewById(R.id.btn_smt).isEnabled());
        assertFalse(again.isFinishing());
    }
}
