/*
 * Drives the About screen, opened from the settings: the shown version name, the privacy-policy
 * link inside the agreement text, and the update check against the fake backend. The update check
 * runs twice, first with the server's default version and then with a higher one.
 */
package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.web.WebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;
import backend.CenterRoutes;

@RunWith(RobolectricTestRunner.class)
public class AboutAppActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void showsVersionLinksAndUpdates() {
        backend.logIn(AccountRoutes.PERSON, "gzy13800000001", "13800000001");
        Screens.openSettings().findViewById(R.id.layout_about_us).performClick();
        AboutAppActivity screen = BackendRule.next();
        assertEquals("v4.3.95", ((TextView) screen.findViewById(R.id.tv_app_version_name)).getText().toString());

        TextView agreement = screen.findViewById(R.id.about_agreement);
        Spanned text = (Spanned) agreement.getText();
        // Locates the link's text so that its clickable span can be looked up by position.
        int start = text.toString().indexOf("《公证云隐私政策》");
        // Fires the span covering the first character of the link, as a tap on it would, which
        // opens a WebActivity titled after the policy.
        text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(agreement);
        WebActivity page = BackendRule.next();
        assertEquals("公证云隐私政策", page.getTitleBar().getTitleView().getText().toString());

        screen.findViewById(R.id.layout_app_update).performClick();
        // With the server's default version the check reports that no update exists.
        await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Lets the main looper settle before the button is tapped again.
        ShadowLooper.idleMainLooper();
        // Raising the server's versionCode to 4396 makes the next check find a newer version and
        // show the update dialog instead of a toast.
        backend.server.area(CenterRoutes.class).versionCode = 4396;
        screen.findViewById(R.id.layout_app_update).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("发现新版本", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
    }
}
