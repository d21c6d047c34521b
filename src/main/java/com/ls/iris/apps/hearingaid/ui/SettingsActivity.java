/*
 * Presents the preferences from R.xml.settings and keeps a binding to the sound processing service
 * between onStart and onStop. The binding goes through a SettingsServiceConnection that is given
 * this activity. setupReplayDuration caps the replay duration seek bar at the longest replay that
 * the service's audio config allows.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ls.iris.apps.hearingaid.audio.SoundProcessingServiceImpl;
import com.ls.iris.apps.hearingaid.dialogs.ReplayController;
import com.ls.iris.apps.hearingaid.ui.preference.SeekBarPreference;
import com.ls.soundamplifier.R;

/**
 * The settings screen: sound quality, replay duration and record on start, each stored in the
 * default shared preferences under the key the app reads. While shown it is bound to the sound
 * service, which bounds the replay duration.
 */
public class SettingsActivity extends PreferenceActivity {

    SoundProcessingServiceImpl soundService;
    /**
     * One connection object serves the activity's whole lifetime, so unbindService receives the
     * same instance that bindService used.
     */
    private final SettingsServiceConnection connection = new SettingsServiceConnection(this);

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    /**
     * The longest replay is what the service's audio config allows at the stored sound quality.
     */
    static void setupReplayDuration(Context context, SeekBarPreference preference, SoundProcessingServiceImpl service) {
        // Needs a bound service, because the audio config is read from it; a null service throws
        // here.
        preference.setMaxValue(ReplayController.calculateMaxDuration(context, service.getAudioConfig()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, SoundProcessingServiceImpl.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // Unbinding happens before super.onStop, mirroring the bind that follows super.onStart.
        unbindService(connection);
        super.onStop();
    }
}
