/*
 * Shows and removes the notification that reports background mode as disabled. Showing it tags the
 * fragment's own launching intent with the "background_info" extra and wraps that intent in a
 * pending intent, so tapping the notification reopens the activity with an intent that
 * isBackgroundIntent accepts. Show and cancel share notification id 2.
 */
package com.ls.iris.apps.hearingaid.dialogs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ls.soundamplifier.R;

public class BackgroundNotifications {
    public static void cancelBackgroundNotification(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(2);
    }

    public static void showBackgroundNotification(Fragment fragment) {
        Context context = fragment.getActivity();

        // The activity's intent is changed in place, so the extra also stays on what getIntent
        // returns afterwards.
        Intent resultIntent = fragment.getActivity().getIntent();
        resultIntent.putExtra("background_info", true);
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 3, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = NotificationBuilder.buildTextNotification(
                context,
                context.getString(R.string.Background_mode_disabled),
                context.getString(R.string.Touch_here_to_open_details),
                R.drawable.ic_launcher, contentIntent);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(2, notification);
    }

    public static boolean isBackgroundIntent(Intent intent) {
        // Only the presence of the extra counts; its boolean value is never read.
        return intent != null
                && intent.hasExtra("background_info");
    }
}
