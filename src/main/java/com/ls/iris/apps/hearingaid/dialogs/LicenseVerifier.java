package com.ls.iris.apps.hearingaid.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.ls.iris.apps.hearingaid.Keys;
import com.ls.iris.common.logging.Logger;
import com.ls.soundamplifier.R;

public class LicenseVerifier {
    static final String TAG = Logger.getTag(LicenseVerifier.class);

    /**
     * Package-private so LicenseCallback can test whether this activity is finishing and read its
     * application info.
     */
    Activity activity;
    private LicenseChecker licenseChecker;
    private LicenseCallback callback;

    public LicenseVerifier(Activity activity) {
        this.activity = activity;
        // initLicense is overridable and runs from the constructor, so an override runs before a
        // subclass's own field initializers.
        initLicense();
    }

    protected void onLicenseValid() {
    }

    public final void showLicenseError(final LicenseListener listener) {
        // Each button only forwards to the listener, and setCancelable(false) keeps back presses
        // and outside touches from closing the dialog without a choice.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.license_error_title)
                .setMessage(R.string.license_error_message)
                .setPositiveButton(R.string.Download,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                listener.onDownload();
                            }
                        })
                .setNegativeButton(R.string.Exit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                listener.onExit();
                            }
                        })
                .setCancelable(false)
                .create().show();
    }

    protected void onLicenseInvalid() {
    }

    protected void initLicense() {
        String android_id = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        callback = new LicenseCallback(this);
        licenseChecker = new LicenseChecker(
                activity,
                new ServerManagedPolicy(activity,
                        new AESObfuscator(Keys.SALT,
                                activity.getPackageName(), android_id)),
                "YOUR_LICENSE_PUBLIC_KEY");
    }

    public void checkLicense() {
        licenseChecker.checkAccess(callback);
    }

    protected void onLicenseCheckError() {
    }
}
