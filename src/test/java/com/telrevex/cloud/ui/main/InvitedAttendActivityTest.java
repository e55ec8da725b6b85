/*
 * Drives the personal centre's invite entry against the fake backend. Each test logs a user in,
 * opens the main screen, taps the entry named 邀请VIP, types a code and presses confirm, then checks
 * the server's records and the local account. The account read through App.getAccount is the one
 * the login filled, so assertions on it see what the screen changed.
 */
package com.telrevex.cloud.ui.main;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;
import backend.Backend;

/** Joining as a partner with a superior's invite code, as the personal centre opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class InvitedAttendActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void close() {
        MainActivityTest.closeMain();
    }

    /**
     * Needs a logged-in user first, since the main screen it opens shows that user's centre. The
     * screen it returns has already had its confirm button pressed.
     */
    private InvitedAttendActivity enterCode(String code) {
        InvitedAttendActivity screen = MainActivityTest.openFrom(MainActivityTest.centreEntry(MainActivityTest.open(), "邀请VIP"));
        ((EditText) screen.findViewById(R.id.et_invited_code)).setText(code);
        screen.findViewById(R.id.button_sure).performClick();
        return screen;
    }

    @Test
    public void aPartnersCodeMakesTheUserAPartner() {
        JsonObject inviter = backend.logIn(AccountRoutes.PERSON, "gzy13900000002", "13900000002");
        // Only the inviter gets a known code. The user then types it in lower case, so this test
        // passes only if the lookup ignores case.
        inviter.getAsJsonObject("infoBean").addProperty("recommendCode", "ABC123");
        JsonObject user = backend.logIn(AccountRoutes.PERSON, "gzy13900000003", "13900000003");

        enterCode("abc123");
        // The join is answered asynchronously. Waiting on the partner flag makes the assertions
        // below run once the account has been updated.
        await(() -> App.getAccount().infoBean.isDistributor);

        // The server hands the new partner a code of its own, six characters long, and the local
        // account must carry that same code.
        String ownCode = Backend.str(user.getAsJsonObject("infoBean"), "recommendCode");
        assertEquals(6, ownCode.length());
        assertEquals(ownCode, App.getAccount().infoBean.recommendCode);
        // The server links the user to the inviter through the inviter's id.
        assertEquals(Backend.str(inviter, "userId"), Backend.str(user, "invitedBy"));
    }

    @Test
    public void anUnknownCodeIsRefused() {
        backend.logIn(AccountRoutes.PERSON, "gzy13900000003", "13900000003");
        enterCode("ZZZ999");
        // A refused code shows a toast with the server's message, and the user stays a
        // non-partner.
        await(() -> "推荐码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(App.getAccount().infoBean.isDistributor);
    }
}
