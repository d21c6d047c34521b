/*
 * Holds a single constant byte array and no behaviour; the final field fixes the array reference,
 * not its contents.
 */
package com.ls.iris.apps.hearingaid;

/**
 * Values the licence check is built with. SALT feeds the obfuscator of the cached licence
 * responses; these are not the product's values.
 */
public final class Keys {
    public static final byte[] SALT = new byte[] {
            12, -41, 77, 3, -99, 64, 18, -7, 55, -120, 31, 90, -16, 42, 8, -63, 100, -2, 27, 71
    };
}
