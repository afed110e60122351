/*
 * Tests the 我的 tab: the version check and download of a newer APK, clearing the cache, and logging
 * out with and without pending uploads. openMy() shows the tab and waits until the fragment's
 * content holds the server's release notes, so later steps see the version reply already applied.
 * The logout test follows state across the settings, the ACache store, the upload queue and the
 * "jpush" preferences. It then logs in again from the screen that logout opened.
 */
package alrino.org.earhospital.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.updata.UpDataActivity;
import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.util.ACache;
import alrino.org.earhospital.util.UpData;
import alrino.org.earhospital.util.UpDataUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.Collections;

public class MyFragmentTest extends JobTestBase {

    /** Opens 我的 and waits until its version request has been answered. */
    private static MyFragment openMy(MainPageActivity main) {
        tap(main.findViewById(R.id.main_tab_my));
        // The fragment is looked up by the tag "page1" under which the main page adds it.
        MyFragment my = (MyFragment) main.getSupportFragmentManager().findFragmentByTag("page1");
        // This text comes from the version reply; once content contains it, that reply has been
        // handled.
        waitFor(() -> my.content.contains("修复已知问题"));
        return my;
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        MainPageActivity main = login("admin", "123456");
        openMy(main);
        // The new-version badge shows because the server's version differs from the app's own.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_new).getVisibility());
        tap(main.findViewById(R.id.re_check_app));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Confirming the update dialog must download the file and start the package installer.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));

        Intent install = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's data URI is opened through the content resolver and must give exactly
        // the bytes the server holds for the file named in appVersion, so the whole download
        // arrived.
        try (InputStream in = main.getContentResolver().openInputStream(install.getData())) {
            byte[] apk = server.files.get("download/" + server.db.getJSONObject("appVersion").getString("file"));
            assertArrayEquals(apk, in.readAllBytes());
        }
    }

    @Test
    public void noNewerVersionGivesTheLatestMessage() throws Exception {
        // Giving the server the app's own version makes the check find nothing newer: no badge,
        // and a toast instead of a dialog.
        server.db.getJSONObject("appVersion").put("appVersion", "1.0.apk"); // the app's own version
        MainPageActivity main = login("admin", "123456");
        openMy(main);
        assertEquals(View.GONE, main.findViewById(R.id.tv_new).getVisibility());
        tap(main.findViewById(R.id.re_check_app));
        assertEquals("已经是最新版本了", latestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void clearTheCacheThenLogOutPastTheUploadWarning() throws Exception {
        MainPageActivity main = login("admin", "123456");
        SharedPreferences push = main.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        assertEquals("admin", push.getString("alias", null));
        // Login stored the user name as the push alias and the pinyin of the office as the only
        // tag; logging out must clear both.
        assertEquals(Collections.singleton("houqinbaozhangke"), push.getStringSet("tags", null)); // 后勤保障科
        // A small offline list gives the clearing step something to remove.
        ACache.get(main).put("xunjianlixian", new JSONArray("[{\"id\":\"1\"}]"));

        openMy(main);
        tap(main.findViewById(R.id.re_qingli));
        tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok));
        assertNull(ACache.get(main).getAsJSONArray("xunjianlixian"));
        // After clearing, the list is gone and the size shown drops to 0.0MB.
        assertEquals("0.0MB", ((TextView) main.findViewById(R.id.tv_qingli)).getText().toString());

        // A queued record in state "0" is what makes logout warn about unsent uploads.
        UpData pending = new UpData();
        pending.setUrl(server.url() + "tblTask/saveEquipmentThreshol");
        pending.setParames("{}");
        pending.setState("0");
        pending.setTitle("巡检");
        pending.setUpdataTime("1");
        pending.setFiles(Collections.emptyList());
        UpDataUtil.setJSON(pending);
        tap(main.findViewById(R.id.btn_login_out));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing to upload first opens UpDataActivity and keeps the token, so the user is still
        // logged in.
        tap(warning.findViewById(R.id.ok)); // upload first
        assertEquals(UpDataActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertFalse(MyApplication.mSettings.getString(MyApplication.TOKEN, "").isEmpty());

        tap(main.findViewById(R.id.btn_login_out));
        // Logging out anyway starts the login screen with isHouTai set, and empties the token, the
        // upload queue and the push alias and tags.
        tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_out_login)); // log out anyway
        Intent login = nextStarted(main);
        assertEquals(LonginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isHouTai", false));
        assertEquals("", MyApplication.mSettings.getString(MyApplication.TOKEN, null));
        assertEquals(0, UpDataUtil.getJSON().length());
        assertNull(push.getString("alias", null));
        assertNull(push.getStringSet("tags", null));

        // Building the screen from the logout intent carries isHouTai. With it, a successful login
        // only finishes the screen, starts no new main page and stores the alias again.
        LonginActivity again = Robolectric.buildActivity(LonginActivity.class, login).setup().get();
        type(again, R.id.et_login_psw, "123456");
        tap(again.findViewById(R.id.btn_login));
        waitFor(again::isFinishing);
        assertNull(shadowOf(again).getNextStartedActivity()); // back to the main page underneath
        assertEquals("admin", push.getString("alias", null));
    }

    @Test
    public void aCacheOfAFewBytesShowsAsZeroMB() throws Exception {
        MainPageActivity main = login("admin", "123456");
        ACache.get(main).put("xunjianlixian", new JSONArray("[{\"id\":\"1\"}]"));
        openMy(main);
        // The size is shown in megabytes with one decimal, so a cache of a few bytes reads 0.0MB.
        assertEquals("0.0MB", ((TextView) main.findViewById(R.id.tv_qingli)).getText().toString());
    }
}
