/*
 * Callback the player calls when playback reaches its end marker.
 */
package com.ls.iris.engines.soundprocessing.rawplayer;

public interface PlaybackListener {
    
    void onPlaybackCompleted(RawMediaPlayer player);
}
