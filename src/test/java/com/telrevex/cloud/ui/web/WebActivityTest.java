/*
 * Robolectric tests that open WebActivity through its Build helper on a plain host Activity and
 * then inspect the platform WebView inside the X5WebView. The first test logs an account in and
 * checks that the loaded URL carries the version, device and app parameters plus that account's
 * token, userId and orgId. The second test drives the file chooser, grants the permissions it asks
 * for, and checks that the camera intent offered in the chooser writes to a content URI. The After
 * hook empties FileProvider's static cache between tests.
 */
package com.telrevex.cloud.ui.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.widget.X5WebView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Map;

import backend.AccountRoutes;

/** An H5 page opened with the user's token, as the home banner and the centre open them. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * The rule is used for two things here: logIn puts an account in place before the page opens,
     * and BackendRule.next() hands back the activity that show() started.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void thePageGetsTheTokenParameters() {
        // The account is read only after logging in, so its token, userId and orgId are the values
        // the URL must carry.
        backend.logIn(AccountRoutes.PERSON, "gzy13900000003", "13900000003");
        UserBean user = App.getAccount();
        // show() needs a live host Activity, so one is built and set up first; addToken() is what
        // adds the account parameters to the URL.
        new WebActivity.Build("/H5/page.htm?a=1", "标题").addToken().show(Robolectric.buildActivity(Activity.class).setup().get());

        WebActivity screen = BackendRule.next();
        X5WebView page = screen.findViewById(R.id.web_view);
        // The shadow of the platform WebView returned by getView() records the last URL loaded.
        WebView inner = (WebView) page.getView();
        // The path already holds "?a=1", so every extra parameter follows with "&". The order is
        // fixed because the whole string is compared.
        assertEquals("https://h5.portal.example/H5/page.htm?a=1&appVersion=4395&version=4395&deviceType=8&appType=30&token="
                + user.token + "&userId=" + user.userId + "&orgId=" + user.orgId, shadowOf(inner).getLastLoadedUrl());
        assertEquals("标题", screen.getTitleBar().getTitleView().getText().toString());
    }

    /** FileProvider keeps the folders of the test that used it first, and each test has its own. */
    @After
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field, so get(null) reads it. If the library renames it,
        // getDeclaredField throws NoSuchFieldException and every test in this class fails in this
        // hook.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void theFileChooserGivesTheCameraAContentUri() throws Exception {
        // Clearing first as well drops a cache that a test in another class may have filled
        // earlier in the same JVM.
        forgetFileProviderRoots();
        // Without this, Robolectric's package manager reports no handler for chooser intents.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), new ResolveInfo());
        new WebActivity.Build("/H5/upload.htm", "上传").show(Robolectric.buildActivity(Activity.class).setup().get());
        WebActivity screen = BackendRule.next();
        WebView inner = (WebView) ((X5WebView) screen.findViewById(R.id.web_view)).getView();
        // The chrome client is invoked directly with an image-only, no-capture request. The file
        // callback ignores its result because only the intent that gets started is checked.
        shadowOf(inner).getWebChromeClient().onShowFileChooser(inner, uris -> { }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // 0 is PERMISSION_GRANTED. The two entries assume the request named two permissions.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});

        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The camera intent is taken as the first of the chooser's initial intents.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
    }
}
