/*
 * Maps a click on the host's play button to a host callback chosen by the button's current state:
 * INITIAL starts playback, RUNNING pauses it and PAUSED resumes it. Any other state is only
 * logged.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.view.View;

import com.ls.iris.apps.hearingaid.ui.view.MediaButtonState;
import com.ls.iris.common.logging.Logger;

class MediaButtonClickListener implements View.OnClickListener {
    final RecordingPlayerFragment host;

    MediaButtonClickListener(RecordingPlayerFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        switch (host.playButton.getState()) {
            case INITIAL:
                host.onPlayStarted();
                break;
            case RUNNING:
                host.onPlayPaused();
                break;
            case PAUSED:
                host.onPlayResumed();
                // This listener sets the button state only in the PAUSED branch; the other
                // branches leave the state to the host callbacks.
                host.playButton.setState(MediaButtonState.RUNNING);
                break;
            default:
                Logger.debug(RecordingPlayerFragment.TAG, "Unknown media button state: " + host.playButton.getState().name());
                break;
        }
    }
}
