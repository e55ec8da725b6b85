/*
 * Starts the WeChat share and pay entry screens with their request map under EXTRA_TEXT, as a
 * caller would. It checks how they answer when WeChat is not installed on the test device. Each
 * screen finishes at once with RESULT_OK and reports the outcome through the code and text extras
 * of its result intent.
 */
package com.telrevex.cloud.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;

/** The WeChat share and pay screens as NavigatorPlugin starts them: WeChat is not installed here. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Builds and sets up the screen, so its start logic has already run. The screen must be
     * finishing by then, and its result intent is returned for the caller's checks.
     */
    private static Intent startedWith(Class<? extends Activity> type, HashMap<String, String> info) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type);
        // HashMap is Serializable, so the whole map travels as one extra.
        intent.putExtra(Intent.EXTRA_TEXT, info);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The result code is RESULT_OK even when WeChat is missing. The outcome is carried by the
        // extras instead.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void shareFinishesWithCodeAndMessage() {
        HashMap<String, String> info = new HashMap<>();
        info.put("url", "https://example.org/page");
        info.put("title", "标题");
        info.put("desc", "描述");
        info.put("scene", "1");
        Intent result = startedWith(WXEntryActivity.class, info);
        // Code 0 with the not-installed text is the answer both screens are expected to give.
        assertEquals(0, result.getIntExtra("code", -1));
        assertEquals("微信未安装", result.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void payFinishesWithCodeAndMessage() {
        HashMap<String, String> info = new HashMap<>();
        info.put("appid", "wx1");
        info.put("partnerid", "p1");
        info.put("prepayid", "pp1");
        info.put("package", "Sign=WXPay");
        info.put("noncestr", "n");
        info.put("timestamp", "1700000000");
        info.put("sign", "s");
        Intent result = startedWith(WXPayEntryActivity.class, info);
        assertEquals(0, result.getIntExtra("code", -1));
        assertEquals("微信未安装", result.getStringExtra(Intent.EXTRA_TEXT));
    }
}
