// A stand-in for the Google Play licensing library (LVL): the obfuscator of cached licence
// responses. The stand-in caches nothing, so it only keeps what it is built with.
package com.google.android.vending.licensing;

public class AESObfuscator {
    private final byte[] salt;
    private final String applicationId;
    private final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
