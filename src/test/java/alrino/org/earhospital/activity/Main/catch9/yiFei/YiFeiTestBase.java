package alrino.org.earhospital.activity.Main.catch9.yiFei;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;

import org.robolectric.Robolectric;

/** Job tests of the medical-waste screens that read what the module's other jobs left on the server. */
public abstract class YiFeiTestBase extends JobTestBase {

    /** Logs in and taps 医疗废物 on the main page: the module's hub. */
    protected FeiWuActivity hub() {
        FeiWuActivity hub = start(FeiWuActivity.class, tapCell(login("admin", "123456"), "医疗废物"));
        RecyclerView grid = hub.findViewById(R.id.menuRecyclerView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        return hub;
    }

    /** Builds the screen an intent of the app starts, after checking it is that screen. */
    protected static <T extends Activity> T start(Class<T> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Taps the grid cell (menu_grid_item) titled title; returns what it started. */
    protected static Intent tapCell(Activity a, String title) {
        RecyclerView grid = a.findViewById(R.id.menuRecyclerView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++)
            if (title.contentEquals(((TextView) item(grid, i).findViewById(R.id.item_tv)).getText())) {
                tap(item(grid, i));
                return nextStarted(a);
            }
        throw new AssertionError("no cell " + title);
    }

    /** The view of position of a RecyclerView, as its adapter makes and binds it. */
    @SuppressWarnings("unchecked")
    protected static View item(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    /** The row view of a ListView as its adapter makes it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps row position of a ListView; returns what it started. */
    protected static Intent tapRow(Activity a, ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        return nextStarted(a);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}
