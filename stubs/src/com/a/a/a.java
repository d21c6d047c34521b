// A stand-in for the rate-me dialog library the app's RateDialog extends, under the obfuscated
// names the app calls: a(int, int, int, int) the prompt minimums (launches and days before the
// first prompt, launches and days between prompts), a(Boolean) whether to run without the Play
// Store, a/b/c/d/e(String) title, message, Rate, Later and Never, g() count this launch and show
// the dialog when due. Hooks: h() cancelled, i() Never, j() Later, k() Rate.
// Launches and days are counted in its own shared preferences.
package com.a.a;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

public class a {
    private static final String PREFS = "rate_me";
    private static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "time_of_first_launch";
    private static final String KEY_LAST_PROMPT = "time_of_last_prompt";
    private static final String KEY_LAUNCHES_SINCE_PROMPT = "launches_since_last_prompt";
    private static final long DAY_IN_MILLIS = 24L * 60 * 60 * 1000;

    private final FragmentActivity activity;
    private final SharedPreferences preferences;
    private int minLaunchesInitial, minDaysInitial, minLaunchesNext, minDaysNext;
    private boolean runWithoutPlayStore;
    private String title, message, positive, neutral, negative;

    public a(FragmentActivity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences(PREFS, 0);
    }

    public void a(int minLaunchesUntilInitialPrompt, int minDaysUntilInitialPrompt,
            int minLaunchesUntilNextPrompt, int minDaysUntilNextPrompt) {
        minLaunchesInitial = minLaunchesUntilInitialPrompt;
        minDaysInitial = minDaysUntilInitialPrompt;
        minLaunchesNext = minLaunchesUntilNextPrompt;
        minDaysNext = minDaysUntilNextPrompt;
    }

    public void a(Boolean runWithoutPlayStore) {
        this.runWithoutPlayStore = runWithoutPlayStore.booleanValue();
    }

    public void a(String title) {
        this.title = title;
    }

    public void b(String message) {
        this.message = message;
    }

    public void c(String positive) {
        this.positive = positive;
    }

    public void d(String neutral) {
        this.neutral = neutral;
    }

    public void e(String negative) {
        this.negative = negative;
    }

    /**
     * Counts this launch, then shows the dialog when the first prompt's minimums are met and,
     * after a prompt, the minimums until the next one.
     */
    public void g() {
        if (preferences.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }
        if (!runWithoutPlayStore && !isPlayStoreInstalled()) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        long now = System.currentTimeMillis();
        int launches = preferences.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        editor.putInt(KEY_LAUNCH_COUNT, launches);
        long firstLaunch = preferences.getLong(KEY_FIRST_LAUNCH, 0);
        if (firstLaunch == 0) {
            firstLaunch = now;
            editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
        }
        long lastPrompt = preferences.getLong(KEY_LAST_PROMPT, 0);
        int sincePrompt = preferences.getInt(KEY_LAUNCHES_SINCE_PROMPT, 0) + 1;
        editor.putInt(KEY_LAUNCHES_SINCE_PROMPT, sincePrompt);

        boolean due = launches >= minLaunchesInitial
                && now - firstLaunch >= minDaysInitial * DAY_IN_MILLIS
                && (lastPrompt == 0
                        || (sincePrompt >= minLaunchesNext && now - lastPrompt >= minDaysNext * DAY_IN_MILLIS));
        if (due) {
            editor.putLong(KEY_LAST_PROMPT, now);
            editor.putInt(KEY_LAUNCHES_SINCE_PROMPT, 0);
        }
        editor.commit();
        if (due) {
            showDialog();
        }
    }

    private boolean isPlayStoreInstalled() {
        try {
            activity.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        k();
                    }
                })
                .setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        j();
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        i();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        h();
                    }
                })
                .show();
    }

    /** The dialog was cancelled; it comes again when next due. */
    public void h() {
    }

    /** Never: no more prompts. */
    public void i() {
        preferences.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
    }

    /** Later: it comes again when next due. */
    public void j() {
    }

    /** Rate: opens the app's store page; no more prompts. */
    public void k() {
        preferences.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
