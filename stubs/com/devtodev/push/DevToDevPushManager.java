/* Stand-in for the DevToDev push module: shows a pushed message ("title", "message") as a notification. */
package com.devtodev.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Shows a pushed message's "title" and "message" as a notification, adding its channel on API 26
 * and up; ids count from 1000.
 */
public class DevToDevPushManager {
    private static final String CHANNEL_ID = "devtodev_push";
    private static int nextId = 1000;

    public static void displayPushNotification(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("message"))
                .setAutoCancel(true);
        manager.notify(nextId++, builder.build());
    }
}
