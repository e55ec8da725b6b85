/*
 * Checks password login from the first-launch login screen against the BackendRule server. It
 * covers a normal login, a rejected password, a stopped server, checks made in the form before any
 * request, and an account that must be activated first. Each test seeds one person account with
 * the status under test and drives the screen through Screens.logIn, which also confirms the
 * first-time message box. The results are read from the next started activity, App.getAccount(),
 * the toast, and the server's call counts and stored account.
 */
package com.telrevex.cloud.ui.login;

import static com.telrevex.cloud.http.BackendRule.await;
import static com.telrevex.cloud.ui.login.Screens.click;
import static com.telrevex.cloud.ui.login.Screens.messageBox;
import static com.telrevex.cloud.ui.login.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;
import backend.Backend;
import common.util.PasswordEncoder;

import static org.robolectric.Shadows.shadowOf;

/** Password login, as the login / register screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Every test uses the same phone number and the password "abc123"; only the status differs,
     * and the JsonObject is returned so tests can read what the server later stores.
     */
    private JsonObject person(int status) {
        return backend.server.area(AccountRoutes.class).addAccount(AccountRoutes.PERSON, "gzy13900000001", "13900000001", "",
                PasswordEncoder.encode("abc123"), "1001", status);
    }

    @Test
    public void loginLandsOnTheMainScreen() {
        JsonObject account = person(AccountRoutes.ACTIVE);
        Screens.logIn(Screens.loginScreen(), "13900000001", "abc123");
        // The account the app keeps after login must carry the server's userId, so it is built
        // from the login reply.
        assertEquals(1, Screens.rootRoute());
        assertEquals(Backend.str(account, "userId"), App.getAccount().userId);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        person(AccountRoutes.ACTIVE);
        LoginActivity login = Screens.loginScreen();
        Screens.logIn(login, "13900000001", "wrong1");
        // The toast text must be the server's own message, so the test waits for that exact
        // string.
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected login starts no screen and leaves no account saved in App.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertNull(App.getAccount());
    }

    @Test
    public void unreachableServerIsReportedAndTheFormComesBack() {
        LoginActivity login = Screens.loginScreen();
        // The server is stopped after the login screen is already open, so only the login request
        // meets the dead connection.
        backend.server.stop();
        Screens.logIn(login, "13900000001", "abc123");
        await(() -> "网络异常，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the login button must become enabled again, so the user can retry
        // without reopening the screen.
        await(() -> login.findViewById(R.id.button_login).isEnabled());
    }

    @Test
    public void emptyFieldOrNoAgreementIsRefusedBeforeAnyRequest() {
        person(AccountRoutes.ACTIVE);
        LoginActivity login = Screens.loginScreen();
        type(login, R.id.edit_text_account, "13900000001");
        // With the password empty, the first tap stops at a toast asking for it.
        click(login, R.id.button_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_text_pwd, "abc123");
        // Both fields are filled, but iv_check was never tapped, so the agreement check refuses
        // the second tap.
        click(login, R.id.button_login);
        assertEquals("请先勾选同意《示例平台用户服务协议》和《示例隐私政策》", ShadowToast.getTextOfLatestToast());
        // Zero calls to user/login proves both refusals happen in the app before any request is
        // sent.
        assertEquals(0, backend.server.calls("user/login"));
    }

    @Test
    public void notYetActivatedAccountIsActivatedThenLoggedIn() {
        // A NOT_ACTIVATED account logs in with its old password and is sent to
        // ActivationAccountActivity instead of the root route.
        JsonObject account = person(AccountRoutes.NOT_ACTIVATED);
        Screens.logIn(Screens.loginScreen(), "13900000001", "abc123");
        ActivationAccountActivity activation = Screens.opened(ActivationAccountActivity.class);

        Screens.solveCaptcha(activation, backend);
        click(activation, R.id.countdown_phone_code);
        // The activation code goes to the account's phone, so the test waits for the server to
        // record it under that number.
        await(() -> backend.code("13900000001") != null);
        type(activation, R.id.edit_text_phonecode, backend.code("13900000001"));
        type(activation, R.id.edit_text_psw_new, "new456");
        type(activation, R.id.edit_text_psw_confirm, "new456");
        click(activation, R.id.button_activate);

        assertEquals(1, Screens.rootRoute());
        // Activation must flip isDisable to ACTIVE on the stored account and replace the password
        // with the one typed twice.
        assertEquals(AccountRoutes.ACTIVE, account.get("isDisable").getAsInt());
        assertEquals(PasswordEncoder.encode("new456"), Backend.str(account, "password"));
    }
}
