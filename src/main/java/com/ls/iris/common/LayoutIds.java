/*
 * Re-exports the webview layout id from the app's R class.
 */
package com.ls.iris.common;

import com.ls.soundamplifier.R;

/**
 * Layouts that the common dialogs inflate.
 */
public final class LayoutIds {
    public static final int view_webview = R.layout.view_webview;
}
