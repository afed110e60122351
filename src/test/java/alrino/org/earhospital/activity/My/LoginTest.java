/*
 * Drives logins through JobTestBase's helpers against its test server and checks what each outcome
 * leaves behind. A successful login stores a token, fills the main page's counts and menu grid
 * from the server's replies, and sets push tags from the user's office. A refused login keeps the
 * login screen open. The last test checks the application's list of open activities across a
 * destroyed and a rebuilt main page. The waits are needed because the main page fills its views
 * from replies that arrive after setup returns.
 */
package alrino.org.earhospital.activity.My;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.activity.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

public class LoginTest extends JobTestBase {

    @Test
    public void loginOpensTheMainPageWithTheServersCountsAndMenu() {
        MainPageActivity main = login("admin", "123456");
        // A non-empty value under MyApplication.TOKEN is what marks the login as stored; the empty
        // default makes a missing key fail the assertion.
        assertFalse(MyApplication.mSettings.getString(MyApplication.TOKEN, "").isEmpty());
        TextView xunjian = main.findViewById(R.id.xunjian_num);
        // the layout shows "0" until the reply: admin's one inspection task of today in data.json
        waitFor(() -> "1".equals(xunjian.getText().toString()));
        RecyclerView menu = main.findViewById(R.id.menuRecyclerView);
        // The adapter may still be unset when the first check runs, so the null test comes first;
        // a non-empty adapter shows the menu reply was bound.
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0);
    }

    @Test
    public void anOfficeNameWithALatinLetterLogsInAndTagsThePinyinOfItsChineseCharacters() {
        MainPageActivity main = login("bchao", "123456"); // office B超室
        assertFalse(main.isFinishing());
        // The office name mixes a Latin letter with Chinese characters. The single expected tag
        // "chaoshi" requires the letter to be left out and only the characters turned into pinyin.
        assertEquals(java.util.Collections.singleton("chaoshi"),
                main.getSharedPreferences("jpush", Context.MODE_PRIVATE).getStringSet("tags", null));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        LonginActivity login = Robolectric.buildActivity(LonginActivity.class).setup().get();
        type(login, R.id.et_login_name, "admin");
        type(login, R.id.et_login_psw, "wrong");
        tap(login.findViewById(R.id.btn_login));
        // The message comes from the server's reply, so it is awaited rather than read at once.
        // Afterwards no activity may have been started and the login screen must still be open.
        waitFor(() -> latestToast() != null);
        assertEquals("用户名或密码错误", latestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aMainPageClosedAndOpenedAgainIsLetGoByTheApplication() throws Exception {
        login("admin", "123456");
        ActivityController<MainPageActivity> closed = Robolectric.buildActivity(MainPageActivity.class).setup();
        closed.pause().stop().destroy(); // e.g. turned: the page is made anew
        MainPageActivity open = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // The private activities list is read by reflection. The destroyed page must have been
        // removed from it and the newly built one added.
        Field registered = MyApplication.class.getDeclaredField("activities");
        registered.setAccessible(true);
        List<?> held = (List<?>) registered.get(open.getApplication());
        assertTrue(held.contains(open));
        assertFalse(held.contains(closed.get()));
    }
}
