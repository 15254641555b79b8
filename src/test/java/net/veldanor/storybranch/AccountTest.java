/*
 * Drives the login, register and reset flows of LoginActivity2 end to end against the backend from
 * AppTestBase, checking toasts, login status and the stored account. The helpers type into fields,
 * click and idle, and wait for a given latest toast. The three tests cover the login gate on the
 * home page's add button, registration by SMS code, and a password reset. Each test creates its
 * accounts with newUser and uses phone numbers of its own.
 */
package net.veldanor.storybranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;


import net.veldanor.storybranch.bean.EasyBean2;
import net.veldanor.storybranch.ui.edit.EditActivity;
import net.veldanor.storybranch.ui.main.MainActivity;
import net.veldanor.storybranch.ui.start.LoginActivity2;
import net.veldanor.storybranch.utils.LoginStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Each click is followed by idle(100) so that work posted by the click can run before the next
     * step or assertion.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(100);
    }

    /**
     * Only the latest toast is compared, so a matching toast that a newer one replaced does not
     * count.
     */
    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void login(LoginActivity2 login, String phone, String password) {
        type(login, R.id.editText_login_phone_number, phone);
        type(login, R.id.editText_login_password, password);
        tap(login, R.id.button_login2);
    }

    private void askCode(LoginActivity2 login, String phone) {
        // Clearing earlier toasts lets the count check below see only the toasts from this
        // request.
        ShadowToast.reset();
        type(login, R.id.editText_register_phone_number, phone);
        tap(login, R.id.button_register_get_verification_code);
        waitForToast("验证码已发送");
        idle(2000);
        // After the two-second idle, the button must show a countdown between 50 and 59 seconds,
        // for example "58秒后重发".
        assertTrue(((Button) login.findViewById(R.id.button_register_get_verification_code)).getText().toString()
                .matches("5\\d秒后重发"));
        // Exactly one toast means the request produced no error toast alongside the sent message.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * Walks the password step through its checks in order. A five-character pair that matches is
     * refused for length, then a confirmation with an extra "x" is refused as a mismatch. Only the
     * matching pair finishes the activity.
     */
    private void enterPasswords(LoginActivity2 login, String password) {
        type(login, R.id.editText_register_password, "12345");
        type(login, R.id.editText_register_password2, "12345");
        tap(login, R.id.button_register_next2);
        assertEquals("请输入6位以上的密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.editText_register_password, password);
        type(login, R.id.editText_register_password2, password + "x");
        tap(login, R.id.button_register_next2);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        type(login, R.id.editText_register_password2, password);
        tap(login, R.id.button_register_next2);
        waitFor(login::isFinishing);
    }

    @Test
    public void gatedAddOffersLoginWhichRejectsAWrongPasswordAndLogsInWithTheRightOne() {
        EasyBean2.DataEntity user = newUser("13800000021", "secret1");
        MainActivity main = start(MainActivity.class);
        // With nobody logged in, the add tap must show an AlertDialog whose positive button leads
        // to LoginActivity2.
        tap(main, R.id.add_bottom_bar);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        LoginActivity2 login = follow(main, LoginActivity2.class);

        login(login, "13800000021", "wrong1");
        waitForToast("密码错误");
        // A wrong password must leave the user logged out and the login screen open.
        assertFalse(LoginStatus.getLoginStatus() || login.isFinishing());

        login(login, "13800000021", "secret1");
        waitFor(login::isFinishing);
        assertTrue(LoginStatus.getLoginStatus());
        // After login, the stored id and password must match the account created above.
        assertEquals(user.getUserId(), AppConfig.getInstance().getUserId());
        assertEquals("secret1", AppConfig.getInstance().getUserPassword());
        tap(main, R.id.add_bottom_bar);
        // Once logged in, the same add tap starts EditActivity instead of showing the dialog.
        assertEquals(EditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerANewPhoneThroughTheSmsCodeAndThePasswordStep() {
        newUser("13800000022", "secret1");
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.user_layout);
        LoginActivity2 login = start(LoginActivity2.class);
        // Opens the forget-password page and backs out, so the register page is then reached from
        // the login page.
        tap(login, R.id.textView_forget_password);
        login.onBackPressed();
        tap(login, R.id.textView_register_account);
        type(login, R.id.editText_register_phone_number, "13800000022");
        tap(login, R.id.button_register_get_verification_code);
        // An already registered phone is refused before any code is sent.
        waitForToast("该手机号已注册");

        askCode(login, "13800000023");
        type(login, R.id.editText_register_verification_code, "x");
        // A wrong code keeps the user on the code step.
        tap(login, R.id.button_register_next);
        waitForToast("验证码错误");
        // backend.smsCode gives the code the backend issued for this phone.
        type(login, R.id.editText_register_verification_code, backend.smsCode("13800000023"));
        tap(login, R.id.button_register_next);
        // The password step counts as reached once its field exists in the view tree.
        waitFor(() -> login.findViewById(R.id.editText_register_password) != null);

        enterPasswords(login, "newpass1");
        assertTrue(LoginStatus.getLoginStatus());
        assertEquals("13800000023", AppConfig.getInstance().getUserPhone());
        // The new account's default name is expected to be 用户 followed by the phone's last four
        // digits, here 0023.
        assertEquals("用户0023", ((TextView) main.findViewById(R.id.text_user_name)).getText().toString());
        // Logging in through the backend directly shows that the new password reached the server,
        // not only the local store.
        assertTrue(call("login", "phone", "13800000023", "password", "newpass1").contains("\"code\":1"));
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithTheNewOne() {
        newUser("13800000024", "oldpass1");
        LoginActivity2 login = start(LoginActivity2.class);
        tap(login, R.id.textView_forget_password);
        type(login, R.id.editText_register_phone_number, "13800000025");
        tap(login, R.id.button_register_get_verification_code);
        // A reset is refused for a phone that is not registered.
        waitForToast("该手机号还未注册");

        askCode(login, "13800000024");
        type(login, R.id.editText_register_verification_code, backend.smsCode("13800000024"));
        tap(login, R.id.button_register_next);
        waitFor(() -> login.findViewById(R.id.editText_register_password) != null);
        enterPasswords(login, "newpass2");

        // Logging out locally lets a fresh login screen test the old and new passwords.
        LoginStatus.setLoginStatus(false);
        LoginActivity2 again = start(LoginActivity2.class);
        login(again, "13800000024", "oldpass1");
        // The old password must fail once the reset is done.
        waitForToast("密码错误");
        login(again, "13800000024", "newpass2");
        waitFor(again::isFinishing);
        assertTrue(LoginStatus.getLoginStatus());
        assertEquals(1, turned(LoginActivity2.class, R.id.fragment_container_login2));
    }
}
