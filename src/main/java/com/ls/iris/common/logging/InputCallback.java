/*
 * Receives dialog text input; Dialogs.showInputDialog passes null on cancel.
 */
package com.ls.iris.common.logging;

import android.content.DialogInterface;

public interface InputCallback {
	void onInput(DialogInterface dialog, int which, String input);
}
