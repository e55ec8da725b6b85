/*
 * Checks that the certificate switch in system settings follows the server's answer. A first tap
 * selects it and sets defaultOpenBlock to "1", and a second tap clears it. Once the account's
 * orgOpenBlock is "0", a tap leaves the switch off with a toast, and defaultOpenBlock stays "0".
 */
package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class SetCertificateActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void switchTurnsOnlyWhenTheServerAccepts() {
        JsonObject account = backend.logIn(AccountRoutes.PERSON, "gzy13800000001", "13800000001");
        Screens.openSettings().findViewById(R.id.layout_cert_set).performClick();
        SetCertificateActivity screen = BackendRule.next();
        TextView tips = screen.findViewById(R.id.tv_tips);
        // The tip text arrives from the server, so waiting for it means the screen's starting
        // state has loaded before the switch is read.
        await(() -> tips.getText().toString().contains("在您"));
        View check = screen.findViewById(R.id.iv_cert_check);
        assertFalse(check.isSelected());

        screen.findViewById(R.id.layout_cert_check).performClick();
        // The switch turns on only after the server accepts the change.
        await(check::isSelected);
        assertEquals("1", account.get("defaultOpenBlock").getAsString());
        // Runs the queued work from the previous tap before tapping again.
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.layout_cert_check).performClick();
        await(() -> !check.isSelected());

        // Changes the server's account record directly, so the next tap's request meets an
        // organisation without the service.
        account.addProperty("orgOpenBlock", "0");
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.layout_cert_check).performClick();
        await(() -> "当前公证处未开通存证证书服务".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(check.isSelected());
        // The second tap had already put the value back to "0", and the refused tap leaves it
        // there.
        assertEquals("0", account.get("defaultOpenBlock").getAsString());
    }
}
