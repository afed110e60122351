/*
 * Checks the home page's counts and menu grid against the test server. What a user sees follows
 * the server's data for that user. A new record raises a count on the next load. With the server
 * stopped, the page shows what the last load gave, and a rejected token leads to the login screen.
 * count() and cells() wait for the asynchronous replies before reading views. cells() binds every
 * grid position into a fresh holder itself, so positions not laid out on screen are read too.
 */
package alrino.org.earhospital.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.WeiXiuWorkingAC;
import alrino.org.earhospital.activity.Main.dayWork.XunJianWorkVC;
import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.Backend;

public class HomePageFragmentTest extends JobTestBase {

    private static String count(MainPageActivity main, int id) {
        TextView v = main.findViewById(id);
        waitFor(() -> !v.getText().toString().isEmpty());
        return v.getText().toString();
    }

    /** The titles the grid's cells show (fillers as ""), bound as the grid binds them. */
    private static String cells(MainPageActivity main) {
        RecyclerView grid = main.findViewById(R.id.menuRecyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = grid.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getItemCount(); i++) {
            // View type 0 is used for every position, so all cells are bound with the one cell
            // layout; filler cells bind with empty titles and show up as empty entries between
            // commas.
            RecyclerView.ViewHolder h = a.createViewHolder(grid, 0);
            a.bindViewHolder(h, i);
            sb.append(i > 0 ? "," : "").append(((TextView) h.itemView.findViewById(R.id.item_tv)).getText());
        }
        return sb.toString();
    }

    private static String className(MainPageActivity main) {
        return nextStarted(main).getComponent().getClassName();
    }

    @Test
    public void countsAndMenuFollowTheServersStateForTheUser() throws Exception {
        MainPageActivity main = login("weixiu", "123456"); // menuHead "1", menuBody "1,3,5,8,9,13"
        assertEquals("1", count(main, R.id.weixiu_num));   // the one open order assigned to him
        assertEquals("0", count(main, R.id.xunjian_num));
        // The six menu numbers give six titles, and the grid adds two blank cells after them.
        assertEquals("维修统计,故障报修,临时报修,数据上传,交接班,材料申请,,", cells(main));
        // For this user the inspection block is hidden, and tapping the repair block opens
        // WeiXiuWorkingAC.
        assertEquals(View.GONE, main.findViewById(R.id.ll_xunjian_work).getVisibility());
        tap(main.findViewById(R.id.ll_weixiu_work));
        assertEquals(WeiXiuWorkingAC.class.getName(), className(main));

        // A new open repair order for execute_user_id "3", the weixiu account, must show as 2 on a
        // newly built page, so the count is fetched on each load.
        server.add("repairs", Backend.obj("execute_user_id", "3", "check_state", 0, "content", "水龙头漏水"));
        main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        assertEquals("2", count(main, R.id.weixiu_num));
    }

    @Test
    public void theLastMenuIsUsedWhenTheServerCannotBeReached() {
        MainPageActivity main = login("admin", "123456");
        String cells = cells(main);
        tap(main.findViewById(R.id.ll_xunjian_work));
        assertEquals(XunJianWorkVC.class.getName(), className(main));

        // With the server stopped, the new page must show the same inspection count and the same
        // grid as the earlier load, and the repair block stays visible for admin.
        server.stop();
        main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        assertEquals("1", count(main, R.id.xunjian_num));
        assertEquals(cells, cells(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_weixiu_work).getVisibility());
    }

    @Test
    public void aRejectedTokenOpensTheLoginScreen() {
        // A token the server does not accept must send a freshly built main page to the login
        // screen without any user action.
        MyApplication.editor.putString(MyApplication.TOKEN, "expired").commit();
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        assertEquals(LonginActivity.class.getName(), className(main));
    }
}
