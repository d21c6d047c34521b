// A stand-in for Urban Airship's rich push manager, under the obfuscated names the app calls:
// a() the shared manager, b() its user. There is no push service here.
package com.urbanairship.richpush;

public class RichPushManager {
    private static final RichPushManager INSTANCE = new RichPushManager();

    private final i user = new i();

    public static RichPushManager a() {
        return INSTANCE;
    }

    public i b() {
        return user;
    }
}
