/*
 * Turns waveform drags into playback seeks. A drag start clears the chosen position and marks the
 * waveform not loaded, user progress events record the position in milliseconds and show it in
 * seconds on the play button, and the drag end seeks the playback service.
 */
package com.ls.iris.apps.hearingaid.ui;

import com.ls.iris.apps.hearingaid.dialogs.Analytics;
import com.ls.iris.apps.hearingaid.dialogs.UserAction;
import com.ls.iris.view.WaveformListener;
import com.ls.iris.view.WaveformView;

import java.util.concurrent.TimeUnit;

class SeekListener implements WaveformListener {
    final RecordingPlayerFragment host;

    private int seekPosition;

    SeekListener(RecordingPlayerFragment host) {
        this.host = host;
    }

    @Override
    public void onDragStart(WaveformView view) {
        // -1 means no position has been chosen, so a drag with no user progress does not seek.
        seekPosition = -1;
        host.waveformLoaded = false;
    }

    @Override
    public void onProgressChanged(WaveformView view, int seekPosition, boolean fromUser) {
        if (fromUser) {
            this.seekPosition = seekPosition;
            // toSeconds truncates, so a position of 65400 ms shows as 65 s.
            host.playButton.setTime(TimeUnit.MILLISECONDS.toSeconds(this.seekPosition));
        }
    }

    @Override
    public void onDragEnd(WaveformView view) {
        Analytics.logEvent(host, UserAction.SEEK);
        // Without a chosen position or a bound service, waveformLoaded stays false after the drag.
        if (seekPosition >= 0 && host.playbackService != null) {
            host.playbackService.seek(this.seekPosition);
            host.waveformLoaded = true;
            if (!host.playbackService.isPlaying()) {
                // The add-tag control is shown only when the seek leaves playback stopped or
                // paused.
                host.setAddTagVisible(true);
            }
        }
    }
}
