/*
 * Stores one float under amplify_rate in the default shared preferences. Reads return 0.5 until a
 * rate is saved, and apply writes it asynchronously.
 */
package com.ls.iris.apps.hearingaid.dialogs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the amplification slider's gain between sessions.
 */
public class AmplifyPrefs {

    public static float getAmplifyRate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getFloat("amplify_rate", 0.5f);
    }

    public static void setAmplifyRate(Context context, float rate) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putFloat("amplify_rate", rate)
                .apply();
    }
}
