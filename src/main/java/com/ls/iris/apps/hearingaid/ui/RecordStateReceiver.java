/*
 * Listens for recording-state broadcasts on behalf of an AmplifyFragment. createFilter gives the
 * filter to register with, and each matching intent is passed whole to handleRecordingState.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives recording state changes coming from the service.
 */
final class RecordStateReceiver extends BroadcastReceiver {
    final AmplifyFragment owner;

    RecordStateReceiver(AmplifyFragment owner) {
        this.owner = owner;
    }

    public IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter("com.ls.iris.engines.soundprocessing.ACTION_RECORD_STATE_CHANGED");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if (intent.getAction().equals("com.ls.iris.engines.soundprocessing.ACTION_RECORD_STATE_CHANGED")) {
            owner.handleRecordingState(intent);
        }
    }
}
