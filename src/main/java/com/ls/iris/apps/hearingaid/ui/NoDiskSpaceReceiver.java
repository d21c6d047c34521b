/*
 * Broadcast receiver for an AmplifyFragment. createFilter builds the IntentFilter to register it
 * with, and onReceive asks the fragment to show its no-space dialog when the no-disk-space action
 * arrives.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives the no disk space left notification coming from the service.
 */
class NoDiskSpaceReceiver extends BroadcastReceiver {
    final AmplifyFragment owner;

    NoDiskSpaceReceiver(AmplifyFragment owner) {
        this.owner = owner;
    }

    public IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter("com.ls.iris.engines.soundprocessing.ACTION_NO_DISK_SPACE_LEFT");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked again here, so if the receiver is registered with a wider filter,
        // any other intent is ignored.
        if (intent.getAction().equals("com.ls.iris.engines.soundprocessing.ACTION_NO_DISK_SPACE_LEFT")) {
            owner.showNoSpaceDialog();
        }
    }
}
