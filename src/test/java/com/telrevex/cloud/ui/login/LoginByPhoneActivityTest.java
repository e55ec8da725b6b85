/*
 * Logs in by SMS code and then checks that a relaunch logs in again on its own. The test seeds one
 * person, opens the SMS login from the password login screen, solves the captcha, requests a code
 * and types what the server issued. After landing, Screens.launch starts the app afresh and must
 * reach the same root route.
 */
package com.telrevex.cloud.ui.login;

import static com.telrevex.cloud.http.BackendRule.await;
import static com.telrevex.cloud.ui.login.Screens.click;
import static com.telrevex.cloud.ui.login.Screens.type;
import static org.junit.Assert.assertEquals;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AccountRoutes;
import common.util.PasswordEncoder;

/** Login by SMS code, as the password login screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoginByPhoneActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void smsLoginLandsAndTheNextStartLogsInWithTheSession() {
        backend.server.area(AccountRoutes.class).addAccount(AccountRoutes.PERSON, "gzy13700000001", "13700000001", "",
                PasswordEncoder.encode("abc123"), "1001", AccountRoutes.ACTIVE);
        click(Screens.loginScreen(), R.id.text_view_msg_check_login);
        LoginByPhoneActivity sms = Screens.opened(LoginByPhoneActivity.class);
        type(sms, R.id.edit_text_phone, "13700000001");
        Screens.solveCaptcha(sms, backend);
        click(sms, R.id.countdown_phone_code);
        await(() -> backend.code("13700000001") != null);
        type(sms, R.id.edit_text_check_code, backend.code("13700000001"));
        // The agreement box must be ticked before login; the rest of the form is already filled.
        click(sms, R.id.iv_check);
        click(sms, R.id.login);
        assertEquals(1, Screens.rootRoute());

        // A second launch from RootActivity runs the start-up path again, now with the session the
        // SMS login left behind.
        Screens.launch();
        assertEquals(1, Screens.rootRoute());
        // user/quickLogin is called only once, by the SMS login itself, so the relaunch must get
        // in without asking for a new code.
        assertEquals(1, backend.server.calls("user/quickLogin"));
    }
}
