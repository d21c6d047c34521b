/*
 * Runs the sound processing service end to end under Robolectric. A tone microphone feeds every
 * AudioRecord, and every buffer the service writes to an AudioTrack is collected. Setup binds the
 * service, reports a plugged headset and then configures and starts amplification. Each test then
 * waits on the collected bytes and compares them with the tone, the replay buffer, the recorded
 * WAV files or the broadcasts the service sent. The collected stream is shared between the track
 * listener and the test, so both use it only under its lock.
 */
package com.ls.iris.engines.soundprocessing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ls.iris.apps.hearingaid.audio.SoundProcessingServiceImpl;
import com.ls.iris.engines.soundprocessing.output.OutputFormat;
import com.ls.iris.engines.soundprocessing.output.recording.Recording;
import com.ls.iris.engines.soundprocessing.profile.BandValues;
import com.ls.iris.engines.soundprocessing.profile.Profile;
import com.ls.iris.engines.soundprocessing.profile.ProfileManager;
import com.ls.iris.engines.soundprocessing.rawplayer.RawMediaPlayer;
import com.ls.iris.engines.soundprocessing.storage.wav.WavFile;
import com.ls.iris.host.ToneMicrophone;
import com.ls.iris.host.VisualizerShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The service as AmplifyFragment drives it, with a tone from the microphone: each input buffer (22050
 * bytes at 44100 Hz mono) holds whole periods of it, so every buffer carries the same block.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VisualizerShadow.class)
public class SoundProcessingServiceTest {

    /**
     * 22050 bytes are 11025 16-bit samples: a quarter second at 44100 Hz mono, where a second is
     * 88200 bytes.
     */
    static final int BLOCK = 22050;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ToneMicrophone microphone = new ToneMicrophone(1000);
    /**
     * The reference block is built from the microphone's own samples, starting at sample 0.
     */
    private final short[] tone = new short[BLOCK / 2];
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * The listener appends every buffer any AudioTrack is given, including tracks created outside
     * the service.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener trackListener = (track, data, format) -> {
        synchronized (played) {
            played.write(data, 0, data.length);
        }
    };
    private ServiceController<SoundProcessingServiceImpl> controller;
    private SoundProcessingServiceImpl service;

    @Before
    public void bindAndAmplify() {
        // From here on, every AudioRecord reads the tone.
        ShadowAudioRecord.setSource(microphone);
        for (int i = 0; i < tone.length; i++) {
            tone[i] = microphone.sample(i);
        }
        // The listener is registered through a static shadow method, so unbind must remove it, or
        // it would keep collecting after this test ends.
        ShadowAudioTrack.addAudioDataListener(trackListener);
        // A sticky broadcast is still delivered to a receiver registered later, so the service
        // sees a plugged headset when it is created.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));

        controller = Robolectric.buildService(SoundProcessingServiceImpl.class).create();
        Intent intent = new Intent(app, SoundProcessingServiceImpl.class);
        // The binder from onBind hands back the service instance the tests call directly.
        service = (SoundProcessingServiceImpl) ((ServiceBinder) controller.get().onBind(intent)).getService();
        // Idling runs the main-looper work queued by create and bind before the service is
        // configured.
        shadowOf(Looper.getMainLooper()).idle();

        // As AmplifyFragment.onServiceBound does
        service.setAudioConfig(AudioConfig.createDefault());
        // Per the cap described below, a setting of 0.1 gives a gain of 1.
        service.setVolume(0.1f);
        service.enableLooping();
        service.setProcessingEnabled(true);
    }

    @After
    public void unbind() {
        controller.destroy();
        ShadowAudioTrack.removeAudioDataListener(trackListener);
    }

    private byte[] played() {
        synchronized (played) {
            return played.toByteArray();
        }
    }

    /** Waits until the track has been given {@code blocks} more buffers and returns the last one. */
    private short[] nextBlocks(int blocks) throws InterruptedException {
        // The bytes already played are counted in, so only buffers written after this call count.
        int target = played().length + blocks * BLOCK;
        long end = System.currentTimeMillis() + 10000;
        while (played().length < target && System.currentTimeMillis() < end) {
            // Between polls, the main looper is drained so work the service posts to it can run;
            // without this, waits that depend on it would time out.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        byte[] all = played();
        // This fails once the ten-second deadline passes without enough new bytes.
        assertTrue("the track got no sound", all.length >= target);
        short[] last = new short[BLOCK / 2];
        // The last BLOCK bytes are decoded little-endian and taken as the last buffer written.
        ByteBuffer.wrap(all, all.length - BLOCK, BLOCK).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(last);
        return last;
    }

    private static double rms(short[] s) {
        double sum = 0;
        for (short v : s) {
            sum += (double) v * v;
        }
        return Math.sqrt(sum / s.length);
    }

    /**
     * This is a normalised correlation at zero shift. It is 1 for the same shape at any scale, so
     * a check above 0.95 tests the shape whatever the gain. A silent block has an rms of 0 and
     * gives NaN, which fails every comparison.
     */
    private static double correlation(short[] a, short[] b) {
        double ab = 0;
        for (int i = 0; i < a.length; i++) {
            ab += (double) a[i] * b[i];
        }
        return ab / a.length / rms(a) / rms(b);
    }

    @Test
    public void amplifiesTheMicrophoneToTheTrackLouderWithAHigherSetting() throws Exception {
        short[] quiet = nextBlocks(2);
        assertTrue(correlation(quiet, tone) > 0.95);

        service.setVolume(0.5f);
        // Two blocks are awaited because the first may still be processed at the old volume; only
        // the second is measured.
        short[] loud = nextBlocks(2);
        assertTrue(correlation(loud, tone) > 0.95);
        // The gain is capped at ten times the setting: 1 and then 5
        assertEquals(rms(quiet) * 5, rms(loud), rms(quiet) * 0.2);
        assertTrue(service.isLooping());
    }

    @Test
    public void profileBandsReachTheEqualizerAndNoiseReductionOffStopsSmoothing() throws Exception {
        Profile profile = new Profile();
        profile.setName("Test");
        profile.setEqConfig(new BandValues(new int[]{300, -200, 0, 100, 500}));
        profile.setNoiseReductionEnabled(false);
        ProfileManager manager = new ProfileManager(app);
        manager.saveProfile(profile);
        // The profile is stored before the service is given it.
        manager.writePendingProfiles();

        service.setVolume(0.2f);
        service.setProfile(profile);
        short[] out = nextBlocks(2);

        // The profile is compared by uuid, not by object identity.
        assertEquals(profile.getUuid(), service.getProfile().getUuid());
        for (short band = 0; band < 5; band++) {
            // The cast reaches the equalizer field, so each level from the profile can be read
            // back band by band.
            assertEquals(profile.getEqConfig().getBands()[band], ((SoundProcessingService) service).equalizer.getBandLevel(band));
        }
        // Without smoothing the gain (capped at 2) is all that changes the tone
        for (int i = 0; i < out.length; i++) {
            assertEquals(tone[i] * 2, out[i]);
        }
    }

    @Test
    public void recordsACompleteWavOfWhatIsHeardAndReportsItsState() throws Exception {
        // The receiver adds to this list while the test reads it, so the list is synchronized.
        final List<Intent> broadcasts = Collections.synchronizedList(new ArrayList<Intent>());
        IntentFilter filter = new IntentFilter("com.ls.iris.engines.soundprocessing.ACTION_RECORD_STATE_CHANGED");
        filter.addAction("com.ls.iris.engines.soundprocessing.ACTION_RECORDING_TIME_CHANGED");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        File file = new File(app.getExternalFilesDir(null), "Recording 1.wav");
        PendingIntent content = PendingIntent.getActivity(app, 1, new Intent(), PendingIntent.FLAG_IMMUTABLE);

        service.setMicEnabled(true);
        service.startRecording(OutputFormat.WAV, file, content);
        // This waits for at most 100 blocks, 25 seconds of audio, until a broadcast reports one
        // elapsed second.
        for (int i = 0; i < 100 && !reported(broadcasts, 1); i++) {
            nextBlocks(1);
        }
        // A foreground notification was posted while recording.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        service.pauseRecording();
        Recording recording = service.stopRecording();
        // Idling delivers the local broadcasts queued by pause and stop before they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service).isForegroundStopped());
        Intent started = broadcasts.get(0);
        assertEquals(RecordingState.RECORDING, started.getSerializableExtra("extra.recording.state"));
        assertEquals(file.getAbsolutePath(), started.getStringExtra("extra.recording.file.path"));
        assertTrue(reported(broadcasts, 1));
        assertEquals(RecordingState.IDLE, broadcasts.get(broadcasts.size() - 1).getSerializableExtra("extra.recording.state"));
        assertTrue(!service.isRecording());

        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int dataSize = bytes.length - 44;
        // At least four blocks, one second, must be present, and only whole blocks.
        assertTrue(dataSize >= 4 * BLOCK && dataSize % BLOCK == 0);
        // The size at offset 4 and the data size at offset 40 both match the real data length, so
        // the header records the final size.
        assertEquals(36 + dataSize, header.getInt(4));
        assertEquals(dataSize, header.getInt(40));
        WavFile wav = WavFile.open(file);
        wav.open();
        assertEquals(44100, wav.getSampleRate());
        assertEquals(1, wav.getChannels());
        assertEquals(16, wav.getBitsPerSample());
        wav.close();
        // Duration is bytes * 1000 / 88200; for example, 4 blocks are 88200 bytes, which gives
        // 1000 ms. The product is a long, so large files do not overflow an int.
        assertEquals(dataSize * 1000L / 88200, recording.getDuration());

        // The file holds the very samples the track played while recording
        byte[] pcm = Arrays.copyOfRange(bytes, 44, bytes.length);
        byte[] all = played();
        boolean found = false;
        // The search steps by BLOCK, so it only finds a recording that starts on a block boundary.
        for (int at = 0; at + pcm.length <= all.length && !found; at += BLOCK) {
            found = Arrays.equals(pcm, Arrays.copyOfRange(all, at, at + pcm.length));
        }
        assertTrue(found);
    }

    private static boolean reported(List<Intent> broadcasts, int seconds) {
        // Iterating a synchronized list needs its lock held by hand.
        synchronized (broadcasts) {
            // A missing extra reads as 0, so state broadcasts never match a value of 1 second or
            // more.
            return broadcasts.stream().anyMatch(i -> i.getIntExtra("extra.recording.time.elapsed", 0) == seconds);
        }
    }

    @Test
    public void replaysTheLastSecondHeard() throws Exception {
        // Six blocks, 1.5 s, are more than the one second the replay holds, so the replay is full.
        nextBlocks(6);
        microphone.setSilent(true);
        // The microphone is silenced and the test waits so the buffer in progress can finish, and
        // the replay and the played bytes end at the same block.
        Thread.sleep(300);
        byte[] all = played();

        byte[] replay = service.getReplayBytes();
        // Replay length is its duration in seconds times 88200 bytes; one second is 88200 bytes.
        assertEquals(service.getReplayDuration() * 88200, replay.length);
        assertArrayEquals(Arrays.copyOfRange(all, all.length - replay.length, all.length), replay);

        // As ReplayTask plays it
        RawMediaPlayer player = new RawMediaPlayer();
        player.setData(replay);
        // Here the data comes before the format, the opposite order from the engine test; 88200
        // bytes of 16-bit mono at 44100 Hz still give 1000 ms.
        player.setFormat(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        player.prepare();
        player.play();
        assertEquals(1000, player.getDuration());
        byte[] after = played();
        // The player writes through an AudioTrack, so the listener catches it and the tail of the
        // played bytes must equal the replay.
        assertArrayEquals(replay, Arrays.copyOfRange(after, after.length - replay.length, after.length));
    }

    @Test
    public void shortReadsReachReplayAndRecordingWithoutStaleBytes() throws Exception {
        // From now on each read fills a little less than half of the buffer
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // size / 4 * 2 is even and just under half: 22050 gives 5512 * 2 = 11024 bytes, so
                // only whole 16-bit samples are read.
                return microphone.readInByteArray(data, offset, size / 4 * 2, blocking);
            }
        });
        File file = new File(app.getExternalFilesDir(null), "Short reads.wav");
        service.setMicEnabled(true);
        service.startRecording(OutputFormat.WAV, file, null);
        for (int i = 0; i < 100 && !service.isRecording(); i++) {
            nextBlocks(1);
        }
        nextBlocks(6);
        service.stopRecording();
        microphone.setSilent(true);

        // The replay holds the very bytes played last, once the worker has no more input
        byte[] all = played();
        byte[] replay = service.getReplayBytes();
        // This polls up to 100 times, 20 ms apart, until the replay matches the latest played
        // bytes.
        for (int i = 0; i < 100 && !Arrays.equals(replay, Arrays.copyOfRange(all, all.length - replay.length, all.length)); i++) {
            Thread.sleep(20);
            all = played();
            replay = service.getReplayBytes();
        }
        assertArrayEquals(Arrays.copyOfRange(all, all.length - replay.length, all.length), replay);

        // The file holds a stretch of what was played
        byte[] pcm = Arrays.copyOfRange(java.nio.file.Files.readAllBytes(file.toPath()), 44, (int) file.length());
        assertTrue(pcm.length >= 4 * BLOCK);
        // ISO-8859-1 maps each byte to exactly one char, so contains does a byte search at any
        // offset; short reads do not line up with BLOCK.
        assertTrue(new String(all, StandardCharsets.ISO_8859_1).contains(new String(pcm, StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void replayStartedOutsideRecordingAndAlwaysModeRunsToItsEnd() throws Exception {
        nextBlocks(5);
        ((SoundProcessingService) service).processingMode = ProcessingMode.RECORDING_ONLY;
        ((SoundProcessingService) service).transitionTo(PlaybackState.REPLAYING);

        // A second of replay is four buffers
        nextBlocks(6);
        // Six blocks are more than the four the replay takes, so the check happens after the
        // replay has ended and shows the service back to looping.
        assertTrue(service.isLooping());
    }

    @Test
    public void panAttenuatesTheOtherSideOfTheTrack() throws Exception {
        // A pan of -0.5 should keep the left side full and scale the right to 0.5.
        service.setPan(-0.5f);
        // the pass that is already past its check writes one block before the next applies the pan
        nextBlocks(2);

        AudioTrack track = ((SoundProcessingService) service).audioTrack;
        // The volumes are read from the track's private fields by reflection.
        assertEquals(1f, (float) ReflectionHelpers.getField(track, "mLeftVolume"), 0f);
        assertEquals(0.5f, (float) ReflectionHelpers.getField(track, "mRightVolume"), 0f);
    }

    @Test
    public void anotherAppsFocusStopsAmplificationButNotTheServicesOwnRecording() throws Exception {
        nextBlocks(1);
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // The listener of the last focus request is taken as the one the service registered for
        // amplification.
        AudioManager.OnAudioFocusChangeListener amplification = audio.getLastAudioFocusRequest().listener;

        service.startRecording(OutputFormat.WAV, new File(app.getExternalFilesDir(null), "Focus.wav"), null);
        // A permanent loss that comes while recording leaves looping on.
        amplification.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(service.isLooping());

        // A transient loss stops looping, even while recording.
        amplification.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(!service.isLooping());
        service.stopRecording();
    }

    @Test
    public void aBondedConnectedA2dpDeviceCountsAsAHeadset() {
        // State 0 replaces the plugged headset from setup, and idling lets the service's receiver
        // see it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!service.isHeadsetConnected());

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setEnabled(true);
        // The A2DP proxy reports the bonded device as connected in every query.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, new BluetoothProfile() {
            @Override
            public List<BluetoothDevice> getConnectedDevices() {
                return Collections.singletonList(device);
            }

            @Override
            public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
                return getConnectedDevices();
            }

            @Override
            public int getConnectionState(BluetoothDevice d) {
                return STATE_CONNECTED;
            }

            public BluetoothAdapter getAdapter() {
                return adapter;
            }

            public void onServiceConnected(android.os.IBinder binder) {
            }

            public void onServiceDisconnected() {
            }

            // A device reports no disconnect when the service closes the proxy; the host does so
            // for the proxy it holds, which this one never equals.
            @Override
            public boolean equals(Object o) {
                return false;
            }
        });
        // The connection broadcast carries the same device the proxy reports, and idling delivers
        // it.
        app.sendBroadcast(new Intent(android.bluetooth.BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(service.isHeadsetConnected());
    }
}
