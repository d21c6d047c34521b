/*
 * Adds app behaviour to the engine's service around its state callbacks. When the playback state
 * becomes LOOPING (amplification), it requests the music-stream audio focus, and it gives the
 * focus up on leaving LOOPING. Recording is started through the overload that also keeps the
 * notification's PendingIntent. The recording callbacks then put the service in the foreground
 * with that notification, drop it when recording stops, and broadcast each recording state inside
 * the app. uiVisible is a static flag this service only reads, in stopIfIdle.
 */
package com.ls.iris.apps.hearingaid.audio;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;

import com.ls.iris.apps.hearingaid.dialogs.NotificationBuilder;
import com.ls.iris.common.logging.Logger;
import com.ls.iris.engines.soundprocessing.PlaybackState;
import com.ls.iris.engines.soundprocessing.RecordingState;
import com.ls.iris.engines.soundprocessing.SoundProcessingService;
import com.ls.iris.engines.soundprocessing.output.OutputFormat;
import com.ls.iris.engines.soundprocessing.output.recording.Recording;
import com.ls.soundamplifier.R;

import java.io.File;
import java.io.IOException;

/**
 * The app's sound service: the engine plus audio focus for amplification, the recording
 * notification and the recording state broadcasts.
 */
public class SoundProcessingServiceImpl extends SoundProcessingService {

    static final String TAG = Logger.getTag(SoundProcessingServiceImpl.class);

    /**
     * Amplification in the background is a full-version feature.
     */
    public static boolean backgroundAmplifyAllowed = false;

    /**
     * Whether a screen of the app that works with the service is visible.
     */
    public static boolean uiVisible;

    /**
     * Set when the service itself takes the audio focus for recording, so the loss this causes
     * to the amplification listener is not taken as another app's.
     */
    boolean ignoreNextFocusLoss;

    /**
     * The same instance goes to both requestAudioFocus and abandonAudioFocus, so the abandon
     * releases exactly the request made on entering LOOPING.
     */
    private AudioFocusListener focusListener = new AudioFocusListener(this);

    /**
     * Set only by the three-argument startRecording; onRecordingStarted reads it to build the
     * foreground notification.
     */
    private PendingIntent contentIntent;

    /**
     * Another app took the audio focus: amplification stops.
     */
    void handleFocusLoss() {
        // Only amplification is turned off; a recording in progress keeps running.
        if (isLooping()) {
            disableLooping();
        }
    }

    /**
     * Stops amplification when no screen of the app is visible and nothing is being recorded.
     */
    public void stopIfIdle() {
        // Both conditions must hold: a visible screen or a running recording each keeps
        // amplification on.
        if (!uiVisible && !isRecording()) {
            disableLooping();
        }
    }

    /**
     * Starts recording to {@code outputFile}; the service stays in the foreground with a
     * notification that opens {@code contentIntent} while the recording lasts.
     */
    public void startRecording(OutputFormat outputFormat, File outputFile, PendingIntent contentIntent) throws IOException {
        // Stored before the engine starts recording, so it is already in place whenever
        // onRecordingStarted builds the notification.
        this.contentIntent = contentIntent;
        ignoreNextFocusLoss = true;

        startRecording(outputFormat, outputFile);
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackState newState, PlaybackState oldState) {
        // The base class handles the change first; the focus handling below reacts to the
        // transition, not just to the new state.
        super.onPlaybackStateChanged(newState, oldState);

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Entering LOOPING requests focus and any transition out of LOOPING abandons it; a
        // transition between two other states leaves the focus alone.
        if (newState == PlaybackState.LOOPING) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } else if (oldState == PlaybackState.LOOPING) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    @Override
    protected void onRecordingStarted() {
        super.onRecordingStarted();

        Recording recording = getCurrentRecording();

        // Notification id 1: stopForeground(true) in onRecordingStopped removes this notification
        // along with the foreground state.
        startForeground(1, NotificationBuilder.buildNotification(this, getString(R.string.Recording_),
                R.drawable.ic_stat_record, contentIntent));

        // Only RECORDING carries a file path; PAUSED and IDLE are sent with a null path.
        sendRecordingState(RecordingState.RECORDING, recording != null ? recording.getAbsolutePath() : null);
    }

    @Override
    protected void onRecordingPaused() {
        super.onRecordingPaused();

        sendRecordingState(RecordingState.PAUSED, null);
    }

    @Override
    protected void onRecordingStopped() {
        super.onRecordingStopped();

        stopForeground(true);

        sendRecordingState(RecordingState.IDLE, null);
    }

    private void sendRecordingState(RecordingState state, String path) {
        // Receivers registered with LocalBroadcastManager for this action get the state under
        // extra.recording.state and the path under extra.recording.file.path; the broadcast never
        // leaves the app's process.
        Intent intent = new Intent("com.ls.iris.engines.soundprocessing.ACTION_RECORD_STATE_CHANGED");

        intent.putExtra("extra.recording.state", state);
        intent.putExtra("extra.recording.file.path", path);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
