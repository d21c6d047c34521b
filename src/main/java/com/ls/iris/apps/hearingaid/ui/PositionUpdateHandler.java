/*
 * Polls the playback service position and pushes it to the player fragment's progress display.
 * requestUpdate posts one message, and each delivery reports the position and schedules the next
 * one 200 ms later while the service is playing. cancelUpdates removes a pending message to end
 * the loop early.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
class PositionUpdateHandler extends Handler {
    final RecordingPlayerFragment host;

    PositionUpdateHandler(RecordingPlayerFragment host) {
        this.host = host;
    }

    /**
     * Request UI update
     */
    public void requestUpdate() {
        sendEmptyMessage(MessageType.UPDATE_PROGRESS);
    }

    protected void updatePosition(int position) {
        host.updateProgress(position);
    }

    /**
     * Cancel UI updates
     */
    public void cancelUpdates() {
        // Removes only a queued message; a delivery already running can still post its final
        // position.
        removeMessages(MessageType.UPDATE_PROGRESS);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MessageType.UPDATE_PROGRESS:
                if (host.playbackService != null) {
                    updatePosition(host.playbackService.getPosition());
                    if (host.playbackService.isPlaying()) {
                        // After a pause or stop the current position is still posted once, but no
                        // further message is scheduled, so the loop ends by itself.
                        sendEmptyMessageDelayed(MessageType.UPDATE_PROGRESS, 200L);
                    }
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }


    private static interface MessageType {
        int UPDATE_PROGRESS = 1;
    }
}
