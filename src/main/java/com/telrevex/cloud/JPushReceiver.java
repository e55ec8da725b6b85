/*
 * Turns push-SDK custom-message broadcasts into notifications that open a screen when tapped.
 * onReceive accepts only the MESSAGE_RECEIVED action and reads the title, message and extras from
 * the intent bundle, then passes them to showNotification. That method parses the extras as a JSON
 * object and uses its msgType to pick a target: NOTICE opens MessageActivity, and ARTICLE opens
 * WebActivity with the detailUrl. It then posts a high-priority notification on the
 * "JPushReceiver" channel. Missing or malformed extras and any other msgType produce no
 * notification.
 */
package com.telrevex.cloud;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.ui.main.MessageActivity;
import com.telrevex.cloud.ui.web.WebActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.zenvatro.log.Logger;

public class JPushReceiver extends BroadcastReceiver {

    private void showNotification(Context context, String title, String content, String extras) {
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the service nothing can be posted, so the message is dropped.
        if (notifyManager == null) return;
        // This channel id must match the one created below for Android 8.0 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "JPushReceiver");
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        JsonObject jo;
        try {
            // Null extras give no msgType to route on, so nothing is shown.
            if (extras == null) return;
            JsonElement e = new JsonParser().parse(extras);
            // Valid JSON that is not an object, such as "[1]", is logged and skipped.
            if (!e.isJsonObject()) {
                Logger.warn("Not a JSON Object...");
                return;
            }
            jo = e.getAsJsonObject();
        }
        catch (JsonSyntaxException e) {
            Logger.error(e);
            return;
        }
        String msgType = ApiObserver.getString(jo, "msgType");
        String detailUrl = ApiObserver.getString(jo, "detailUrl");

        Intent intent;
        // TextUtils.equals accepts a null msgType, which then reaches the final else and is
        // dropped.
        if (TextUtils.equals(msgType, "NOTICE")) {
            intent = new Intent(context, MessageActivity.class);
        }
        else if (TextUtils.equals(msgType, "ARTICLE")) {
            intent = new Intent(context, WebActivity.class);
            // The article page takes its title from the push title.
            intent.putExtra("build", new WebActivity.Build(detailUrl,title).fixUrlTitle(true));
        }
        else {
            return;
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, each push reuses the same PendingIntent and
        // replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        // Notification channels exist only from API 26, and creating an existing channel id again
        // does not reset it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("JPushReceiver",
                    "JPushReceiver", NotificationManager.IMPORTANCE_HIGH);
            notifyManager.createNotificationChannel(channel);
        }
        // Because the id is fixed at 1, each new push replaces the previous notification.
        notifyManager.notify(1, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        Logger.debug(action);

        // Other broadcast actions are only logged.
        if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
            if (bundle == null) return;
            String s_title = bundle.getString("cn.jpush.android.TITLE");
            String s_message = bundle.getString("cn.jpush.android.MESSAGE");
            String s_extras = bundle.getString("cn.jpush.android.EXTRA");
            Logger.debug("title:", s_title, "content:", s_message, "extras:", s_extras);

            showNotification(context, s_title, s_message, s_extras);
        }
    }
}
