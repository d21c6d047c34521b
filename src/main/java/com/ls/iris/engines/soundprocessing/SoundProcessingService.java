/*
 * Runs the app's live audio path as an Android service: microphone capture through AudioRecord,
 * playback through an AudioTrack with an Equalizer and an Effect on the track's session, a replay
 * buffer of recent audio, and file recording on a RecordingThread. onCreate loads profiles,
 * registers headset and Bluetooth receivers, reads the stored replay duration and profile id,
 * probes Bluetooth and then starts the ProcessingThread, passing itself as the shared state.
 * Changes to the audio config, replay duration or profile stop the worker by setting the volatile
 * stopping flag and joining it, then start a new one. Headset and Bluetooth callbacks update two
 * connection flags that decide whether the worker loops audio to the output. Messages posted to
 * the handler become capture callbacks, local broadcasts or recording lifecycle hooks.
 */
package com.ls.iris.engines.soundprocessing;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.audiofx.Equalizer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.ls.iris.common.logging.Logger;
import com.ls.iris.engines.soundprocessing.audiocapture.CaptureCallback;
import com.ls.iris.engines.soundprocessing.output.OutputFormat;
import com.ls.iris.engines.soundprocessing.output.recording.Recording;
import com.ls.iris.engines.soundprocessing.effects.Effect;
import com.ls.iris.engines.soundprocessing.effects.EffectFactory;
import com.ls.iris.engines.soundprocessing.effects.TunableEffect;
import com.ls.iris.engines.soundprocessing.profile.Profile;
import com.ls.iris.engines.soundprocessing.profile.ProfileManager;
import com.ls.iris.engines.soundprocessing.receivers.BluetoothA2dpConnStateReceiver;
import com.ls.iris.engines.soundprocessing.receivers.HeadsetListener;
import com.ls.iris.engines.soundprocessing.receivers.HeadsetStateChangedReceiver;
import com.ls.iris.engines.soundprocessing.receivers.ReplayEnabledListener;
import com.ls.iris.engines.soundprocessing.audio.ReplayBuffer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * <p>
 * Core service for all audio processing.
 * </p>
 * <p>
 * This service is configured with {@link com.ls.iris.engines.soundprocessing.AudioConfig}
 * and manages all audio processing related routines such as
 * headphone connection handling, recording, replaying.
 * <p>
 * Recording is done on a separate thread spawned by {@link #startRecording(OutputFormat, File)}.
 * Changing the audio configuration, the replay duration or the profile restarts the
 * audio processing thread.
 * </p>
 */
@SuppressLint("Registered")
public class SoundProcessingService extends Service
        implements ReplayEnabledListener, HeadsetListener {

    static final String TAG = Logger.getTag(SoundProcessingService.class);
    /**
     * Current playback state
     */
    PlaybackState playbackState;
    /**
     * Whether the microphone is enabled for recording; passed to the recording thread
     */
    private boolean micEnabled;
    /**
     * Tracks whether looping was requested
     */
    boolean looping;
    /**
     * Tracks whether record is active
     */
    boolean recording;
    /**
     * Writes the recording output; a new one is created every time recording is started
     */
    RecordingThread recordingThread;
    /**
     * Whether audio processing is enabled
     */
    boolean processingEnabled;
    /**
     * Handles audio focus
     */
    AudioFocusHandler audioFocusHandler;
    /**
     * Audio settings used for recording and playback
     */
    AudioConfig audioConfig = AudioConfig.createDefault();
    /**
     * Callback to report raw audio samples
     */
    CaptureCallback captureCallback;
    /**
     * Volume level for this devices
     */
    float volume = 0f;
    /**
     * Handles messages about captured audio data and recording progress
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Codes: 1 carries a captured byte array in obj with arg1 passed on to the callback, 2
            // carries the elapsed recording time in arg1, and 3, 4 and 5 report recording start,
            // stop and pause. The no-argument Handler binds to the Looper of the thread that
            // constructs the service, so these branches run on that thread.
            switch (msg.what) {
                case 1: { // audio buffer read
                    // The callback is optional; until setCaptureCallback is called, captured
                    // buffers are dropped here. The first callback argument is always passed as
                    // null.
                    if (captureCallback != null) {
                        byte[] data = (byte[]) msg.obj;
                        captureCallback.onCapture(null, data, msg.arg1);
                    }
                    break;
                }
            case 2: { // recording time changed

                Intent intent = new Intent("com.ls.iris.engines.soundprocessing.ACTION_RECORDING_TIME_CHANGED");

                intent.putExtra("extra.recording.time.elapsed", msg.arg1);
                // A local broadcast is only delivered to receivers inside this app process.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                break;
            }
            case 3: {
                onRecordingStarted();
                break;
            }
            case 4: {
                onRecordingStopped();
                break;
            }
            case 5: {
                onRecordingPaused();
                break;
            }
            default: {
                Logger.debug(TAG, "Have no idea how to process message " + msg.what);
                break;
            }
            }

            // Runs after the dispatch; the base Handler implementation does nothing, so this only
            // matters if the hierarchy changes.
            super.handleMessage(msg);
        }
    };
    /**
     * Set to ALWAYS in onCreate and not changed by the code shown.
     */
    ProcessingMode processingMode;
    /**
     * Starts as IDLE; isPaused, pauseRecording and resumeRecording read it.
     */
    RecordingState recordingState;
    /**
     * Keeps last N seconds of audio that gets replayed upon request
     */
    ReplayBuffer replayBuffer;
    /**
     * Bytes in {@link #replayBuffer} when the last replay could start
     */
    int replaySize;
    int bufferSize;
    /**
     * Created by startAudioRecord and released by releaseRecord; audioTrack, equalizer and effect
     * follow the same create/release pairing.
     */
    AudioRecord audioRecord;
    Effect effect;
    Equalizer equalizer;
    AudioManager audioManager;
    private BluetoothA2dpConnStateReceiver bluetoothReceiver;
    /**
     * Held as a plain BroadcastReceiver because it is only passed to register and unregister
     * calls.
     */
    private BroadcastReceiver headsetReceiver;
    /**
     * Duration of audio to save in {@link #replayBuffer}
     */
    private int replayDuration;
    /**
     * Null when no worker is running; stopProcessingThread clears it after the join completes.
     */
    private ProcessingThread mWorkerThread;
    /**
     * Combined with bluetoothConnected in isHeadsetConnected, so either a wired headset or an A2DP
     * device counts as an output.
     */
    private boolean headsetPlugged;
    private boolean bluetoothConnected;
    /**
     * Currently selected sound profile
     */
    private Profile profile;
    protected ProfileManager profileManager;
    /**
     * Created in onCreate and handed to every client by onBind.
     */
    private IBinder binder;
    /**
     * Volatile so a write from a caller thread, such as setPan through markDirty, is visible to
     * the worker without locking.
     */
    volatile boolean dirty;
    /**
     * Set by loadProfile only when a stored profile id exists, so it stays false until a profile
     * has been chosen once.
     */
    volatile boolean profileLoaded;

    /**
     * INITIALIZED, LOOPING and REPLAYING count as active; any other state, including the
     * UNINITIALIZED set in onCreate, does not. This test decides whether the setters restart the
     * worker at once.
     */
    private boolean isPlaybackActive() {
        return playbackState == PlaybackState.INITIALIZED
                || playbackState == PlaybackState.LOOPING
                || playbackState == PlaybackState.REPLAYING;
    }

    PlaybackState getPlaybackState() {
        return playbackState;
    }

    /**
     * Both receivers report back to this service as listener; they must exist before
     * registerReceivers runs.
     */
    private void initReceivers() {
        headsetReceiver = new HeadsetStateChangedReceiver(this);
        bluetoothReceiver = new BluetoothA2dpConnStateReceiver(this);
    }

    /**
     * Paired with registerReceivers in onCreate; Android's unregisterReceiver throws
     * IllegalArgumentException for a receiver that was never registered.
     */
    private void unregisterReceivers() {
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(bluetoothReceiver);
    }

    private void registerReceivers() {
        registerReceiver(headsetReceiver,
                HeadsetStateChangedReceiver.createIntentFilter());
        registerReceiver(bluetoothReceiver, bluetoothReceiver.createFilter());
    }

    public static int maxBufferSize(int sampleRate, int channels, int bytesPerSample) {
        return ReplayBuffer.maxBufferSize(sampleRate, channels, bytesPerSample);
    }

    /**
     * Throws when canTransition rejects the move. The change hook fires only when the state really
     * differs, so an allowed self-move, such as calling enableLooping twice (LOOPING to LOOPING),
     * is silent.
     */
    void transitionTo(PlaybackState newState) {

        if (!(canTransition(playbackState, newState))) {
            throw new IllegalStateException(
                    "Can't change state from " + playbackState.name() + " to " + newState.name());
        }

        PlaybackState oldState = playbackState;
        this.playbackState = newState;

        if (oldState != playbackState) {
            onPlaybackStateChanged(this.playbackState, oldState);
        }
    }

    /**
     * Allocates {@link #replayBuffer}  based on
     * received {@link AudioConfig} and defines maximum replay duration
     *
     * @see ReplayBuffer
     * @see AudioConfig
     */
    final void initReplayBuffer() {

        // fetch channel count
        int channels =
                audioConfig.getInputChannelConfig() == AudioFormat.CHANNEL_IN_STEREO
                        ? 2 : 1;
        // fetch bytes per sample
        int bytesPerSample =
                audioConfig.getEncoding() == AudioFormat.ENCODING_PCM_16BIT
                        ? 2 : 1;

        // The result is handled as seconds: it is logged that way and capped by replayDuration.
        // With the default replayDuration of 1 and a larger cap, the buffer keeps 1 second.
        int maxDuration = ReplayBuffer.maxBufferSize(
                audioConfig.getSampleRate(),
                channels,
                bytesPerSample);

        maxDuration = Math.min(replayDuration, maxDuration);

        Logger.info(TAG, "Max replay buffer size: " + maxDuration + " seconds");

        // Argument order is channels, sample rate, duration, bytes per sample, which differs from
        // the order passed to maxBufferSize above.
        replayBuffer = new ReplayBuffer(
                channels,
                audioConfig.getSampleRate(),
                maxDuration,
                bytesPerSample
        );
    }

    /**
     * Utility function that determines if it is possible to switch from
     * {@code prevState} to {@code nextState}
     *
     * @param prevState The state from which to change
     * @param nextState The state to which to change
     * @return {@code true} if it is possible to change states
     */
    private boolean canTransition(PlaybackState prevState, PlaybackState nextState) {

        boolean result = false;

        // The result defaults to false, so any pair not matched below is rejected. For example,
        // UNINITIALIZED to LOOPING returns false, so startLooping throws before the worker has
        // moved playback to INITIALIZED.
        if (nextState == PlaybackState.INITIALIZED) {

            if (prevState == PlaybackState.UNINITIALIZED
                    || prevState == PlaybackState.INITIALIZED
                    || prevState == PlaybackState.LOOPING || prevState == PlaybackState.REPLAYING) {

                result = true;
            }

        } else if (nextState == PlaybackState.LOOPING) {

            if (prevState == PlaybackState.INITIALIZED
                    || prevState == PlaybackState.REPLAYING
                    || prevState == PlaybackState.LOOPING) {

                result = true;
            }

        } else if (nextState == PlaybackState.REPLAYING) {

            if (prevState == PlaybackState.INITIALIZED
                    || prevState == PlaybackState.LOOPING
                    || prevState == PlaybackState.REPLAYING) {

                result = true;
            }

        } else if (nextState == PlaybackState.UNINITIALIZED) {

            // Only INITIALIZED, UNINITIALIZED and LOOPING may return to UNINITIALIZED.
            if (prevState == PlaybackState.INITIALIZED
                    || prevState == PlaybackState.UNINITIALIZED
                    || prevState == PlaybackState.LOOPING) {

                result = true;
            }
        }

        return result;
    }

    private void broadcastReplayProgress(int progress) {
        // Uses the same action as sendReplayStateChanged but a different extra, so receivers must
        // check which extra is present.
        Intent intent = new Intent("com.ls.iris.engines.soundprocessing.ACTION_REPLAY_STATE_CHANGED");

        intent.putExtra("extra.replay.progress", progress);
        LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent);
    }

    /**
     * Package-level entry point so other classes in this package can report replay progress.
     */
    void notifyReplayProgress(int progress) {
        broadcastReplayProgress(progress);
    }

    /**
     * Tells the audio processing thread whether an output device is connected.
     * The latter determined by {@link #bluetoothConnected} and {@link #headsetPlugged}
     *
     * @see ProcessingThread#setLooping(boolean)
     * @see #onPlaybackConfigChanged()
     */
    private void refreshProcessor() {

        // The worker may be absent between a stop and a restart; the flag is still stored and read
        // again through isHeadsetConnected by the next worker.
        if (mWorkerThread != null) {
            mWorkerThread.setLooping(isHeadsetConnected());
        }

        // Empty in this class; subclasses override it to react to output device changes.
        onPlaybackConfigChanged();
    }

    /**
     * Initializes system audio services and the audio focus handler
     */
    private void initAudio() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The focus handler receives this service, so it must be created after the service context
        // exists.
        audioFocusHandler = new AudioFocusHandler(this);
    }

    private void loadReplayDuration() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // With no stored value, the default of 1 second from getDefaultReplayDuration is used.
        this.replayDuration = prefs.getInt("replay_duration", getDefaultReplayDuration());
    }

    private void loadProfile() {
        // A private preferences file separate from the default one; setProfileId writes the same
        // key.
        SharedPreferences preferences = getSharedPreferences("com.ls.soundprocessing",
                Context.MODE_PRIVATE);
        String profileId = preferences.getString("soundprocessing.profile.id", null);

        if (profileId != null) {
            // UUID.fromString throws IllegalArgumentException if the stored text is not a UUID.
            UUID profileUUID = UUID.fromString(profileId);
            profile = profileManager.getProfile(profileUUID);

            setProfileLoaded();
        }
    }

    private void markDirty() {
        dirty = true;
    }

    public static int getDefaultReplayDuration() {
        return 1;
    }

    private void startProcessingThread() {

        // Cleared before the new thread starts, so it does not see the true left by the previous
        // stop and exit at once.
        stopping = false;
        mWorkerThread = new ProcessingThread(this);
        mWorkerThread.start();
    }

    private void stopProcessingThread() {

        // The worker can only end once it observes this flag; join then waits for that exit.
        stopping = true;

        try {

            // The null check makes a stop harmless when no worker was started.
            if (mWorkerThread != null) {
                mWorkerThread.join();
                mWorkerThread = null;
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    public boolean isRecording() {
        return this.recording;
    }

    public boolean isPaused() {
        return recordingState == RecordingState.PAUSED;
    }

    public int getReplayDuration() {
        return replayDuration;
    }

    /**
     * Retrieves the content of replay buffer in a form of an array of bytes synchronously.
     *
     * @return An array of bytes. If replay buffer is not initialized,
     * returns {@code null}.
     */
    public byte[] getReplayBytes() {

        byte[] content = null;

        // The buffer is null before the first initReplayBuffer and after releaseBuffers.
        if (replayBuffer != null) {
            // Locks on the buffer object itself, so any writer must hold the same lock for the
            // copy to be consistent.
            synchronized (replayBuffer) {
                content = replayBuffer.getContents();
            }
        }

        return content;
    }

    public boolean isReplaying() {
        return playbackState == PlaybackState.REPLAYING;
    }

    public void startLooping() {
        transitionTo(PlaybackState.LOOPING);
    }

    protected void sendReplayStateChanged() {
        Intent intent = new Intent("com.ls.iris.engines.soundprocessing.ACTION_REPLAY_STATE_CHANGED");

        intent.putExtra("extra.replay.state", playbackState == PlaybackState.REPLAYING);
        LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent);
    }

    public boolean isProcessingAlive() {
        // Requires RUNNABLE, so a worker that is alive but blocked or sleeping, for example inside
        // sleepBriefly's 100 ms Thread.sleep (TIMED_WAITING), reports false.
        return mWorkerThread != null
                && mWorkerThread.isAlive()
                && mWorkerThread.getState() == Thread.State.RUNNABLE;
    }

    @Override
    public final void onHeadsetUnplugged() {
        Logger.debug(TAG, "Headset plugged out");
        headsetPlugged = false;
        refreshProcessor();
    }

    protected void initBluetooth() {

        // getDefaultAdapter returns null on devices without Bluetooth, and a disabled adapter is
        // skipped, leaving bluetoothConnected unchanged.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter != null && adapter.isEnabled()) {

            // The proxy is delivered asynchronously to the listener; the returned boolean only
            // says whether the binding request was accepted.
            boolean status = adapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {

                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {

                    Logger.info(TAG, "Bluetooth [OK]");
                    List<BluetoothDevice> devices = proxy.getConnectedDevices();

                    // Only the first bonded device is reported, because of the break; later
                    // devices in the list are not examined.
                    if (devices.size() != 0) {

                        for (BluetoothDevice device : devices) {

                            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                Logger.info(TAG, "Connected to Bluetooth device "
                                        + device.getName()
                                        + " (" + device.getAddress() + ")");
                                onBluetoothConnectionChanged(true);
                                break;
                            }
                        }

                        // The proxy is closed after this one check, so this listener gives a
                        // snapshot rather than ongoing updates.
                        adapter.closeProfileProxy(BluetoothProfile.A2DP, proxy);
                    } else {
                        Logger.info(TAG, "A2DP Bluetooth devices not available");
                        onBluetoothConnectionChanged(false);
                        adapter.closeProfileProxy(BluetoothProfile.A2DP, proxy);
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    onBluetoothConnectionChanged(false);
                }
            }, BluetoothProfile.A2DP);

            if (!status) {
                Logger.warn(TAG, "Bluetooth [Failed]");
            }
        }
    }

    /**
     * The buffer holds one minimum-size read; getPeriodMs gives the number of milliseconds of
     * audio this size holds.
     */
    protected ByteBuffer createInputBuffer() {
        int minSize = AudioRecord.getMinBufferSize(audioConfig.getSampleRate(),
                audioConfig.getInputChannelConfig(),
                audioConfig.getEncoding());

        // getMinBufferSize returns a negative error code for an unsupported combination, and
        // allocate then throws IllegalArgumentException.
        return ByteBuffer.allocate(minSize);
    }

    /**
     * Uses audioTrack's session id, so startPlayback must have run first or this call fails on a
     * null track.
     */
    protected void initEffect() {
        effect = EffectFactory.create(this);
        effect.configure(audioTrack.getAudioSessionId());
        effect.setEnabled(true);
    }

    protected void initEqualizer() {
        // Priority 1 is passed to the Equalizer on the track's session; like initEffect, it needs
        // audioTrack to exist.
        this.equalizer = new Equalizer(1, audioTrack.getAudioSessionId());
        this.equalizer.setEnabled(true);
    }

    /**
     * Swallows interruption after printing it, so the caller continues after at most about 100 ms.
     */
    protected void sleepBriefly() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs a non-null profile (see hasProfile) and equalizer. Band index i in the profile maps to
     * Equalizer band i, with each value cast to short; for example bands {300, 0, -300} set bands
     * 0, 1 and 2.
     */
    protected void applyEqualizer() {

        int[] eqValues = profile.getEqConfig().getBands();

        for (int i = 0; i < eqValues.length; i++) {
            equalizer.setBandLevel((short) i, (short) eqValues[i]);
        }

        Logger.debug(TAG, "Sound config: name - '" + profile.getName() + "' band values: " + Arrays.toString(eqValues));
        Logger.debug(TAG,
                "EQ band value range: ["
                        + equalizer.getBandLevelRange()[0] + ", "
                        + equalizer.getBandLevelRange()[1] + "]");

        // Noise reduction maps to smoothing only on effects that implement TunableEffect; other
        // effects ignore the setting.
        if (effect instanceof TunableEffect) {
            ((TunableEffect) effect).setSmoothing(profile.isNoiseReductionEnabled());
        }
    }

    /**
     * Computes left and right gain from pan only. With a maximum of 1.0, pan -0.25 gives left 1.0
     * and right 0.75, and pan 0.5 gives left 0.5 and right 1.0; the far side is then clamped up to
     * the platform minimum.
     */
    protected void applyVolume() {

        if (this.audioTrack != null) {

            float max = AudioTrack.getMaxVolume();
            float min = AudioTrack.getMinVolume();
            float leftVolume = max;
            float rightVolume = max;

            if (pan < 0) {
                // shift to left
                rightVolume = (1f - (Math.abs(pan))) * max;
            } else if (pan > 0) {
                // shift to right
                leftVolume = (1f - (Math.abs(pan))) * max;
            }

            if (leftVolume < min) {
                leftVolume = min;
            }

            if (rightVolume < min) {
                rightVolume = min;
            }

            audioTrack.setStereoVolume(leftVolume, rightVolume);
        }
    }

    protected boolean hasProfile() {
        return profile != null;
    }

    /**
     * stop is called only on an initialized recorder, while release is called on any non-null one.
     */
    protected void releaseRecord() {

        if (audioRecord != null) {

            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }

            audioRecord.release();
        }
    }

    protected void releaseTrack() {

        if (audioTrack != null) {

            if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.stop();
            }

            audioTrack.release();
        }
    }

    protected void releaseEqualizer() {

        if (equalizer != null) {
            equalizer.release();
        }
    }

    /**
     * Resets the effect rather than releasing it, so the same instance is replaced only when
     * initEffect creates a new one.
     */
    protected void releaseEffect() {

        if (effect != null) {
            effect.reset();
        }
    }

    /**
     * Dropping the reference makes getReplayBytes return null until initReplayBuffer runs again.
     */
    void releaseBuffers() {
        replayBuffer = null;
    }

    public boolean isHeadsetConnected() {
        return bluetoothConnected || headsetPlugged;
    }

    public boolean isLooping() {
        return getPlaybackState() == PlaybackState.LOOPING;
    }

    /**
     * Range [-1, 1] enforced by setPan; 0 means centered, with both channels at full volume.
     */
    private float pan;
    volatile boolean stopping;
    /**
     * Created by startPlayback; initEffect, initEqualizer and applyVolume all depend on it.
     */
    AudioTrack audioTrack;

    /**
     * @return The current audio configuration
     */
    public AudioConfig getAudioConfig() {
        return audioConfig;
    }

    /**
     * Specifies volume to be reproduced during processing
     *
     * @return A stored volume value
     */
    public float getVolume() {
        return volume;
    }

    /**
     * Estimates how many seconds of audio fit into the free space at the location of {@code outputFile}
     *
     * @return The time in seconds or -1 for an unsupported encoding
     */
    public long getAvailableRecordingTime(File outputFile) {

        // Integer division on bytes: 1 GiB free at 44100 Hz, 1 channel, 16-bit gives 1073741824 /
        // 2 / 1 / 44100 = 12173 seconds. Channel count comes from the output config.
        long freeSize = outputFile.getFreeSpace();
        int sampleRate = audioConfig.getSampleRate();
        int channelCount = audioConfig.getChannelCount();
        int bytesPerSample;

        // Only 8-bit and 16-bit PCM map to a sample size; any other encoding returns -1 before any
        // division.
        switch (audioConfig.getEncoding()) {
        case AudioFormat.ENCODING_PCM_8BIT:
            bytesPerSample = 1;
            break;
        case AudioFormat.ENCODING_PCM_16BIT:
            bytesPerSample = 2;
            break;
        default:
            return -1;
        }

        // Each division truncates, so the result rounds down to whole seconds.
        return ((freeSize / bytesPerSample) / channelCount) / sampleRate;
    }

    /**
     * Requires that startRecording ran. finishRecording is called before the join so the thread
     * can end, and getRecording is read only after the thread has ended. The reference is then
     * cleared so the next start creates a fresh thread.
     */
    public Recording stopRecording() {

        recordingThread.finishRecording();
        try {
            recordingThread.join();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        Recording recording = recordingThread.getRecording();

        recordingThread = null;
        return recording;
    }

    /**
     * Unlike resumeRecording, a call in the wrong state only logs and does not throw.
     */
    public void pauseRecording() {

        if (recording && recordingState == RecordingState.RECORDING) {
            recordingThread.pause();
        } else {
            Logger.debug(TAG, "Unable to pause. Wrong state!");
        }
    }

    /**
     * Returns null when no recording thread exists, for example after stopRecording.
     */
    public Recording getCurrentRecording() {
        return recordingThread != null ? recordingThread.recording : null;
    }

    /**
     * Both the recording flag and the PAUSED state are required; otherwise this throws
     * IllegalStateException.
     */
    public void resumeRecording() {

        if (recording && recordingState == RecordingState.PAUSED) {
            recordingThread.resumeRecording();
        } else {
            throw new IllegalStateException();
        }
    }

    protected void onRecordingStarted() {
        Logger.info(TAG, "Recording started [OK]");
    }

    /**
     * Specifies volume to be reproduced during processing
     *
     * @param value A new volume value to store. Must be >= 0f and <= 1f
     */
    public void setVolume(float value) {

        // Both bounds are inclusive, so 0 and 1 are accepted.
        if (value < 0f || value > 1f) {
            throw new IllegalArgumentException("Should be in ragne [0, 1]");
        }

        this.volume = value;
    }

    /**
     * Configures the maximum audio buffer that can be stored in memory for replay since the beginning
     * of processing
     *
     * @param replayDuration A value specified in seconds
     */
    public void setReplayDuration(int replayDuration) {

        // Updates the value when no buffer exists yet or the duration differs. The worker restarts
        // only during active playback; otherwise the value is used the next time initReplayBuffer
        // runs.
        if (replayBuffer == null
                || (replayBuffer != null && this.replayDuration != replayDuration)) {
            this.replayDuration = replayDuration;

            if (isPlaybackActive()) {
                stopProcessingThread();
                startProcessingThread();
            }
        }
    }

    /**
     * The config is replaced only after the join and before the new start, so no worker ever runs
     * with a partly switched config. This restarts even when playback is inactive.
     */
    public void setAudioConfig(AudioConfig audioConfig) {

        stopProcessingThread();
        this.audioConfig = audioConfig;
        startProcessingThread();
    }

    /**
     * Broadcasts only on entering or leaving REPLAYING; other changes are just logged.
     */
    protected void onPlaybackStateChanged(PlaybackState newState, PlaybackState oldState) {
        Logger.debug(TAG, "State changed from [" + oldState.name() + "] to [" + newState.name() + "]");
        if (newState == PlaybackState.REPLAYING && oldState != PlaybackState.REPLAYING) {
            sendReplayStateChanged();
        } else if (newState != PlaybackState.REPLAYING && oldState == PlaybackState.REPLAYING) {
            sendReplayStateChanged();
        }
    }

    /**
     * Stores the id only; the profile field is refreshed when processing starts again and
     * onProcessingStarted calls loadProfile.
     */
    public void setProfile(Profile profile) {
        setProfileId(profile.getUuid());
    }

    /**
     * Starts writing audio to {@code outputFile} on a new recording thread.
     * An existing file is deleted first.
     */
    public void startRecording(OutputFormat outputFormat, File outputFile) {

        // Removed first so the new recording never appends to old data.
        if (outputFile.exists()) {
            outputFile.delete();
        }

        // The output file, format and mic flag must be set before start, because the thread is
        // created fresh each time.
        recordingThread = new RecordingThread(this);
        recordingThread.setOutputFile(outputFile);
        recordingThread.setOutputFormat(outputFormat);
        recordingThread.setMicEnabled(micEnabled);
        recordingThread.start();
    }

    public void setCaptureCallback(CaptureCallback listener) {
        this.captureCallback = listener;
    }

    /**
     * The track buffer is the larger of the input buffer capacity and the platform minimum; for
     * example, a 4096-byte input and an 8192-byte minimum give an 8192-byte track.
     */
    protected void startPlayback(ByteBuffer buffer) {

        int minSize = AudioTrack.getMinBufferSize(audioConfig.getSampleRate(),
                audioConfig.getOutputChannelConfig(),
                audioConfig.getEncoding());

        this.audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                audioConfig.getSampleRate(),
                audioConfig.getOutputChannelConfig(),
                audioConfig.getEncoding(),
                Math.max(buffer.capacity(), minSize),
                AudioTrack.MODE_STREAM);

        // Playback is started right away, so the track is ready for streamed writes.
        audioTrack.play();
    }

    public void setProfileId(UUID profileId) {

        if (profileId == null) {
            throw new IllegalArgumentException();
        }

        // Same file and key that loadProfile reads, so the choice survives a service restart.
        SharedPreferences preferences = getSharedPreferences("com.ls.soundprocessing",
                Context.MODE_PRIVATE);
        preferences.edit().putString("soundprocessing.profile.id",
                profileId.toString()).apply();

        // Without active playback, the new id takes effect only when a worker next starts.
        if (isPlaybackActive()) {
            stopProcessingThread();
            startProcessingThread();
        }
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        // The enabled value is ignored; every change triggers a new Bluetooth probe.
        initBluetooth();
    }

    protected void onRecordingPaused() {
        Logger.info(TAG, "Recording paused [OK]");
    }

    public void setPan(float pan) {

        // Both bounds are inclusive; values outside them throw before any state changes.
        if (pan < -1f || pan > 1f) {
            throw new IllegalArgumentException("Should be in range [-1,1]");
        }

        // Setting the same value again does not mark the state dirty.
        if (this.pan != pan) {
            this.pan = pan;
            markDirty();
        }
    }

    protected void startAudioRecord(int bufferSizeInBytes) {

        // All parameters come from audioConfig, so a config change needs a new recorder, which the
        // worker restart provides.
        this.audioRecord = new AudioRecord(audioConfig.getAudioSource(),
                audioConfig.getSampleRate(),
                audioConfig.getInputChannelConfig(),
                audioConfig.getEncoding(),
                bufferSizeInBytes);

        // Starts capturing right away; releaseRecord stops it before releasing.
        audioRecord.startRecording();
    }

    protected void onBluetoothConnectionChanged(boolean connected) {
        bluetoothConnected = connected;

        if (connected) {
            Logger.debug(TAG, "Bluetooth Device Connected!");
        } else {
            Logger.debug(TAG, "Bluetooth Device Disconnected!");
        }

        // Like the headset callbacks, this updates the worker's looping flag.
        refreshProcessor();
    }

    protected void onRecordingStopped() {
        Logger.info(TAG, "Recording stopped [OK]");
    }

    /**
     * Read only in startRecording, so a change does not affect a recording already in progress.
     */
    public void setMicEnabled(boolean micEnabled) {
        this.micEnabled = micEnabled;
    }

    protected void onProcessingStarted() {
        Logger.info(TAG, "Audio processing started [OK]");
        // Profiles are reloaded before the stored id is looked up, so a profile added since
        // onCreate can be found.
        profileManager.loadProfiles();
        loadProfile();
    }

    /**
     * Sets whether audio processing is enabled
     *
     * @param enabled The new value of {@link #processingEnabled}
     */
    public void setProcessingEnabled(boolean enabled) {
        this.processingEnabled = enabled;
    }

    @Override
    public final void onHeadsetPlugged(boolean hasMic) {
        Logger.debug(TAG, "Headset plugged in. Has mic: " + hasMic);
        headsetPlugged = true;
        refreshProcessor();
    }

    protected void onProcessingStopped() {
        Logger.info(TAG, "Audio processing stopped [OK]");
        // The true argument also removes the foreground notification.
        stopForeground(true);
    }

    /**
     * Enables looping and switches {@link #playbackState} to LOOPING
     * in case playback is active
     */
    public void enableLooping() {
        // The flag is kept even when playback is inactive; the state changes at once only if
        // playback is active.
        looping = true;
        if (isPlaybackActive()) {
            transitionTo(PlaybackState.LOOPING);
        }
    }

    /**
     * Disables looping and switches {@link #playbackState} to INITIALIZED
     * in case playback is active
     */
    public void disableLooping() {
        // Moves back to INITIALIZED only during active playback; the flag alone is recorded
        // otherwise.
        looping = false;

        if (isPlaybackActive()) {
            transitionTo(PlaybackState.INITIALIZED);
        }
    }

    /**
     * Empty hook called from refreshProcessor; subclasses override it.
     */
    protected void onPlaybackConfigChanged() {
    }

    // Lifecycle

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // States are set before anything else because the receivers and the worker started below
        // may read them.
        this.processingMode = ProcessingMode.ALWAYS;
        this.recordingState = RecordingState.IDLE;
        this.playbackState = PlaybackState.UNINITIALIZED;
        this.binder = new ServiceBinder(this);
        this.profileManager = new ProfileManager(this);
        // Profiles must be loaded before loadProfile resolves the stored id.
        this.profileManager.loadProfiles();

        initAudio();
        initReceivers();
        // Receivers are registered before the Bluetooth probe, so later connection changes are
        // also caught.
        registerReceivers();

        loadReplayDuration();
        loadProfile();
        initBluetooth();

        // The worker starts last, after the config, replay duration and profile are in place.
        startProcessingThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The worker is joined before the receivers are removed, so no connection callback arrives
        // for a dead worker.
        stopProcessingThread();
        unregisterReceivers();

        // Only pending capture messages (code 1) are removed before the handler is cleared.
        handler.removeMessages(1);
        handler = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // stopSelf with startId stops the service only if this was the latest start request; bound
        // clients keep it alive either way.
        if (isProcessingAlive()) {
            stopSelf(startId);
        }

        return START_STICKY;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfileLoaded() {
        this.profileLoaded = true;
    }
}
