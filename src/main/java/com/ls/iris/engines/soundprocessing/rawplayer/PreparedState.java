/*
 * Handles the player once its AudioTrack holds the static audio data. Play seeks to the stored
 * position and arms an end marker, stop rewinds, and release frees the track and moves to
 * ReleasedState; format and data changes throw.
 */
package com.ls.iris.engines.soundprocessing.rawplayer;

import android.util.Log;

import com.ls.iris.common.logging.Logger;

class PreparedState extends PlayerState {



    PreparedState(final RawMediaPlayer player) {
        super(player);
    }

    @Override
    public void prepare() {
        // A second prepare is only logged, keeping the existing track.
        Logger.warn(RawMediaPlayer.TAG,"Already prepared");
    }

    @Override
    public void setFormat(final int sampleRate, final int channelConfig, final int encoding) {
        throw new IllegalStateException("Unable to change data format in prepared state");
    }

    @Override
    public void setData(final byte[] data) {
        throw new IllegalStateException("Unable to set data in prepared state");
    }

    @Override
    public void release() {
        player.audioTrack.release();
        player.data = null;
        System.gc();
        player.setState(new ReleasedState(player));
    }

    @Override
    public void play() {
        // Rewinds the static buffer so the track can play again after an earlier play or stop.
        player.audioTrack.reloadStaticData();
        player.audioTrack.setPlaybackHeadPosition(player.playbackPosition);
        // Mark the moment before file end
        player.audioTrack.setNotificationMarkerPosition((int) (player.frameCount - 1024));
        // The player receives the marker callback, which notifies the listener and then stops.
        player.audioTrack.setPlaybackPositionUpdateListener(player);
        player.audioTrack.play();
        Log.d(RawMediaPlayer.TAG,"Set mark to " + (player.frameCount - 1024) +" frame");
    }

    @Override
    public void stop() {
        player.audioTrack.pause();
        player.audioTrack.stop();
        // The next play starts from frame 0.
        player.playbackPosition = 0;
    }

    @Override
    long getPosition() {
        final int playbackPosition = player.audioTrack.getPlaybackHeadPosition();
        Log.d(RawMediaPlayer.TAG,"Position(frames): " + playbackPosition);
        // Scales frames to milliseconds: with frameCount 44100 and durationMillis 1000, head
        // position 22050 gives 500.
        return (long) (((float) playbackPosition) / player.frameCount * player.durationMillis);
    }
}
