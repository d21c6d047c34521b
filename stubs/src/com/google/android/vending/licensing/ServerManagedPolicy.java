// A stand-in for the Google Play licensing library (LVL): the policy that follows the licence
// server's answers. There is no licence server here, so it never allows access.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    private final Context context;
    private final AESObfuscator obfuscator;

    /**
     * Unlike LVL, nothing is read from or saved to shared preferences.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
