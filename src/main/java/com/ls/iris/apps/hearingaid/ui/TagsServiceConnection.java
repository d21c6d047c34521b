/*
 * Connects the tags fragment to the media playback service. On connect it stores the service and
 * then starts observing, and on disconnect it clears the service and then stops observing.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ls.iris.apps.hearingaid.audio.MediaPlaybackService;
import com.ls.iris.common.audio.LocalBinder;

class TagsServiceConnection implements ServiceConnection {
    final TagsListFragment fragment;

    TagsServiceConnection(TagsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LocalBinder binder = (LocalBinder) service;
        MediaPlaybackService playbackService = (MediaPlaybackService) binder.getService();
        fragment.playbackService = playbackService;
        fragment.startObserving();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.playbackService = null;
        fragment.stopObserving();
    }
}
