// A stand-in for Urban Airship's rich push inbox, under the obfuscated names the app calls:
// b() the message count, c() the messages. It starts empty; add puts a message in.
package com.urbanairship.richpush;

import java.util.ArrayList;
import java.util.List;

public class a {
    private final List<e> messages = new ArrayList<e>();

    public int b() {
        return messages.size();
    }

    public List<e> c() {
        return new ArrayList<e>(messages);
    }

    public void add(e message) {
        messages.add(message);
    }

    void remove(e message) {
        messages.remove(message);
    }
}
