/*
 * Submits feedback from the centre. An empty submission is refused with a toast and nothing is
 * stored; a filled one is saved to the server's "feedback" table and closes the screen.
 */
package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class OptionFeedbackActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void sendsFeedbackButNotEmptyText() {
        backend.logIn(AccountRoutes.PERSON, "gzy13800000001", "13800000001");
        Map<String, JsonObject> feedback = backend.server.table("feedback");
        OptionFeedbackActivity screen = Screens.openFromCentre("系统反馈");
        // With the text empty the tap only shows a toast; no request is sent, so the table stays
        // empty.
        screen.findViewById(R.id.button_submit).performClick();
        assertEquals("请输入您的宝贵意见", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isEmpty());

        // Lets the main looper run so that the second tap on the same button is not ignored.
        ShadowLooper.idleMainLooper();
        ((EditText) screen.findViewById(R.id.et_option)).setText("希望增加夜间模式");
        screen.findViewById(R.id.button_submit).performClick();
        await(screen::isFinishing);
        // The only stored row carries exactly the text typed.
        assertEquals("希望增加夜间模式", feedback.values().iterator().next().get("content").getAsString());
    }
}
