package alrino.org.earhospital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.Backend;

/**
 * Job tests run the app's screens under Robolectric against the replacement back end
 * (stubs/server), started on a free port of 127.0.0.1 and set as the app's server address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected Backend server;

    @Before
    public void startServer() throws Exception {
        server = Backend.start(0);
        MyApplication.editor.putString("requst_url", server.url());
        MyApplication.editor.putBoolean("isfirser_end", false); // terms accepted
        MyApplication.editor.commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until cond holds (about 10 s at most): replies arrive on OkHttp's threads. */
    protected static void waitFor(BooleanSupplier cond) {
        // counted, not clocked: the sandbox's clock is Robolectric's
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps a view the way a user does: performClick, then the looper runs. */
    protected static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until activity a starts another screen and returns that intent. */
    protected static Intent nextStarted(Activity a) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in on the login screen and opens the main page it starts. */
    protected MainPageActivity login(String account, String password) {
        LonginActivity login = Robolectric.buildActivity(LonginActivity.class).setup().get();
        type(login, R.id.et_login_name, account);
        type(login, R.id.et_login_psw, password);
        tap(login.findViewById(R.id.btn_login));
        Intent main = nextStarted(login);
        return Robolectric.buildActivity(MainPageActivity.class, main).setup().get();
    }

    /** Taps the home menu item with this title on the main page and returns the intent it starts. */
    protected static Intent openMenu(MainPageActivity main, String title) {
        RecyclerView menu = main.findViewById(R.id.menuRecyclerView);
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            menu.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View item = menu.findViewHolderForAdapterPosition(i).itemView;
            if (title.equals(((TextView) item.findViewById(R.id.item_tv)).getText().toString())) {
                tap(item);
                return nextStarted(main);
            }
        }
        throw new AssertionError("no menu " + title);
    }

    /** The shown row of list holding a text view with this text (waits until the list shows it). */
    protected static View row(AdapterView<?> list, String text) {
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) if (hasText(list.getChildAt(i), text)) found[0] = list.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
            if (hasText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
