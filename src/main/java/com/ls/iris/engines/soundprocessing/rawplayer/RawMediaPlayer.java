/*
 * Plays one whole PCM byte buffer through a static-mode AudioTrack, with each public call going to
 * the current PlayerState: IdleState first, then PreparedState, then ReleasedState. Calls must
 * come in order: setFormat, which is optional with defaults of 44100 Hz mono 16-bit, and setData,
 * then prepare, then play or stop, and finally release. The states share the package-private
 * fields for format, data, track and lengths. The player also listens for the track's marker and
 * reports completion to its PlaybackListener.
 */
package com.ls.iris.engines.soundprocessing.rawplayer;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.ls.iris.common.logging.Logger;

import java.util.concurrent.TimeUnit;

public class RawMediaPlayer implements AudioTrack.OnPlaybackPositionUpdateListener {

    static final String TAG = "RawMediaPlayer";

    int streamType = AudioManager.STREAM_MUSIC;

    /**
     * Held from setData until prepare writes it into the track, then cleared.
     */
    byte[] data;

    AudioTrack audioTrack;

    int sampleRate = 44100;

    int channelCount = 1;

    int bytesPerSample = 2;

    long frameCount;

    long durationMillis;

    /**
     * Frame index that play seeks to; stop resets it to 0.
     */
    int playbackPosition;

    private PlaybackListener listener;

    private PlayerState state = new IdleState(this);

    /**
     * Needs data set. Example: 88200 bytes at 44100 Hz, mono, 2 bytes per sample give 88200 bytes
     * per second, so durationMillis is 88200000 / 88200 = 1000 and frameCount is 44100; integer
     * division rounds both down.
     */
    final void recalculateLengths() {
        final int bytesPerSecond = sampleRate * channelCount * bytesPerSample;
        final int frameSize = bytesPerSample * channelCount;
        durationMillis = TimeUnit.SECONDS.toMillis(data.length) / bytesPerSecond;
        frameCount = data.length / frameSize;
    }


    public void prepare() {
        state.prepare();
    }


    public void setFormat(final int sampleRate, final int channelConfig, final int encoding) {
        state.setFormat(sampleRate, channelConfig, encoding);
    }


    public void setListener(final PlaybackListener listener) {
        this.listener = listener;
    }


    /**
     * Called by the states to move the player on; each change is logged.
     */
    protected void setState(final PlayerState state) {
        Logger.debug(TAG, "State change: [" + this.state + "]->[" + state + "]");
        this.state = state;
    }


    public void setData(final byte[] data) {
        state.setData(data);
    }


    public void release() {
        state.release();
    }


    public void play() {
        state.play();
    }


    public void stop() {
        state.stop();
    }


    public boolean isPlaying() {
        // False before prepare, when no track exists yet.
        return audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }


    public boolean isBeforeKitKat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }


    public long getPosition() {
        // Milliseconds from the start, derived from the track's head position; throws unless
        // prepared.
        return state.getPosition();
    }


    public long getDuration() {
        return durationMillis;
    }


    @Override
    public void onMarkerReached(final AudioTrack track) {
        if (listener != null) {
            listener.onPlaybackCompleted(this);
        }

        state.stop();
    }


    @SuppressLint("NewApi")
    @Override
    public void onPeriodicNotification(final AudioTrack track) {

    }
}
