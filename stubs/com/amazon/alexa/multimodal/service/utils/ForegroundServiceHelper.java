/*
 * Stand-in for the device's multimodal service helper (outside code): the one foreground
 * notification, with its id, that the device's services show while they run in the foreground.
 * On O and later the notification is posted on a low-importance channel of its own, created on
 * first use.
 */
package com.amazon.alexa.multimodal.service.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public final class ForegroundServiceHelper {
    private static final int NOTIFICATION_ID = 0x4d4d;
    private static final String CHANNEL_ID = "multimodal_foreground_service";
    private static ForegroundServiceHelper sInstance;

    private ForegroundServiceHelper() {
    }

    public static synchronized ForegroundServiceHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ForegroundServiceHelper();
        }
        return sInstance;
    }

    public int getForegroundServiceNotificationId() {
        return NOTIFICATION_ID;
    }

    public Notification getForegroundServiceNotification(Context context) {
        Notification.Builder builder = new Notification.Builder(context)
                .setOngoing(true)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Foreground services", NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(CHANNEL_ID);
        }
        return builder.build();
    }
}
