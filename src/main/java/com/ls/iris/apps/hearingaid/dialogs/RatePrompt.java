/*
 * Creates a RateDialog for the activity, passes it four fixed integers, a false flag and five
 * localized strings, then calls g(); nothing is kept, so each call builds a new dialog.
 */
package com.ls.iris.apps.hearingaid.dialogs;

import android.support.v4.app.FragmentActivity;

import com.ls.soundamplifier.R;

public class RatePrompt {
    public static final void showRatePrompt(FragmentActivity activity) {
        RateDialog rd = new RateDialog(activity);
        rd.a(15, 3, 30, 6);
        rd.a(Boolean.valueOf(false));
        rd.b(activity.getString(R.string.you_really_seem_to_like_this_app_));
        rd.a(activity.getString(R.string.rate_this_app));
        rd.c(activity.getString(R.string.Rate_));
        rd.e(activity.getString(R.string.Never));
        rd.d(activity.getString(R.string.Later));
        rd.g();
    }
}
