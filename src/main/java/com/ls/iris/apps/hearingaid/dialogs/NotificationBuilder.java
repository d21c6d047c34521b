package com.ls.iris.apps.hearingaid.dialogs;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.ah;

import com.ls.soundamplifier.R;

public class NotificationBuilder {
    /**
     * The app name is the second line under the title.
     */
    public static Notification buildNotification(Context context, String title, int icon, PendingIntent intent) {
        Resources res = context.getResources();

        ah builder = new ah(context);
        String applicationName = res.getString(R.string.app_name);
        builder.a(title)
                .b(applicationName)
                .b(true)
                .a(intent)
                .a(true)
                .a(0L);
        // An icon of 0 means none was given, so the icon call is skipped.
        if (icon != 0) {
            builder.a(icon);
        }
        return builder.a();
    }

    /**
     * Unlike buildNotification, the second line is the caller's text rather than the app name.
     */
    public static Notification buildTextNotification(Context context, String title, String text, int icon, PendingIntent intent) {

        ah builder = new ah(context);

        builder.a(title)
                .b(text)
                .a(System.currentTimeMillis())
                .a(R.drawable.ic_stat_logo)
                .a(intent)
                .b(true);

        return builder.a();
    }
}
