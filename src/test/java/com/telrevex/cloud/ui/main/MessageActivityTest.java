/*
 * Checks the message centre against messages placed straight into the fake backend. Two messages
 * are added for the logged-in user, and the list must show the newer one first. A long press
 * followed by confirming the dialog must then remove that message both from the list and from the
 * server's messages table. laidOut and text are helpers shared from OrgJifenActivityTest.
 */
package com.telrevex.cloud.ui.main;

import static com.telrevex.cloud.http.BackendRule.await;
import static com.telrevex.cloud.ui.main.OrgJifenActivityTest.laidOut;
import static com.telrevex.cloud.ui.main.OrgJifenActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import com.google.gson.JsonObject;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AccountRoutes;
import backend.Backend;
import backend.MainRoutes;

/** The message centre, opened from the home page's title: the user's messages, and deleting one with a long press. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void close() {
        MainActivityTest.closeMain();
    }

    @Test
    public void listsTheMessagesAndDeletesOne() throws Exception {
        JsonObject user = backend.logIn(AccountRoutes.PERSON, "gzy13900000003", "13900000003");
        MainRoutes messages = backend.server.area(MainRoutes.class);
        messages.addMessage(user, "NOTICE", "系统维护通知", "今晚维护", "");
        // The pause makes the second message strictly later than the first, and the newest-first
        // order checked below relies on that.
        Thread.sleep(2);
        messages.addMessage(user, "ARTICLE", "新功能上线", "录屏取证上线", "https://h5.portal.example/news/1.htm");

        // The message centre opens from the image on the right of the main screen's action bar.
        MessageActivity screen = MainActivityTest.openFrom(MainActivityTest.open().findViewById(R.id.image_right_actionBar));
        // Messages arrive after a backend reply, so the list is laid out again on each check until
        // both rows exist.
        await(() -> laidOut(screen).getChildCount() == 2);
        View newest = laidOut(screen).getChildAt(0);
        assertEquals("新功能上线", text(newest, R.id.tvTitle));
        assertEquals("系统维护通知", text(laidOut(screen).getChildAt(1), R.id.tvTitle));

        // The long press goes to the row's content layout and only asks for confirmation. Nothing
        // is deleted until the positive button is pressed.
        newest.findViewById(R.id.layoutContent).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_positive).performClick();
        await(() -> laidOut(screen).getChildCount() == 1);
        assertEquals("系统维护通知", text(laidOut(screen).getChildAt(0), R.id.tvTitle));
        // After the delete, the server keeps exactly the older message.
        assertEquals(1, backend.server.table("messages").size());
        assertEquals("系统维护通知", Backend.str(backend.server.table("messages").values().iterator().next(), "msgTitle"));
    }
}
