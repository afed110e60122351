/*
 * Tests the login screen's features other than the password check: the first-run terms dialog and
 * its two links, the list of accounts that have logged in on this device, and the address settings
 * screen reached from it. Each test builds the screen with start() and acts on it through tap and
 * type. Activities it starts are followed by building them from the intent that nextStarted
 * returns. Results are passed back with receiveResult, since separately built activities do not
 * deliver them to each other.
 */
package alrino.org.earhospital.activity.My;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WebActivity;
import alrino.org.earhospital.activity.Main.catch9.jiaojieban.SelectorPeosensActivity;
import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.util.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LonginActivityTest extends JobTestBase {

    /**
     * setup() runs create, start and resume, so each call reruns onCreate and whatever reading of
     * stored settings it does.
     */
    private static LonginActivity start() {
        return Robolectric.buildActivity(LonginActivity.class).setup().get();
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    @Test
    public void firstRunShowsTheTermsUntilAcceptedAndTheirLinksOpenTheTexts() {
        // Storing true under "isfirser_end" before building the screen makes the terms dialog
        // appear during setup; accepting it, as below, keeps it from appearing on the next start.
        MyApplication.editor.putBoolean("isfirser_end", true).commit();
        LonginActivity login = start();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());

        // Each link starts WebActivity. That activity is built from the intent to check its title
        // and that its text equals the matching string resource.
        tap(terms.findViewById(R.id.text2));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, nextStarted(login)).setup().get();
        assertEquals("服务协议", text(web.findViewById(R.id.titleText)));
        assertEquals(web.getString(R.string.fuwu_xieyi), text(web.findViewById(R.id.tv_des)));
        tap(terms.findViewById(R.id.text4));
        web = Robolectric.buildActivity(WebActivity.class, nextStarted(login)).setup().get();
        assertEquals("隐私协议", text(web.findViewById(R.id.titleText)));
        assertEquals(web.getString(R.string.yisi_xieyi), text(web.findViewById(R.id.tv_des)));
        // Opening either text must leave the dialog up, so the user still has to accept or
        // decline.
        assertTrue(terms.isShowing()); // until accepted

        tap(terms.findViewById(R.id.tongyi));
        assertFalse(terms.isShowing());
        start();
        // Identity is compared because a later start must create no dialog at all, so the latest
        // dialog is still the accepted one.
        assertSame(terms, ShadowAlertDialog.getLatestAlertDialog()); // not shown again
    }

    @Test
    public void decliningTheTermsQuits() {
        MyApplication.editor.putBoolean("isfirser_end", true).commit();
        LonginActivity login = start();
        // Declining must finish the login screen itself, not only close the dialog.
        tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.butongyi));
        assertTrue(login.isFinishing());
    }

    @Test
    public void anAccountUsedBeforeIsPickedFromTheList() {
        LonginActivity login = start();
        tap(login.findViewById(R.id.iv_login_name));
        // With no earlier logins the picker is not opened and a toast reports that the device has
        // no saved account.
        assertEquals("此设备暂无登录账号", latestToast());

        login("admin", "123456");
        login("weixiu", "123456");
        // A new screen is built after the two logins so it reads the saved accounts again; its
        // name field must start with the account that logged in last.
        login = start();
        EditText account = login.findViewById(R.id.et_login_name);
        assertEquals("weixiu", text(account)); // the last account
        tap(login.findViewById(R.id.iv_login_name));
        Intent pick = nextStarted(login);
        SelectorPeosensActivity picker = Robolectric.buildActivity(SelectorPeosensActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.city_list);
        assertEquals(2, list.getAdapter().getCount());
        // The picker sorts the two saved accounts by display name, so position 1 is admin even
        // though weixiu logged in later.
        shadowOf(list).performItemClick(1); // sorted by name: 王强 (weixiu), 张伟 (admin)
        assertTrue(picker.isFinishing());
        // The picker's result must fill the name field with the chosen login name.
        shadowOf(login).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("admin", text(account));

        type(login, R.id.et_login_psw, "123456");
        tap(login.findViewById(R.id.btn_login));
        assertEquals(MainPageActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void setIPSavesTheChosenAddressTheOfflineSwitchAndTheAppCloses() {
        LonginActivity login = start();
        tap(login.findViewById(R.id.setIP));
        Intent it = nextStarted(login);
        SetLiXianActivity set = Robolectric.buildActivity(SetLiXianActivity.class, it).setup().get();
        // Toggling the switch saves the offline setting at once, before any address is chosen.
        tap(set.findViewById(R.id.switch1));
        assertTrue(MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN, false));

        tap(set.findViewById(R.id.et_wangzhi));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        tap(dialog.findViewById(R.id.rb_nai_wang));
        ((EditText) dialog.findViewById(R.id.et_neiwang)).setText(" ");
        tap(dialog.findViewById(R.id.ok));
        assertEquals("请输入内网地址", latestToast());
        assertFalse(set.isFinishing());

        String address = server.url().replace("127.0.0.1", "localhost");
        ((EditText) dialog.findViewById(R.id.et_neiwang)).setText(address);
        tap(dialog.findViewById(R.id.ok));
        assertTrue(set.isFinishing());
        // Choosing the intranet option stores type 2, read back through Common; the external
        // address in SetFragmentTest stores 1.
        assertEquals(2, new Common().getType());
        assertEquals(address, new Common().getRequstUrl());
        // Passing the settings screen's result back must finish the login screen as well.
        shadowOf(login).receiveResult(it, shadowOf(set).getResultCode(), null);
        assertTrue(login.isFinishing());

        // The final login must succeed through the newly saved address.
        login("admin", "123456"); // through the saved address
    }
}
