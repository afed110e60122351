/*
 * Tests the change-password screen reached from the 我的 tab: a successful change, what happens to
 * the old session afterwards, and the checks that stop a request. open() taps through the main
 * page and builds the screen from the intent it started. change() fills both fields and submits.
 * loginClass() reads which activity the screen started next. The server's users table is read
 * directly to confirm whether the password really changed.
 */
package alrino.org.earhospital.activity.My;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.activity.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SetPassWordAcitivtyTest extends JobTestBase {

    /** 我的 → 修改密码, as MyFragment opens it. */
    private static SetPassWordAcitivty open(MainPageActivity main) {
        // The My tab is shown first because the reset row belongs to that tab's layout.
        tap(main.findViewById(R.id.main_tab_my));
        tap(main.findViewById(R.id.re_reset));
        return Robolectric.buildActivity(SetPassWordAcitivty.class, nextStarted(main)).setup().get();
    }

    private static void change(SetPassWordAcitivty set, String oldPwd, String newPwd) {
        type(set, R.id.et_old_pwd, oldPwd);
        type(set, R.id.et_new_pwd, newPwd);
        tap(set.findViewById(R.id.btn_smt));
    }

    private static String loginClass(SetPassWordAcitivty set) {
        return nextStarted(set).getComponent().getClassName();
    }

    @Test
    public void theNewPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        MainPageActivity main = login("xunjian", "123456");
        // Every stored setting is checked, not one key, so the password may not appear under any
        // name.
        assertFalse(MyApplication.mSettings.getAll().containsValue("123456")); // the device keeps no plain password
        SetPassWordAcitivty set = open(main);
        change(set, "123456", "newpass1");
        assertEquals(LonginActivity.class.getName(), loginClass(set));
        assertEquals("密码修改成功，请重新登录", latestToast());
        // Record "2" in the server's users table is the xunjian account; reading it proves the new
        // password reached the server.
        assertEquals("newpass1", server.byId("users", "2").getString("password"));

        // The session that knew the old password is over: the server refuses it.
        set = open(main);
        // The main page from the first login is reused. Its old session is refused by the server,
        // which again leads to the login screen, with a verification message and no change stored.
        change(set, "123456", "another1");
        assertEquals(LonginActivity.class.getName(), loginClass(set));
        assertEquals("用户信息验证失败", latestToast());
        assertEquals("newpass1", server.byId("users", "2").getString("password"));

        LonginActivity login = Robolectric.buildActivity(LonginActivity.class).setup().get();
        // Only the password is typed because the name field starts with the last account, xunjian;
        // the old password must now be refused, and the new one must work.
        type(login, R.id.et_login_psw, "123456");
        tap(login.findViewById(R.id.btn_login));
        waitFor(() -> "用户名或密码错误".equals(latestToast()));
        login("xunjian", "newpass1");
    }

    @Test
    public void theScreensChecksStopTheRequest() throws Exception {
        SetPassWordAcitivty set = open(login("xunjian", "123456"));
        TextView oldError = set.findViewById(R.id.tv_old_pwd_error), newError = set.findViewById(R.id.tv_new_pwd_error);
        // Submitting with both fields empty shows both field errors together: the old password is
        // missing and the new one is under 5 characters.
        tap(set.findViewById(R.id.btn_smt));
        assertEquals("请输入旧密码", oldError.getText().toString());
        assertEquals("密码长度不能小于5个字符", newError.getText().toString());

        // Seventeen characters exceeds the 16-character limit. The button then stops being
        // clickable, so the screen itself blocks the request.
        change(set, "123456", "abcdefghijklmnopq");
        assertEquals("密码长度不能大于16个字符", newError.getText().toString());
        assertFalse(set.findViewById(R.id.btn_smt).isClickable());

        // An old password other than the one used at login is refused with a toast, nothing is
        // started, and the server's record keeps 123456.
        change(set, "654321", "newpass1");
        assertEquals("新密码与旧密码不一致", latestToast());
        assertNull(shadowOf(set).getNextStartedActivity());
        assertEquals("123456", server.byId("users", "2").getString("password"));

        // Changing the password on the server alone lets the old password pass the screen's check,
        // so the refusal comes from the server's reply, which is why the toast is awaited.
        server.byId("users", "2").put("password", "reset99"); // changed since this device logged in
        change(set, "123456", "newpass1");
        waitFor(() -> "旧密码错误".equals(latestToast()));
        assertEquals("reset99", server.byId("users", "2").getString("password"));
    }
}
