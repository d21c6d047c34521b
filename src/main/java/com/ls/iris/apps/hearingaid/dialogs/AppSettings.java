/*
 * Reads and writes four boolean flags in the default shared preferences, each under its own key
 * and false until set. The flags record whether the disclaimer was accepted and whether the usage
 * guide and two notices were shown. The dialog and mail methods only show UI through Dialogs and
 * Mailer and never change a flag themselves. A caller must therefore call setDisclaimerAccepted or
 * setUsageShown itself after the user's answer.
 */
package com.ls.iris.apps.hearingaid.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ls.iris.common.logging.Dialogs;
import com.ls.iris.common.logging.Mailer;
import com.ls.soundamplifier.R;

/**
 * App-wide flags stored in the default shared preferences, and the dialogs and mail that go with
 * them: the disclaimer, the usage guide and feedback.
 */
public class AppSettings {
    /**
     * These key strings live in users' stored preferences; renaming one makes every existing
     * install read that flag as false again.
     */
    private static final String KEY_DISCLAIMER_ACCEPTED = "disclaimer_accepted";
    private static final String KEY_USAGE_SHOWN = "usage_shown";
    private static final String KEY_TUNE_NOTICED = "tune_noticed";
    private static final String KEY_TAGS_NOTICED = "tags_noticed";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static final boolean isDisclaimerAccepted(Context context) {
        return prefs(context).getBoolean(KEY_DISCLAIMER_ACCEPTED, false);
    }

    public static final void setDisclaimerAccepted(Context context) {
        // No method here writes false back, so acceptance is permanent once stored; apply writes
        // in the background, but an immediate read already sees true.
        prefs(context).edit().putBoolean(KEY_DISCLAIMER_ACCEPTED, true).apply();
    }

    /**
     * The disclaimer page with Accept and Decline; it cannot be dismissed otherwise.
     */
    public static final void showDisclaimerDialog(Context context, final DisclaimerListener listener) {
        Dialogs.showAssetDialog(context,
                context.getString(R.string.Disclaimer),
                context.getString(R.string.Accept),
                context.getString(R.string.Decline),
                "disclaimer.html",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any button other than the positive one counts as a decline, and exactly
                        // one listener method runs per click, so the listener must not be null.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            listener.onAccepted();
                        }
                        else {
                            listener.onDeclined();
                        }
                    }
                });
    }

    public static final boolean isUsageShown(Context context) {
        return prefs(context).getBoolean(KEY_USAGE_SHOWN, false);
    }

    public static final void setUsageShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_USAGE_SHOWN, shown).apply();
    }

    /**
     * Shows the guide without touching the usage flag; callers pair it with setUsageShown.
     */
    public static final void showUsage(Context context) {
        Dialogs.showMessageDialog(context,
                context.getString(R.string.How_to_use),
                context.getString(android.R.string.ok),
                "usage.html");
    }

    public static final boolean isTuneNoticed(Context context) {
        return prefs(context).getBoolean(KEY_TUNE_NOTICED, false);
    }

    public static final void setTuneNoticed(Context context, boolean noticed) {
        prefs(context).edit().putBoolean(KEY_TUNE_NOTICED, noticed).apply();
    }

    public static final boolean isTagsNoticed(Context context) {
        return prefs(context).getBoolean(KEY_TAGS_NOTICED, false);
    }

    public static final void setTagsNoticed(Context context, boolean noticed) {
        prefs(context).edit().putBoolean(KEY_TAGS_NOTICED, noticed).apply();
    }

    /**
     * Opens an e-mail chooser addressed to the feedback address, with the app name as subject.
     */
    public static final void sendFeedback(Context context) {
        Mailer.send(context,
                context.getString(R.string.Send_feedback),
                context.getString(R.string.feedback_email),
                context.getString(R.string.app_name),
                null);
    }
}
