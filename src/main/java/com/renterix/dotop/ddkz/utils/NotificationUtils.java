/*
 * Posts simple notifications on one fixed channel, which the constructor registers on Android 8
 * and later so that posts can appear.
 */
package com.renterix.dotop.ddkz.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * 发送通知栏消息
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "dd_notify";
    private static final String CHANNEL_NAME = "消息通知";

    private final Context context;
    private final NotificationManager manager;

    public NotificationUtils(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering the same channel id again only updates it, so creating several instances
            // does not add channels.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void sendNotification(String title, String content, int id) {
        // The notification is removed when the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        manager.notify(id, builder.build());
    }
}
