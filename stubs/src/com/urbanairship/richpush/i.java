// A stand-in for Urban Airship's rich push user, under the obfuscated names the app calls:
// a() whether the user is registered, e() the inbox, f() the user id, g() the password.
package com.urbanairship.richpush;

public class i {
    private final a inbox = new a();

    public static boolean a() {
        return true;
    }

    public a e() {
        return inbox;
    }

    public String f() {
        return "stand-in-user";
    }

    public String g() {
        return "";
    }
}
