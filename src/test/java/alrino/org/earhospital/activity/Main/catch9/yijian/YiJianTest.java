/*
 * Drives the feedback form from the main menu against the test backend. It checks the title and
 * content validations in that order, the counter for typed content, and the stored record's state.
 * It then opens the history screen and expects its two tabs to hold one entry each: a seeded
 * resolved one and the new one.
 */
package alrino.org.earhospital.activity.Main.catch9.yijian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.MainPageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class YiJianTest extends JobTestBase {

    @Test
    public void feedbackIsSavedThenListedAsUnresolvedBesideTheResolvedOnes() throws Exception {
        MainPageActivity main = login("admin", "123456");
        YiJianActivity form = Robolectric.buildActivity(YiJianActivity.class, openMenu(main, "意见建议")).setup().get();
        tap(form.findViewById(R.id.btn_smt));
        // With everything blank, the missing title is reported first; the content check is reached
        // only once a title is typed.
        assertEquals("请输入标题", latestToast());
        type(form, R.id.et_title, "电梯等候时间长");
        tap(form.findViewById(R.id.btn_smt));
        assertEquals("请输入反馈内容", latestToast());
        type(form, R.id.et_yijian, "住院楼早高峰电梯要等五分钟以上");
        // The counter matches the 15 characters of the content typed above.
        assertEquals("15", ((TextView) form.findViewById(R.id.tv_zifu)).getText().toString());
        tap(form.findViewById(R.id.btn_smt));
        // Saving is asynchronous, so the toast and the stored record are checked only after the
        // form finishes.
        waitFor(form::isFinishing);
        assertEquals("保存成功！", latestToast());
        JSONObject saved = server.where("feedbacks", "title", "电梯等候时间长").get(0);
        // A new entry is stored with state "0", and the unresolved tab later lists it.
        assertEquals("0", saved.getString("state"));

        // A fresh form is built because the first one has finished.
        form = Robolectric.buildActivity(YiJianActivity.class, openMenu(main, "意见建议")).setup().get();
        tap(form.findViewById(R.id.my_yijian));
        MyYiJianActivity mine = Robolectric.buildActivity(MyYiJianActivity.class, nextStarted(form)).setup().get();
        ListView list = mine.findViewById(R.id.listView);
        TextView time = row(list, "配电室照明不足").findViewById(R.id.tv_time);
        assertTrue(time.getText().toString().startsWith("解决时间："));
        // The list shown first holds only the seeded entry with a resolution time; the new entry
        // is not in it.
        assertEquals(1, list.getAdapter().getCount());
        // Switching tabs changes what the list holds, so the view is looked up again; it now shows
        // only the new entry, labelled with its feedback time.
        tap(mine.findViewById(R.id.re_wei_jie_jue));
        ListView open = mine.findViewById(R.id.listView);
        time = row(open, "电梯等候时间长").findViewById(R.id.tv_time);
        assertTrue(time.getText().toString().startsWith("反馈时间："));
        assertEquals(1, open.getAdapter().getCount());
    }
}
