/*
 * Robolectric tests that drive the account screens end to end through AppTest's helpers. Each test
 * types into fields by id, clicks, and checks the toast shown, the next screen started and what
 * SharedPrefUtil stored. Several tests build on register, which returns a MainActivity for the new
 * account. Seller IDs are expected to start again at 10001 in every test, with a second account
 * getting 10002. SMS codes are read back from SharedPrefUtil's cache rather than from a message.
 */
package com.peltelix.marrival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.peltelix.marrival.entity.CurInfo;
import com.peltelix.marrival.entity.MessageCodeLocal;
import com.peltelix.marrival.ui.activity.ChangePhoneActivity;
import com.peltelix.marrival.ui.activity.ChangePwdActivity;
import com.peltelix.marrival.ui.activity.ForgetPwdActivity;
import com.peltelix.marrival.ui.activity.LoginActivity;
import com.peltelix.marrival.ui.activity.LoginPwdActivity;
import com.peltelix.marrival.ui.activity.MainActivity;
import com.peltelix.marrival.ui.activity.PersonalActivity;
import com.peltelix.marrival.ui.activity.RegisterActivity;
import com.peltelix.marrival.util.SharedPrefUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /**
     * The Robolectric application, used for string resources and as the SharedPrefUtil context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Eleven digits starting 13, so it fits the mobile pattern.
     */
    private static final String PHONE = "13800000001";

    @Test
    public void registerChecksItsInputThenStoresTheSellerAndOpensMain() {
        LoginPwdActivity login = openApp();
        click(login, R.id.btn_register_loginpwd);
        RegisterActivity register = next(login, RegisterActivity.class);
        // With the phone field empty, the code request stops at the empty-phone toast.
        click(register, R.id.tv_getmessage_register);
        assertToast(app.getString(R.string.phone_null));
        // Starts with 2, so it fails the format check even though it has eleven digits.
        type(register, R.id.et_phone_register, "23800000001");
        click(register, R.id.tv_getmessage_register);
        assertToast(app.getString(R.string.phone_notformat));
        type(register, R.id.et_phone_register, PHONE);
        click(register, R.id.tv_getmessage_register);
        assertToast(app.getString(R.string.message_success));
        TextView getCode = (TextView) register.findViewById(R.id.tv_getmessage_register);
        // After a successful request the button shows a countdown of digits followed by S and
        // stops taking clicks.
        assertTrue(getCode.getText().toString().matches("\\d+S"));
        assertFalse(getCode.isClickable());
        // The code sent is also cached locally, which lets the test type it back; it must be six
        // digits.
        String code = SharedPrefUtil.getRegisterMessageCode(app).getMessage();
        assertTrue(code.matches("\\d{6}"));

        // Each row is phone, password, repeat, code and expected toast. In turn they hit a
        // 5-character and a 13-character password (both outside 6-12), a mismatched repeat, a
        // phone other than the one the code was sent to, and a wrong code. For the wrong code,
        // 111111 is picked if the real code happens to be 000000, so the typed code always
        // differs.
        String[][] inputs = {
                {PHONE, "12345", "12345", code, "密码长度应为6-12位"},
                {PHONE, "1234567890123", "1234567890123", code, "密码长度应为6-12位"},
                {PHONE, "123456", "1234567", code, "两次输入的登录密码不一致"},
                {"13800000002", "123456", "123456", code, "当前手机号码与获取验证码的手机号码不同，请重试"},
                {PHONE, "123456", "123456", code.equals("000000") ? "111111" : "000000", "验证码错误，请重试"}};
        for (String[] input : inputs) {
            type(register, R.id.et_phone_register, input[0]);
            type(register, R.id.et_pwd_register, input[1]);
            type(register, R.id.et_repwd_register, input[2]);
            type(register, R.id.et_message_register, input[3]);
            click(register, R.id.btn_register_register);
            assertToast(input[4]);
        }
        // An endtime one millisecond in the past marks the cached code expired, so an otherwise
        // valid form is refused.
        SharedPrefUtil.saveRegisterMessageCode(app, new MessageCodeLocal(PHONE, System.currentTimeMillis() - 1, code));
        type(register, R.id.et_phone_register, PHONE);
        type(register, R.id.et_message_register, code);
        click(register, R.id.btn_register_register);
        assertToast("验证码失效，请重新获取");

        // A deadline 60 seconds ahead lets the same form succeed; the password and repeat fields
        // still hold 123456 from the last row.
        SharedPrefUtil.saveRegisterMessageCode(app, new MessageCodeLocal(PHONE, System.currentTimeMillis() + 60000, code));
        click(register, R.id.btn_register_register);
        // Registration finishes the screen only after its reply arrives, so the test waits before
        // looking for the started MainActivity.
        waitUntil(register::isFinishing);
        next(register, MainActivity.class);
        // Hands the register screen's result code back to the login screen, which must then finish
        // itself.
        shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(), null);
        assertTrue(login.isFinishing());
        CurInfo curInfo = SharedPrefUtil.getCurInfo(app);
        assertEquals(PHONE, curInfo.getPhone());
        assertEquals("10001", curInfo.getSellerID());
        // Only the stored token's 32-character length is checked, not its content.
        assertEquals(32, curInfo.getToken().length());

        // A second registration of the same number is refused as soon as a code is asked for.
        LoginPwdActivity again = openApp();
        click(again, R.id.btn_register_loginpwd);
        RegisterActivity second = next(again, RegisterActivity.class);
        type(second, R.id.et_phone_register, PHONE);
        click(second, R.id.tv_getmessage_register);
        assertToast("该手机号已注册");
    }

    @Test
    public void passwordLoginChecksItsInputAndThePassword() {
        // Signs the phone up with password abc123 before the login screen is reopened.
        register(PHONE, "abc123");
        LoginPwdActivity login = openApp();
        // Rows are phone, password and expected toast: empty phone, ten-digit phone, empty
        // password, wrong password, unregistered phone.
        String[][] inputs = {{"", "abc123", app.getString(R.string.phone_null)},
                {"1380000000", "abc123", app.getString(R.string.phone_notformat)},
                {PHONE, "", "请输入登录密码"},
                {PHONE, "abc124", "密码错误"},
                {"13800000009", "abc123", "该手机号未注册"}};
        for (String[] input : inputs) {
            type(login, R.id.et_phone_loginpwd, input[0]);
            type(login, R.id.et_password_loginpwd, input[1]);
            click(login, R.id.btn_login_loginpwd);
            assertToast(input[2]);
        }
        // After a good login the seller ID and phone must both be stored.
        login(login, PHONE, "abc123");
        assertEquals("10001", SharedPrefUtil.getSellerID(app));
        assertEquals(PHONE, SharedPrefUtil.getPhone(app));
    }

    @Test
    public void smsLoginGetsTheSellerIdWithTheCodesToken() {
        register(PHONE, "abc123");
        LoginPwdActivity pwdLogin = openApp();
        click(pwdLogin, R.id.tv_loginbymessage_loginpwd);
        LoginActivity login = next(pwdLogin, LoginActivity.class);
        type(login, R.id.et_phone_login, PHONE);
        // Logging in with no code typed, and then with a code when none was ever requested, gives
        // two different refusals.
        click(login, R.id.btn_login_login);
        assertToast("请输入短信验证码");
        type(login, R.id.et_message_login, "123456");
        click(login, R.id.btn_login_login);
        assertToast("请先获取短信验证码");
        click(login, R.id.tv_getmessage_login);
        assertToast(app.getString(R.string.message_success));
        type(login, R.id.et_message_login, SharedPrefUtil.getLoginMessageCode(app).getMessage());
        click(login, R.id.btn_login_login);
        MainActivity main = next(login, MainActivity.class);
        TextView id = (TextView) main.findViewById(R.id.tv_id_main);
        // The ID label fills in only after a later reply, so the test waits for the text ID:10001.
        waitUntil(() -> "ID:10001".equals(id.getText().toString()));
        // A successful SMS login clears the cached login code.
        assertEquals(null, SharedPrefUtil.getLoginMessageCode(app));
    }

    @Test
    public void forgottenPasswordIsResetWithACode() {
        register(PHONE, "abc123");
        LoginPwdActivity login = openApp();
        click(login, R.id.tv_forgetpwd_loginpwd);
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
        // Asking for a code for an unregistered number is refused before any code is sent.
        type(forget, R.id.et_phone_forgetpwd, "13800000009");
        click(forget, R.id.tv_getmessage_forgetpwd);
        assertToast("该手机号未注册");
        type(forget, R.id.et_phone_forgetpwd, PHONE);
        click(forget, R.id.tv_getmessage_forgetpwd);
        assertToast(app.getString(R.string.message_success));
        type(forget, R.id.et_message_forgetpwd, SharedPrefUtil.getForgetPwdCode(app).getMessage());
        type(forget, R.id.et_pwd_forgetpwd, "xyz789");
        // xyz780 differs from xyz789 only in its last character, so the repeat check fails.
        type(forget, R.id.et_repwd_forgetpwd, "xyz780");
        click(forget, R.id.btn_submit_forgetpwd);
        assertToast("两次输入的密码不一致");
        type(forget, R.id.et_repwd_forgetpwd, "xyz789");
        click(forget, R.id.btn_submit_forgetpwd);
        assertToast("密码重置成功");
        assertTrue(forget.isFinishing());

        // On the login screen that started the reset, the old password must now fail and the new
        // one succeed.
        type(login, R.id.et_phone_loginpwd, PHONE);
        type(login, R.id.et_password_loginpwd, "abc123");
        click(login, R.id.btn_login_loginpwd);
        assertToast("密码错误");
        login(login, PHONE, "xyz789");
    }

    /**
     * Reaches the personal screen by clicking ll_my_main on the main screen.
     */
    private PersonalActivity personal(MainActivity main) {
        click(main, R.id.ll_my_main);
        return next(main, PersonalActivity.class);
    }

    @Test
    public void passwordIsChangedWithTheOldOne() {
        PersonalActivity personal = personal(register(PHONE, "abc123"));
        click(personal, R.id.c_changepwd_personal);
        ChangePwdActivity change = next(personal, ChangePwdActivity.class);
        // Both the old password and the repeat are wrong here; the mismatch toast shows, so the
        // new pair is checked before the old password.
        type(change, R.id.et_old_changepwd, "abc124");
        type(change, R.id.et_new_changepwd, "new123");
        type(change, R.id.et_renew_changepwd, "new124");
        click(change, R.id.btn_update_changepwd);
        assertToast("新密码与确认密码不一致，请重新输入");
        type(change, R.id.et_renew_changepwd, "new123");
        click(change, R.id.btn_update_changepwd);
        assertToast("旧密码错误");
        type(change, R.id.et_old_changepwd, "abc123");
        click(change, R.id.btn_update_changepwd);
        assertToast("修改成功");
        assertTrue(change.isFinishing());
        // The new password must work on a fresh login.
        login(openApp(), PHONE, "new123");
    }

    @Test
    public void phoneIsMovedToANewOneWithItsCode() {
        // 13800000003 registers first and so becomes seller 10001, leaving 10002 for PHONE.
        register("13800000003", "abc123");
        PersonalActivity personal = personal(register(PHONE, "abc123"));
        click(personal, R.id.c_changephone_personal);
        ChangePhoneActivity change = next(personal, ChangePhoneActivity.class);
        type(change, R.id.et_newphone_changephone, "13800000003");
        click(change, R.id.tv_getmessage_changephone);
        assertToast("该手机号已被使用");
        type(change, R.id.et_newphone_changephone, "13900000001");
        click(change, R.id.tv_getmessage_changephone);
        assertToast(app.getString(R.string.message_success));
        type(change, R.id.et_code_changephone, SharedPrefUtil.getChangePhoneCode(app).getMessage());
        click(change, R.id.btn_submit_changephone);
        assertToast("修改成功");
        assertEquals("13900000001", SharedPrefUtil.getPhone(app));
        // Logging in with the new number and the old password reaches the same seller, 10002.
        login(openApp(), "13900000001", "abc123");
        assertEquals("10002", SharedPrefUtil.getSellerID(app));
    }

    @Test
    public void logoutClearsTheSellerAndExitFinishesEveryScreen() {
        MainActivity main = register(PHONE, "abc123");
        PersonalActivity personal = personal(main);
        click(personal, R.id.btn_logout_personal);
        // The logout button opens a list dialog. Item 0 finishes every screen, clears the seller
        // ID and opens the password login; item 1 finishes every screen but keeps the seller ID.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choice).clickOnItem(0);
        idle();
        assertTrue(main.isFinishing() && personal.isFinishing());
        assertEquals("", SharedPrefUtil.getSellerID(app));
        next(personal, LoginPwdActivity.class);

        main = login(openApp(), PHONE, "abc123");
        personal = personal(main);
        click(personal, R.id.btn_logout_personal);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle();
        assertTrue(main.isFinishing() && personal.isFinishing());
        assertEquals("10001", SharedPrefUtil.getSellerID(app));
    }

    @Test
    public void refusedOrMissingAnswersShowTheirMessage() throws Exception {
        MainActivity main = register(PHONE, "abc123");
        // A token the server does not accept makes the next refresh end with the identity error,
        // which clears the seller ID and opens the login screen.
        SharedPrefUtil.setToken(app, "stale");
        main.onRefresh();
        assertToast(app.getString(R.string.net_error_identify));
        assertEquals("", SharedPrefUtil.getSellerID(app));
        next(main, LoginPwdActivity.class);

        // An array, so the handler lambda can read a flag that the test flips later.
        boolean[] slow = {false};
        // A local server on a free loopback port answers every path with status 500 and no body,
        // pausing one second first once slow is set.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            sleep(slow[0] ? 1000 : 0);
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        LoginPwdActivity login = openApp();
        type(login, R.id.et_phone_loginpwd, PHONE);
        type(login, R.id.et_password_loginpwd, "abc123");
        try {
            // Points the app's API host at the local server through the seller.api.host system
            // property.
            System.setProperty("seller.api.host", "http://127.0.0.1:" + failing.getAddress().getPort());
            click(login, R.id.btn_login_loginpwd);
            assertToast(app.getString(R.string.net_error_server));
            slow[0] = true;
            // A 200 ms read timeout against a 1000 ms pause forces a timeout, giving the timeout
            // toast instead of the server-error one.
            OkGo.getInstance().setReadTimeOut(200);
            click(login, R.id.btn_login_loginpwd);
            assertToast("请求超时，请稍后再试");
        } finally {
            // Restores the 30-second read timeout and stops the server even when an assertion
            // fails, so later tests see normal networking.
            OkGo.getInstance().setReadTimeOut(30000L);
            failing.stop(0);
        }
        // Port 1 on loopback normally has no listener, so the connection is refused and the
        // data-error toast is expected.
        System.setProperty("seller.api.host", "http://127.0.0.1:1");
        click(login, R.id.btn_login_loginpwd);
        assertToast(app.getString(R.string.net_error_data));
    }
}
