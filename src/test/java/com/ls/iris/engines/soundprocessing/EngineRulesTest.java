/*
 * Checks single sound-processing pieces on their own: the replay buffer, visualizer waveform
 * capture, the automatic gain effect, the raw player's duration and waveform extraction from a WAV
 * file. Each test builds input with known numbers and compares the output exactly, so any change
 * in rounding, stride or ordering shows up as a failure.
 */
package com.ls.iris.engines.soundprocessing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.AudioFormat;

import com.ls.iris.engines.soundprocessing.audio.ReplayBuffer;
import com.ls.iris.engines.soundprocessing.audio.WaveformExtractor;
import com.ls.iris.engines.soundprocessing.audiocapture.CaptureCallback;
import com.ls.iris.engines.soundprocessing.audiocapture.VisualizerCapture;
import com.ls.iris.engines.soundprocessing.effects.AutoGainEffect;
import com.ls.iris.engines.soundprocessing.rawplayer.RawMediaPlayer;
import com.ls.iris.engines.soundprocessing.storage.wav.WavFile;
import com.ls.iris.host.VisualizerShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    @Test
    public void replayBufferKeepsTheNewestBytesOldestFirst() {
        // 1 channel, 4 Hz, 1 second, 2 bytes a sample: 8 bytes
        ReplayBuffer buffer = new ReplayBuffer(1, 4, 1, 2);
        // Five bytes fit in eight, so nothing is dropped yet.
        buffer.write(new byte[]{1, 2, 3, 4, 5});
        assertEquals(5, buffer.available());

        // This brings the total to 11 bytes against a capacity of 8, so the three oldest bytes (1,
        // 2, 3) are dropped and the contents start at 4.
        buffer.write(new byte[]{6, 7, 8, 9, 10, 11});
        assertEquals(8, buffer.available());
        assertArrayEquals(new byte[]{4, 5, 6, 7, 8, 9, 10, 11}, buffer.getContents());
    }

    @Test
    @Config(shadows = VisualizerShadow.class)
    public void waveformCaptureTakesWholeSamplesAcrossTheBuffer() {
        // 64 shorts are 128 bytes, the capture size the stride below is worked out from.
        final short[] captured = new short[64];
        VisualizerCapture capture = new VisualizerCapture(AudioConfig.createDefault());
        capture.setCallback(new CaptureCallback() {
            @Override
            public void onCapture(VisualizerCapture visualizerCapture, byte[] buffer, int samplePeriodMs) {
                // The capture bytes are read as native-order shorts, the same order the input was
                // written in, so each value comes back unchanged.
                ByteBuffer.wrap(buffer).order(ByteOrder.nativeOrder()).asShortBuffer().get(captured);
            }
        }, 20);
        capture.setEnabled(true);
        // Each of the 11025 shorts holds its own index, so a captured value shows which input
        // sample it came from.
        ByteBuffer data = ByteBuffer.allocate(22050).order(ByteOrder.nativeOrder());
        for (short n = 0; n < 11025; n++) {
            data.putShort(n);
        }

        // 128 capture bytes from 22050: every 172nd sample
        capture.feed(data.array());

        for (int i = 0; i < captured.length; i++) {
            // For example, captured[63] must be 10836, still inside the 11025 samples, so the
            // stride never runs past the buffer.
            assertEquals(i * 172, captured[i]);
        }
    }

    @Test
    public void gainStopsShortOfFullScale() {
        // 420 samples are exactly four periods of 105 samples, with a peak near 16000.
        short[] tone = new short[420];
        for (int i = 0; i < tone.length; i++) {
            tone[i] = (short) (16000 * Math.sin(2 * Math.PI * i / 105));
        }
        ByteBuffer data = ByteBuffer.allocate(tone.length * 2).order(ByteOrder.nativeOrder());
        data.asShortBuffer().put(tone);
        AutoGainEffect effect = new AutoGainEffect();
        // With smoothing off, one fixed factor is expected on every sample, which lets the output
        // be compared exactly.
        effect.setSmoothing(false);
        effect.setEnabled(true);

        // The setting allows 10 times, full scale only 32767 / 16000 = 2 times (whole times)
        effect.process(data, 1f);

        short[] out = new short[tone.length];
        data.asShortBuffer().get(out);
        for (int i = 0; i < tone.length; i++) {
            // Doubling the largest sample gives about 32000, which still fits in a short, so no
            // sample is clipped.
            assertEquals(tone[i] * 2, out[i]);
        }
    }

    @Test
    public void gainOfTheLastSegmentCountsItsLastSample() {
        ByteBuffer data = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
        // The loud sample is the last one on purpose.
        data.asShortBuffer().put(new short[]{100, 100, 100, 20000});
        AutoGainEffect effect = new AutoGainEffect();
        effect.setSmoothing(false);
        effect.setEnabled(true);

        // The peak 20000 allows 32767 / 20000 = 1 time
        effect.process(data, 1f);

        short[] out = new short[4];
        data.asShortBuffer().get(out);
        // If the last sample were left out of the peak, the peak would be 100 and the gain far
        // above 1. Output equal to input shows that 20000 was counted.
        assertArrayEquals(new short[]{100, 100, 100, 20000}, out);
    }

    @Test
    public void rawPlayerTakesTheFormatBeforeTheData() {
        RawMediaPlayer player = new RawMediaPlayer();
        // The format is set before the data, the order this test requires.
        player.setFormat(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT);
        player.setData(new byte[4000]);
        // 4000 bytes of 8-bit mono are 4000 samples; at 8000 Hz that is 0.5 s, so 500 ms.
        assertEquals(500, player.getDuration());
    }

    @Test
    public void waveformOfAn8BitWavSpansTheWholeFile() throws Exception {
        // A 44-byte header is followed by 1000 data bytes.
        ByteBuffer wav = ByteBuffer.allocate(44 + 1000).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data size. The fmt chunk is 16 bytes and describes PCM,
        // mono, 8000 Hz, 8000 bytes a second, a 1-byte block and 8 bits, followed by the data
        // chunk of 1000 bytes.
        wav.put("RIFF".getBytes()).putInt(36 + 1000).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(1000);
        for (int i = 0; i < 1000; i++) {
            // i / 10 makes a ramp from 0 to 99, with each value repeated ten times.
            wav.put((byte) (i / 10));
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ramp.wav");
        Files.write(file.toPath(), wav.array());
        WavFile wavFile = WavFile.open(file);
        // The data is read only after this second open call, and the file is closed once
        // extraction is done.
        wavFile.open();

        // 10 frames of 1000: every 100th
        byte[] waveform = WaveformExtractor.extract(wavFile, 10);
        wavFile.close();
        for (int i = 0; i < 10; i++) {
            // Frame i is taken at byte i * 100, whose ramp value is i * 100 / 10 = i * 10.
            assertEquals(i * 10, waveform[i]);
        }
    }
}
