// A stand-in for Urban Airship's rich push message view: a WebView; a(message) loads the
// message's page.
package com.urbanairship.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.urbanairship.richpush.e;

public class RichPushMessageView extends WebView {

    public RichPushMessageView(Context context) {
        super(context);
    }

    public RichPushMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(e message) {
        loadUrl(message.getMessageBodyUrl());
    }
}
