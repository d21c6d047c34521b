/*
 * Builds the app's notifications with NotificationCompat in two forms. One is titled with the
 * given text over the app name, kept ongoing and given a zero timestamp. The other takes a free
 * title and text and is stamped with the current time. Both cancel themselves when tapped and open
 * the given pending intent.
 */
package com.ls.iris.apps.hearingaid.dialogs;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

import com.ls.soundamplifier.R;

public class NotificationBuilder {
    public static Notification buildNotification(Context context, String title, int icon, PendingIntent intent) {
        Resources res = context.getResources();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String applicationName = res.getString(R.string.app_name);
        builder.setContentTitle(title)
                .setContentText(applicationName)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setOngoing(true)
                .setWhen(0L);
        // Zero is never a valid resource id, so here it leaves the small icon unset.
        if (icon != 0) {
            builder.setSmallIcon(icon);
        }
        return builder.build();
    }

    public static Notification buildTextNotification(Context context, String title, String text, int icon, PendingIntent intent) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // The icon is set unconditionally here, unlike in buildNotification.
        builder.setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(icon)
                .setContentIntent(intent)
                .setAutoCancel(true);

        return builder.build();
    }
}
