// A stand-in for Urban Airship's rich push message, under the obfuscated names the app calls:
// d() the title, g() mark read, h() delete from the inbox.
package com.urbanairship.richpush;

public class e {
    private final String title;
    private final String bodyUrl;
    private boolean read;

    public e(String title, String bodyUrl) {
        this.title = title;
        this.bodyUrl = bodyUrl;
    }

    public String d() {
        return title;
    }

    public void g() {
        read = true;
    }

    public void h() {
        RichPushManager.a().b().e().remove(this);
    }

    public String getMessageBodyUrl() {
        return bodyUrl;
    }
}
