/*
 * Checks the feedback dialog on finished repairs in user qianqin's repair list, reached from the
 * temporary repair form. One test fills and sends the dialog, then checks both the row and the
 * stored repair. The other replaces the login token first and expects the login screen, no success
 * toast and no stored feedback.
 */
package alrino.org.earhospital.activity.Main.shortWork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyBaoXiuTest extends JobTestBase {

    /** 临时报修 → 我的报修, logged in as qianqin. */
    private MyBaoXiuActivity myRepairs() {
        MainPageActivity main = login("qianqin", "123456");
        LinShiWeiXiuAC form = Robolectric.buildActivity(LinShiWeiXiuAC.class, openMenu(main, "临时报修")).setup().get();
        tap(form.findViewById(R.id.btn_my_baoxiu));
        // The form only serves as a way in; the list screen is built from the intent it starts.
        MyBaoXiuActivity mine = Robolectric.buildActivity(MyBaoXiuActivity.class, nextStarted(form)).setup().get();
        return mine;
    }

    @Test
    public void feedbackOnAFinishedRepairShowsInMyRepairs() throws Exception {
        MyBaoXiuActivity mine = myRepairs();
        ListView list = mine.findViewById(R.id.listView);
        assertEquals(0, rowOf(list, "BX00000004")); // newest first
        assertEquals(2, rowOf(list, "BX00000001"));
        View row = rowView(list, 0);
        assertTrue(hasText(row, "维修完成"));
        assertTrue(hasText(row, "冷媒不足，已补充"));
        assertEquals(View.GONE, rowView(list, 1).findViewById(R.id.btn_yijian).getVisibility()); // not finished

        // The dialog's text and its second rating button are sent; the row then reads 已反馈 and its
        // button hides.
        tap(row.findViewById(R.id.btn_yijian));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_dialog_content)).setText("修得很快");
        tap(d.findViewById(R.id.rb_2));
        tap(d.findViewById(R.id.btn_ok));
        waitFor(() -> hasText(rowView(list, 0), "已反馈"));
        assertEquals("保存成功", latestToast());
        assertEquals(View.GONE, rowView(list, 0).findViewById(R.id.btn_yijian).getVisibility());
        JSONObject r = server.byId("repairs", "4");
        // rb_2 is stored as 满意, and the repair moves to check_state "7".
        assertEquals("修得很快|满意|7", r.getString("feedback_info") + "|" + r.getString("satisfaction_degree") + "|" + r.getString("check_state"));
    }

    @Test
    public void feedbackRefusedForAnExpiredLoginIsNotReportedAsSaved() throws Exception {
        MyBaoXiuActivity mine = myRepairs();
        ListView list = mine.findViewById(R.id.listView);
        rowOf(list, "BX00000004");
        // The stored token is replaced, so the feedback request is refused.
        MyApplication.editor.putString(MyApplication.TOKEN, "expired").commit();
        tap(rowView(list, 0).findViewById(R.id.btn_yijian));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_dialog_content)).setText("修得很快");
        tap(d.findViewById(R.id.btn_ok));
        // The refusal starts the login screen instead of reporting success, and the repair keeps
        // an empty feedback_info.
        assertEquals(LonginActivity.class.getName(), nextStarted(mine).getComponent().getClassName());
        assertFalse(ShadowToast.showedToast("保存成功"));
        assertEquals("", server.byId("repairs", "4").optString("feedback_info"));
    }
}
