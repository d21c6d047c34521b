/*
 * A callback pair; exactly one of its methods runs for each button press on the disclaimer dialog.
 */
package com.ls.iris.apps.hearingaid.dialogs;

/**
 * Receives the user's answer to the disclaimer dialog.
 */
public interface DisclaimerListener {

    public void onDeclined();

    public void onAccepted();

}
