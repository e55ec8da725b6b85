/*
 * Feeds MESSAGE_RECEIVED intents straight to JPushReceiver.onReceive and inspects what it posts to
 * the NotificationManager. A message with an EXTRA of msgType NOTICE must post notification 1 with
 * the pushed title, and its content intent must open MessageActivity. The same message without
 * EXTRA must post nothing at all.
 */
package com.telrevex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telrevex.cloud.ui.main.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pushed notice becomes a notification that opens the message centre. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    @Test
    public void aNoticeOpensTheMessageCentre() {
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.TITLE", "系统维护通知")
                .putExtra("cn.jpush.android.MESSAGE", "今晚维护")
                .putExtra("cn.jpush.android.EXTRA", "{\"msgType\":\"NOTICE\"}");
        new JPushReceiver().onReceive(app, push);

        // The receiver is expected to post under notification id 1. If it used any other id, this
        // lookup would return nothing.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("系统维护通知", shadowOf(shown).getContentTitle().toString());
        // getSavedIntent shows the Intent wrapped in the PendingIntent, so the test can check
        // which activity it launches.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aMessageWithoutExtrasPostsNothing() {
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.TITLE", "系统维护通知")
                .putExtra("cn.jpush.android.MESSAGE", "今晚维护");
        // Same title and message as above but with no EXTRA, which must leave the notification
        // list empty.
        new JPushReceiver().onReceive(app, push);

        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
