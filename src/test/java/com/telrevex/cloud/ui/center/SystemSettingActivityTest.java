/*
 * Drives the settings screen under Robolectric against the in-memory backend that BackendRule
 * serves, with a person account logged in before each test. Each test opens the screen through
 * Screens.openSettings. One test toggles rows and reopens the screen to see the choices kept.
 * Another fills the temp directory and watches the cache clear, and a third confirms logout and
 * follows the screens it starts. The last checks that a Wi-Fi-only choice holds a queued photo
 * upload until a Wi-Fi connectivity broadcast arrives. BackendRule.await polls until a condition
 * holds.
 */
package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.ui.evid.upload.UploadFileService;
import com.telrevex.cloud.ui.login.LoginRegisterActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import backend.AccountRoutes;
import backend.Backend;
import common.util.FileUtils;
import common.util.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Id of the logged-in account, read from the login answer; the Wi-Fi test stamps it on the
     * local photo and finds the account row by it.
     */
    private String userId;

    @Before
    public void logIn() {
        userId = Backend.str(backend.logIn(AccountRoutes.PERSON, "gzy13800000001", "13800000001"), "userId");
    }

    @Test
    public void changedSettingsAreKept() {
        // The JPEG row starts selected; one tap each on the JPEG, mobile-upload and message rows
        // flips them, and a second screen must show the flipped states.
        SystemSettingActivity screen = Screens.openSettings();
        assertTrue(screen.findViewById(R.id.iv_jpeg).isSelected());
        screen.findViewById(R.id.layout_jpeg_deal).performClick();
        // Runs the work the tap posted before the next tap.
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.mobile_upload).performClick();
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.layout_message).performClick();
        // Only the most recent broadcast is read; after these taps it carries use_mobile_network
        // as 1.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.get(sent.size() - 1).getIntExtra("use_mobile_network", 0));
        screen.finish();

        SystemSettingActivity again = Screens.openSettings();
        assertFalse(again.findViewById(R.id.iv_jpeg).isSelected());
        assertTrue(again.findViewById(R.id.mobile_upload_status).isSelected());
        assertTrue(again.findViewById(R.id.iv_message).isSelected());
    }

    @Test
    public void clearsTheCache() throws Exception {
        // 4096 bytes in the temp directory give the cache a size, so the label is non-empty when
        // the screen opens.
        File cached = new File(FileUtils.getTempDir(), "page.html");
        Files.write(cached.toPath(), new byte[4096]);
        SystemSettingActivity screen = Screens.openSettings();
        TextView size = screen.findViewById(R.id.tv_cache_size);
        assertFalse(size.getText().toString().isEmpty());

        screen.findViewById(R.id.layout_clear_cache).performClick();
        // The clearing finishes off the main thread, so the empty size label is polled for rather
        // than read at once.
        await(() -> size.getText().toString().isEmpty());
        assertFalse(cached.exists());
        assertEquals("已清除完缓存", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void logoutReturnsToLogin() {
        // Set true first, so the assert after confirming shows that logout cleared it.
        PrefUtils.putBoolean("file_user", "isAutomaticLogin", true);
        SystemSettingActivity screen = Screens.openSettings();
        screen.findViewById(R.id.btn_exit_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertFalse(PrefUtils.getBoolean("file_user", "isAutomaticLogin"));
        // BackendRule.next hands back the started screens in order: the root screen with index
        // extra 3 first, then the login screen.
        RootActivity root = BackendRule.next();
        assertEquals(3, root.getIntent().getIntExtra("android.intent.extra.INDEX", 0));
        assertEquals(LoginRegisterActivity.class, BackendRule.next().getClass());
    }

    /** The switch says what a selected one does: on the mobile network an upload waits, and goes once Wi-Fi is on. */
    @Test
    public void theWifiOnlySwitchHoldsUploadsOnTheMobileNetwork() throws Exception {
        SystemSettingActivity screen = Screens.openSettings();
        ViewGroup row = screen.findViewById(R.id.mobile_upload);
        assertEquals("仅在Wi-Fi下上传", ((TextView) row.getChildAt(0)).getText().toString());
        row.performClick();
        assertTrue(screen.findViewById(R.id.mobile_upload_status).isSelected());

        // A photo waits for its upload; Robolectric's phone is on the mobile network.
        byte[] photo = "photo".getBytes();
        File file = new File(FileUtils.getPictureDir(), "p1.jpg");
        Files.write(file.toPath(), photo);
        // A local photo queued for upload: status 99912, this user's id, its file path and the MD5
        // of its bytes.
        App.getDb().save(new EvidBean("2024-01-02_10:20:30", "p1", "p1", 5, "", 99912, false, userId, "1001",
                file.getPath(), Backend.md5(photo)));
        backend.server.table("accounts").get(userId).addProperty("balance", 5); // the photo's fee
        UploadFileService service = Robolectric.buildService(UploadFileService.class).create().startCommand(0, 1).get();
        // An idle service and no stored objects show that the start command uploaded nothing while
        // only the mobile network is up.
        assertTrue(service.isIdle());
        assertTrue(backend.server.table("objects").isEmpty());

        // A connected Wi-Fi network, made active and then announced with CONNECTIVITY_ACTION,
        // releases the held upload; the evidence table gaining a row shows that it went through.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> !backend.server.table("evidence").isEmpty());
    }
}
