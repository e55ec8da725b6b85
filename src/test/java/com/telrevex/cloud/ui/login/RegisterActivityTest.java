/*
 * Registers a person and an organisation through the screens reached on a first launch. The person
 * test also fetches the captcha image by its key from the server, checks it decodes as an image,
 * and checks the server reports it as gone once the code was requested. Both pick an office
 * through Screens.pickOffice before submitting, then check the route, the stored account and, for
 * the person, a fresh password login.
 */
package com.telrevex.cloud.ui.login;

import static com.telrevex.cloud.http.BackendRule.await;
import static com.telrevex.cloud.ui.login.Screens.click;
import static com.telrevex.cloud.ui.login.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.widget.ImageCodeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import backend.Backend;
import common.util.PasswordEncoder;

/** Registration of a person and of an organisation, from the login / register screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Goes from a first launch to the register screen for the chosen kind; choice is the view id
     * of the person or organisation image.
     */
    private static <A extends android.app.Activity> A registerScreen(int choice, Class<A> type) {
        LoginRegisterActivity entry = Screens.firstStart();
        click(entry, R.id.button_register);
        click(entry, choice);
        return Screens.opened(type);
    }

    /**
     * Accounts are found by userAccount, since registration makes the server pick the key. A
     * missing account fails the test.
     */
    private JsonObject account(String name) {
        for (JsonObject account : backend.server.table("accounts").values()) {
            if (name.equals(Backend.str(account, "userAccount"))) return account;
        }
        throw new AssertionError("no account " + name);
    }

    /**
     * Opens a plain HTTP stream to the rule's server, so the test can read what the app would
     * load.
     */
    private InputStream fetch(String path) throws IOException {
        return new URL(backend.server.url() + path).openStream();
    }

    @Test
    public void personRegistersLandsAndLogsInWithThatPassword() throws IOException {
        RegisterPersonActivity register = registerScreen(R.id.image_view_register_person, RegisterPersonActivity.class);
        type(register, R.id.edit_text_phone, "13600000001");
        Screens.solveCaptcha(register, backend);
        // The screen loads the captcha's picture from the server the app is set to.
        String picture = "captcha/" + ((ImageCodeView) register.findViewById(R.id.imageCodeView)).getImageCodeKey() + ".png";
        // Exactly one call means the screen itself has loaded this picture once before the test
        // fetches it.
        await(() -> backend.server.calls(picture) == 1);
        // ImageIO.read returns null for data it cannot decode, so this proves the server sent an
        // image.
        assertNotNull(ImageIO.read(fetch(picture)));
        // Requesting the SMS code uses up the captcha, so the picture fetch that follows gets a
        // JSON reply with code 2.
        click(register, R.id.button_get_check_code);
        await(() -> backend.code("13600000001") != null);
        // The used-up captcha's picture is gone.
        assertEquals(2, JsonParser.parseString(new String(fetch(picture).readAllBytes(), "UTF-8"))
                .getAsJsonObject().get("code").getAsInt());
        type(register, R.id.edit_view_check_code, backend.code("13600000001"));
        // Opens the picker for a result; pickOffice then takes the row and hands the result back
        // to this form.
        click(register, R.id.text_view_notary_select);
        Screens.pickOffice(register, "杭州市国立公证处");
        type(register, R.id.edit_text_password, "abc123");
        type(register, R.id.edit_text_password2, "abc123");
        // The agreement must be ticked, or the register button refuses to send.
        click(register, R.id.iv_check);
        click(register, R.id.button_register);
        assertEquals(1, Screens.rootRoute());
        // The office picked by name must be stored as orgId "3001" on the new account.
        assertEquals("3001", Backend.str(account("gzy13600000001"), "orgId"));

        // A fresh LoginActivity built directly shows that the typed password now works for a
        // normal login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.logIn(login, "13600000001", "abc123");
        assertEquals(1, Screens.rootRoute());
    }

    @Test
    public void organisationRegistersAndIsLoggedIn() {
        RegisterOrgActivity register = registerScreen(R.id.image_view_register_organization, RegisterOrgActivity.class);
        type(register, R.id.et_account, "orgtest01");
        type(register, R.id.et_email, "org@example.com");
        // The organisation form asks for its email code without a captcha here.
        click(register, R.id.countdown_tv_code);
        await(() -> backend.code("org@example.com") != null);
        type(register, R.id.et_code, backend.code("org@example.com"));
        type(register, R.id.et_password, "abc123");
        type(register, R.id.et_password_confirm, "abc123");
        click(register, R.id.layout_notary);
        Screens.pickOffice(register, "北京市方正公证处");
        click(register, R.id.iv_check);
        click(register, R.id.button_register);
        // The picker's permission notice may still be up: wait for the registration's own message.
        await(() -> Screens.text(Screens.messageBox(), R.id.tv_message).startsWith("恭喜您"));
        // The positive button of the registration message must be tapped before the app moves on
        // to the root screen.
        click(Screens.messageBox().findViewById(R.id.btn_positive));
        assertEquals(1, Screens.rootRoute());
        JsonObject org = account("orgtest01");
        // The server stores userType 4 for this registration, checked against the stored row.
        assertEquals(4, org.get("userType").getAsInt());
        assertEquals(PasswordEncoder.encode("abc123"), Backend.str(org, "password"));
    }
}
