// A stand-in for the Google Play licensing library (LVL): the callback interface a licence check
// reports its result to.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
