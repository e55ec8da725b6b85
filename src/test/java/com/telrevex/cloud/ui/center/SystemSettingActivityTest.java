package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.ui.login.LoginRegisterActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import backend.AccountRoutes;
import common.util.FileUtils;
import common.util.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void logIn() {
        backend.logIn(AccountRoutes.PERSON, "gzy13800000001", "13800000001");
    }

    @Test
    public void changedSettingsAreKept() {
        SystemSettingActivity screen = Screens.openSettings();
        assertTrue(screen.findViewById(R.id.iv_jpeg).isSelected());
        screen.findViewById(R.id.layout_jpeg_deal).performClick();
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.mobile_upload).performClick();
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.layout_message).performClick();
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
        File cached = new File(FileUtils.getTempDir(), "page.html");
        Files.write(cached.toPath(), new byte[4096]);
        SystemSettingActivity screen = Screens.openSettings();
        TextView size = screen.findViewById(R.id.tv_cache_size);
        assertFalse(size.getText().toString().isEmpty());

        screen.findViewById(R.id.layout_clear_cache).performClick();
        await(() -> size.getText().toString().isEmpty());
        assertFalse(cached.exists());
        assertEquals("已清除完缓存", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void logoutReturnsToLogin() {
        PrefUtils.putBoolean("file_user", "isAutomaticLogin", true);
        SystemSettingActivity screen = Screens.openSettings();
        screen.findViewById(R.id.btn_exit_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertFalse(PrefUtils.getBoolean("file_user", "isAutomaticLogin"));
        RootActivity root = BackendRule.next();
        assertEquals(3, root.getIntent().getIntExtra("android.intent.extra.INDEX", 0));
        assertEquals(LoginRegisterActivity.class, BackendRule.next().getClass());
    }
}
