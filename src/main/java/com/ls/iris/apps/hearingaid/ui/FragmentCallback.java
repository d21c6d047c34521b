/*
 * Callback with one method for confirming and one for dismissing.
 */
package com.ls.iris.apps.hearingaid.ui;

public interface FragmentCallback {
    void onConfirm();
    void onDismiss();
}
