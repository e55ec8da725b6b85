/*
 * Walks both password resets through the real screens against the BackendRule server. The person's
 * reset asks for an SMS code after the captcha and leaves the server to choose the new password,
 * which the test finds equal to that code. The organisation's reset takes an emailed code and a
 * password typed twice. Each test seeds one account through the AccountRoutes area, goes from a
 * first launch to the login screen, and ends by reading the same JsonObject the server keeps to
 * check the stored hash.
 */
package com.telrevex.cloud.ui.login;

import static com.telrevex.cloud.http.BackendRule.await;
import static com.telrevex.cloud.ui.login.Screens.click;
import static com.telrevex.cloud.ui.login.Screens.type;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;
import backend.Backend;
import common.util.PasswordEncoder;

/** The person's and the organisation's password resets, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPswActivityTest {
    /**
     * JUnit makes a new test instance, and so a new BackendRule, for each test method, so each
     * test seeds its own account.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void personGetsANewPasswordBySms() {
        // The returned JsonObject is kept because the last assertion reads its password field, so
        // the reset must change this very object.
        JsonObject person = backend.server.area(AccountRoutes.class).addAccount(AccountRoutes.PERSON, "gzy13500000001",
                "13500000001", "", PasswordEncoder.encode("old123"), "1001", AccountRoutes.ACTIVE);
        click(Screens.loginScreen(), R.id.text_view_forget_pwd);
        ForgetPswPersonActivity reset = Screens.opened(ForgetPswPersonActivity.class);
        type(reset, R.id.edit_text_num, "13500000001");
        // The captcha answer is read from the server by the image's key, so it must be filled
        // before the code button is tapped.
        Screens.solveCaptcha(reset, backend);
        click(reset, R.id.button_get_check_code);
        // The app has the server's answer before the code is typed.
        await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Codes are looked up by where they were sent, here the phone number.
        type(reset, R.id.edit_text_phonecode, backend.code("13500000001"));
        click(reset, R.id.button_finish);

        assertEquals(3, Screens.rootRoute());
        assertEquals("密码已重置，新密码已通过短信发送至13500000001", ShadowToast.getTextOfLatestToast());
        // The stored hash must be the encoded SMS code. For a code "123456" the account is
        // expected to hold PasswordEncoder.encode("123456"), the same password the success toast
        // says was texted.
        assertEquals(PasswordEncoder.encode(backend.code("13500000001")), Backend.str(person, "password"));
    }

    @Test
    public void organisationSetsANewPasswordWithAnEmailCode() {
        JsonObject org = backend.server.area(AccountRoutes.class).addAccount(AccountRoutes.ORG, "org12345", "",
                "org@example.com", PasswordEncoder.encode("old123"), "1001", AccountRoutes.ACTIVE);
        LoginActivity login = Screens.loginScreen();
        // Tapping layout_business first is what makes the same forgot-password link open
        // ForgetPswOrgActivity instead of the person's screen that the other test gets.
        click(login, R.id.layout_business);
        click(login, R.id.text_view_forget_pwd);
        ForgetPswOrgActivity reset = Screens.opened(ForgetPswOrgActivity.class);
        type(reset, R.id.edit_text_org, "org12345");
        type(reset, R.id.edit_text_num, "org@example.com");
        Screens.solveCaptcha(reset, backend);
        click(reset, R.id.tv_countdown);
        // No toast is awaited here. The test waits until the server has recorded a code for the
        // email address.
        await(() -> backend.code("org@example.com") != null);
        type(reset, R.id.edit_text_phonecode, backend.code("org@example.com"));
        type(reset, R.id.edit_text_psw, "new456");
        type(reset, R.id.edit_text_confirm_psw, "new456");
        click(reset, R.id.button_finish);

        assertEquals(3, Screens.rootRoute());
        // Here the new password is the one typed twice, not the emailed code, so its encoding is
        // what the account must hold.
        assertEquals(PasswordEncoder.encode("new456"), Backend.str(org, "password"));
    }
}
