// A stand-in for the Google Play licensing library (LVL): the licence checker. There is no
// licence server here, so every check is refused: the callback gets dontAllow(NOT_LICENSED), never
// RETRY, posted to the main thread as the real checker answers later.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final Context context;
    private final Policy policy;
    private final String publicKey;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.context = context;
        this.policy = policy;
        // The key is only stored, never decoded; the LVL constructor decodes it and throws
        // IllegalArgumentException when it is invalid.
        this.publicKey = encodedPublicKey;
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }
}
