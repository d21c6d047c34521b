/*
 * Receives the choice made with the license error dialog's two buttons.
 */
package com.ls.iris.apps.hearingaid.dialogs;

public interface LicenseListener {

    public void onExit();

    public void onDownload();

}
