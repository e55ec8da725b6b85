/*
 * Covers the app's start: the privacy consent box that WelcomeActivity shows, what happens on
 * accepting or refusing it, and a later launch with a saved login. app/startup call counts show
 * the start-up request waits for consent. user/login counts show that a relaunch logs in again
 * without the login screen.
 */
package com.telrevex.cloud.ui.login;

import static com.telrevex.cloud.ui.login.Screens.click;
import static com.telrevex.cloud.ui.login.Screens.messageBox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;
import common.util.PasswordEncoder;

/** The app's start: privacy consent, guide, and the way on. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void firstStartGoesOnOnlyAfterConsent() {
        WelcomeActivity welcome = Screens.launch();
        Dialog consent = messageBox();
        assertEquals("隐私政策更新提示", Screens.text(consent, R.id.tv_title));
        // No start-up request is made while the consent box is waiting for an answer.
        assertEquals(0, backend.server.calls("app/startup"));

        click(consent.findViewById(R.id.btn_positive));
        Screens.opened(GuideActivity.class);
        // Accepting sends exactly one start-up request and opens the guide.
        assertEquals(1, backend.server.calls("app/startup"));
        // The welcome screen stays open, not finishing, after the guide is opened.
        assertFalse(welcome.isFinishing());
        // The analytics SDK starts without its failure toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextStartLogsInAgain() {
        backend.server.area(AccountRoutes.class).addAccount(AccountRoutes.ORG, "org12345", "", "org@example.com",
                PasswordEncoder.encode("abc123"), "2001", AccountRoutes.ACTIVE);
        LoginActivity login = Screens.loginScreen();
        // layout_business switches the login screen to the organisation form, which then accepts
        // the email as the account.
        click(login, R.id.layout_business);
        Screens.logIn(login, "org@example.com", "abc123");
        assertEquals(1, Screens.rootRoute());

        Screens.launch();
        assertEquals(1, Screens.rootRoute());
        // Two login calls: one from the screen, and one the relaunch makes with the saved
        // credentials.
        assertEquals(2, backend.server.calls("user/login"));
    }

    @Test
    public void refusingConsentCloses() {
        WelcomeActivity welcome = Screens.launch();
        click(messageBox().findViewById(R.id.btn_negative));
        assertTrue(welcome.isFinishing());
        // Refusing closes the welcome screen and sends no start-up request.
        assertEquals(0, backend.server.calls("app/startup"));
    }
}
