/*
 * Relays recording-time broadcasts to an AmplifyFragment. createFilter builds the matching
 * IntentFilter, and onReceive extracts the elapsed seconds and passes them to updateRecordTime.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Processes recording time progress coming from the service.
 */
final class RecordingTimeReceiver extends BroadcastReceiver {
    final AmplifyFragment owner;

    RecordingTimeReceiver(AmplifyFragment owner) {
        this.owner = owner;
    }

    public IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter("com.ls.iris.engines.soundprocessing.ACTION_RECORDING_TIME_CHANGED");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.ls.iris.engines.soundprocessing.ACTION_RECORDING_TIME_CHANGED")) {
            // If the extra is missing, getIntExtra returns the default, so 0 seconds is passed on
            // rather than the receiver failing.
            int seconds = intent.getIntExtra("extra.recording.time.elapsed", 0);
            owner.updateRecordTime(seconds);
        }
    }
}
