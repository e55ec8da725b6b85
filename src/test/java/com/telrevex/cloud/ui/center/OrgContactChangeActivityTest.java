/*
 * Checks that changing an organisation's contact needs the SMS code the backend sent to the new
 * number. The screen is started with the current contact in its extras. The image captcha is
 * solved by reading its code from the backend by key, and then an SMS is requested. A wrong code
 * keeps the screen open and leaves the stored phone unchanged. The right code finishes the screen
 * with the new number in its result and updates both contact fields of the account's infoBean.
 */
package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.widget.ImageCodeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class OrgContactChangeActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Sets the text of the EditText with the given id; a view of another type fails with
     * ClassCastException.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void changesTheContactOnlyWithTheRightSmsCode() {
        // This infoBean is the object the backend changes, so later assertions read the
        // server-side record without another request.
        JsonObject info = backend.logIn(AccountRoutes.ORG, "orgtest01", "13900000001").getAsJsonObject("infoBean");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrgContactChangeActivity.class)
                .putExtra("orgContact", "王五").putExtra("orgContactNum", "13900000001");
        OrgContactChangeActivity screen = Robolectric.buildActivity(OrgContactChangeActivity.class, intent).setup().get();
        ImageCodeView captcha = screen.findViewById(R.id.imageCodeView);
        // The captcha gets its key asynchronously, and the backend can return its code only once
        // that key exists.
        await(captcha::hasCodeKey);
        type(screen, R.id.edit_view_password, "abc123");
        type(screen, R.id.edit_text_name, "赵六");
        type(screen, R.id.edit_text_num, "13700000002");
        ((EditText) ((ViewGroup) captcha).getChildAt(1)).setText(backend.code(captcha.getImageCodeKey()));
        // The SMS goes to the number typed into edit_text_num, which is why the correct code is
        // later looked up by that same number.
        screen.findViewById(R.id.countdown_phone_code).performClick();
        // The app has the server's answer before the code is typed.
        await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));

        type(screen, R.id.edit_text_phonecode, "wrong");
        screen.findViewById(R.id.button_save).performClick();
        await(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The refused save must leave the server's contactPhone at the old number.
        assertEquals("13900000001", info.get("contactPhone").getAsString());

        // Clears queued main-thread work from the first save before the second save click.
        ShadowLooper.idleMainLooper();
        type(screen, R.id.edit_text_phonecode, backend.code("13700000002"));
        screen.findViewById(R.id.button_save).performClick();
        await(screen::isFinishing);
        // The caller learns the new number from the result intent's orgContactNum extra.
        assertEquals("13700000002", shadowOf(screen).getResultIntent().getStringExtra("orgContactNum"));
        assertEquals("赵六", info.get("contact").getAsString());
        assertEquals("13700000002", info.get("contactPhone").getAsString());
    }
}
