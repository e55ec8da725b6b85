package common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import com.telrevex.cloud.R;

/** System services as the app's services use them. */
public class SystemUtils {

    /** Puts the service in the foreground with an ongoing notification that shows the text. */
    public static void startForegroundNotification(Service service, int id, String text) {
        String channel = service.getClass().getSimpleName();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channel, service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(service, channel);
        } else {
            builder = new Notification.Builder(service);
        }
        service.startForeground(id, builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .build());
    }
}
