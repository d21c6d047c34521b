/*
 * Receives the outcome of the save recording dialog, including the chosen name.
 */
package com.ls.iris.apps.hearingaid.dialogs;

public interface SaveListener {
	void onDiscard();

	void onSave(String newname);

	void onCancel();
}
