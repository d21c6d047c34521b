/*
 * Receives the yes or no answer from the disk-space dialog.
 */
package com.ls.iris.apps.hearingaid.dialogs;

public interface NoSpaceListener {
    public void onSave();

    public void onDiscard();
}
