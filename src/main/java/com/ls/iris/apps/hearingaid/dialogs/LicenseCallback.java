/*
 * Relays license check results from the licensing library to the hook methods of the
 * LicenseVerifier it was built for, logging each outcome. Allow and deny are dropped while the
 * verifier's activity is finishing, and a denial with reason Policy.RETRY is dropped too, so only
 * a definite denial reaches onLicenseInvalid.
 */
package com.ls.iris.apps.hearingaid.dialogs;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.ls.iris.common.logging.Logger;

class LicenseCallback implements LicenseCheckerCallback {
    final LicenseVerifier checker;

    LicenseCallback(LicenseVerifier checker) {
        this.checker = checker;
    }

    @Override
    public void allow(int policyReason) {
        if (checker.activity.isFinishing()) {
            return;
        }

        Logger.info(LicenseVerifier.TAG, "[OK] License is valid");
        checker.onLicenseValid();
    }

    @Override
    public void dontAllow(int reason) {
        if (checker.activity.isFinishing() // Don't update UI if Activity is finishing.
                || reason == Policy.RETRY) { // Don't update UI if the policy
                                                // decides to Retry
            return;
        }
        Logger.error(LicenseVerifier.TAG,
                "[ERR] License is NOT valid. Please, download the app from official app store.");
        checker.onLicenseInvalid();

    }

    @Override
    public void applicationError(int errorCode) {
        // Unlike the other two results, errors are passed on even when the activity is finishing.
        Logger.warn(checker.activity.getApplicationInfo().name,
                "Check license error. Error code: " + errorCode);
        checker.onLicenseCheckError();
    }

}
