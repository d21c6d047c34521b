/*
 * Connects the fragment to the bound playback service. On connect it takes the service from the
 * LocalBinder, stores it in the fragment's shared field and syncs the UI. On disconnect it clears
 * that field and disables the controls.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ls.iris.apps.hearingaid.audio.MediaPlaybackService;
import com.ls.iris.common.audio.LocalBinder;

class PlaybackServiceConnection implements ServiceConnection {

    final RecordingPlayerFragment fragment;

    PlaybackServiceConnection(RecordingPlayerFragment recordingPlayerFragment) {
        this.fragment = recordingPlayerFragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast needs the binder to be a LocalBinder; any other binder type throws
        // ClassCastException here.
        fragment.playbackService = (MediaPlaybackService) ((LocalBinder) service).getService();
        fragment.syncWithService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.playbackService = null;
        fragment.resetControls();
    }
}
