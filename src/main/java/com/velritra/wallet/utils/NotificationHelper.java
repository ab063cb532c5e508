/*
 * Builds and posts one notification per call on a single fixed channel. The id both names the
 * notification and keeps its PendingIntent apart from those of other notifications.
 */
package com.velritra.wallet.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.velritra.wallet.R;
import com.velritra.wallet.activities.StartActivity;

/**
 * Posts the app's notifications; a tap opens the app.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "wallet";
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void showNotification(String title, String message, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Creating a channel whose id already exists does
        // not add a second one, so doing it on each call is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Using id as the request code keeps the intents of different notifications separate.
        // FLAG_UPDATE_CURRENT refreshes the intent for the same id, and FLAG_IMMUTABLE is required
        // when targeting Android 12 and above.
        PendingIntent open = PendingIntent.getActivity(context, id, new Intent(context, StartActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
