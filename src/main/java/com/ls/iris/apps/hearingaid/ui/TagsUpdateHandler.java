/*
 * Polls the playback position once per second and passes it to the fragment to select the matching
 * tag. requestUpdate starts the loop, and each delivery reports the position and reschedules
 * itself. Unlike the player's position handler, it keeps polling while playback is paused.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
class TagsUpdateHandler extends Handler {
    final TagsListFragment fragment;

    TagsUpdateHandler(TagsListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Request UI update
     */
    public void requestUpdate() {
        sendEmptyMessage(MessageType.UPDATE_PROGRESS);
    }

    protected void updatePosition(int position) {
        fragment.setSelectedTag(position);
    }

    /**
     * Cancel UI updates
     */
    public void cancelUpdates() {
        removeMessages(MessageType.UPDATE_PROGRESS);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MessageType.UPDATE_PROGRESS:
                if (fragment.playbackService != null) {
                    updatePosition(fragment.playbackService.getPosition());
                    // The loop ends only when cancelUpdates removes the pending message or
                    // playbackService is null when a message is delivered.
                    sendEmptyMessageDelayed(MessageType.UPDATE_PROGRESS, 1000L);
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
