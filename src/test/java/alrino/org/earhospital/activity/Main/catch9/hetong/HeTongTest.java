/*
 * Tests the contract reminder list and its search screen. `search` taps the search area, keeps the
 * started intent in `searching` and builds `SouSuoActivity` from it. The search result is then
 * replayed into the list with that same intent. A second test empties and restores the server's
 * contracts array between pulls. It checks that the list follows what the server holds and that
 * the no-data view shows only while the list is empty.
 */
package alrino.org.earhospital.activity.Main.catch9.hetong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.parentView.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HeTongTest extends JobTestBase {
    /**
     * The last intent the search helper started; receiveResult must be given this same intent.
     */
    private Intent searching;

    @Test
    public void contractsAreListedAndSearchedByTypeWithTheSearchHistoryKept() {
        HeTongActivity contracts = Robolectric.buildActivity(HeTongActivity.class, openMenu(login("admin", "123456"), "合同提醒")).setup().get();
        // The pull-to-refresh wrapper holds the real `ListView`, and rows are read from that inner
        // list.
        ListView list = ((PullToRefreshListView) contracts.findViewById(R.id.listView)).getRefreshableView();
        android.view.View elevator = row(list, "电梯维保合同");
        assertEquals("合同金额:120000", ((TextView) elevator.findViewById(R.id.hetong_money)).getText().toString());
        String due = java.time.LocalDate.now().plusDays(10).toString(); // data.json: {{d+10}} 00:00:00
        // The date string splits after its fifth character: "YYYY-" shows in one view and "MM-DD"
        // in the other.
        assertEquals(due.substring(0, 5), ((TextView) elevator.findViewById(R.id.tv_nian)).getText().toString());
        assertEquals(due.substring(5), ((TextView) elevator.findViewById(R.id.tv_yue_ri)).getText().toString());
        row(list, "空调维保合同");

        SouSuoActivity search = search(contracts);
        // An empty search term is refused with a toast.
        tap(search.findViewById(R.id.tv_sousuo));
        assertEquals("请输入要查询的内容", latestToast());
        type(search, R.id.et_sousuo, "电梯");
        tap(search.findViewById(R.id.tv_sousuo));
        // The search screen's result filters the list down to the one matching contract.
        shadowOf(contracts).receiveResult(searching, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(1, list.getAdapter().getCount());
        row(list, "电梯维保合同");

        search = search(contracts); // the term is kept as a tag; tapping it searches again
        ViewGroup history = search.findViewById(R.id.float_view);
        assertEquals("电梯", ((TextView) history.getChildAt(0)).getText().toString());
        tap(history.getChildAt(0));
        // Tapping a history tag returns the term as the "name" extra of the result.
        assertEquals("电梯", shadowOf(search).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void aRefreshShowsWhatTheServerHasNowWithTheNoDataViewOnlyWhenEmpty() throws Exception {
        HeTongActivity contracts = Robolectric.buildActivity(HeTongActivity.class, openMenu(login("admin", "123456"), "合同提醒")).setup().get();
        PullToRefreshListView pulled = contracts.findViewById(R.id.listView);
        ListView list = pulled.getRefreshableView();
        View noData = contracts.findViewById(R.id.ll_no_data);
        row(list, "电梯维保合同");
        // The original array is kept, so it can be put back after the empty refresh.
        JSONArray all = server.db.getJSONArray("contracts");
        server.db.put("contracts", new JSONArray());
        pull(pulled, 200);
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, noData.getVisibility());

        server.db.put("contracts", all);
        pull(pulled, 200);
        row(list, "空调维保合同");
        assertEquals(View.GONE, noData.getVisibility());
    }

    /**
     * Taps the search area, stores the intent it starts in `searching` and builds the search
     * screen from that intent.
     */
    private SouSuoActivity search(HeTongActivity contracts) {
        tap(contracts.findViewById(R.id.space2));
        searching = nextStarted(contracts);
        return Robolectric.buildActivity(SouSuoActivity.class, searching).setup().get();
    }
}
