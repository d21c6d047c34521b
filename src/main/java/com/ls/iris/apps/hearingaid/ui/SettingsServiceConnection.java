/*
 * Stores the bound sound processing service on the settings activity and, once it connects, sets
 * up the replay duration preference with it. Disconnection clears the stored reference.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ls.iris.apps.hearingaid.audio.SoundProcessingServiceImpl;
import com.ls.iris.apps.hearingaid.ui.preference.SeekBarPreference;
import com.ls.iris.engines.soundprocessing.ServiceBinder;

class SettingsServiceConnection implements ServiceConnection {
    final SettingsActivity activity;

    SettingsServiceConnection(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.soundService = (SoundProcessingServiceImpl) binder.getService();
        // Runs on every connection, after soundService is assigned, so the setup always gets the
        // current service.
        SettingsActivity.setupReplayDuration(activity.soundService, (SeekBarPreference) activity.findPreference("replay_duration"), activity.soundService);

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.soundService = null;
    }
}
