/*
 * Listens for playback state broadcasts and forwards each state to the matching callback on the
 * player fragment. Only the recorder's ACTION_PLAYBACK_STATE_CHANGED action is handled, with the
 * state read as a serializable PlaybackState extra.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ls.iris.common.audio.PlaybackState;
import com.ls.iris.common.logging.Logger;

class PlaybackStateReceiver extends BroadcastReceiver {
    final RecordingPlayerFragment host;

    PlaybackStateReceiver(RecordingPlayerFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.ls.iris.apps.recorder.audio.ACTION_PLAYBACK_STATE_CHANGED")) {
            PlaybackState state = (PlaybackState) intent.getSerializableExtra("EXTRA_PLAYBACK_STATE");
            switch (state) {
                case STARTED:
                    host.onPlaybackStarted();
                    break;
                case PAUSED:
                    host.onPlaybackPaused();
                    break;
                // STOPPED is reported to the host as playback completion, not as a separate stop.
                case STOPPED:
                    host.onPlaybackCompleted();
                    break;
                default:
                    Logger.debug(RecordingPlayerFragment.TAG, "Unknown playback state " + state.name());
            }
        }
    }
}
