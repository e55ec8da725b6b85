/*
 * Checks how WebActivity.Build turns a relative H5 path into the loaded address. addToken appends
 * the fixed app parameters and the logged-in user's token, userId and orgId after the path's own
 * query. The title given to Build appears in the title bar.
 */
package com.telrevex.cloud.ui.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.widget.X5WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import backend.AccountRoutes;

/** An H5 page opened with the user's token, as the home banner and the centre open them. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void thePageGetsTheTokenParameters() {
        backend.logIn(AccountRoutes.PERSON, "gzy13900000003", "13900000003");
        UserBean user = App.getAccount();
        // A bare Activity is built only to launch from; any started activity serves as the
        // starting point.
        new WebActivity.Build("/H5/page.htm?a=1", "标题").addToken().show(Robolectric.buildActivity(Activity.class).setup().get());

        WebActivity screen = BackendRule.next();
        X5WebView page = screen.findViewById(R.id.web_view);
        // X5WebView wraps a platform WebView, and the address is read from that inner view's
        // shadow.
        WebView inner = (WebView) page.getView();
        // The existing a=1 stays first, and the added parameters follow it, joined with &.
        assertEquals("https://h5.portal.example/H5/page.htm?a=1&appVersion=4395&version=4395&deviceType=8&appType=30&token="
                + user.token + "&userId=" + user.userId + "&orgId=" + user.orgId, shadowOf(inner).getLastLoadedUrl());
        assertEquals("标题", screen.getTitleBar().getTitleView().getText().toString());
    }
}
