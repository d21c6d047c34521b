package com.ls.iris.engines.soundprocessing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ls.iris.engines.soundprocessing.audio.ReplayBuffer;
import com.ls.iris.engines.soundprocessing.audiocapture.CaptureCallback;
import com.ls.iris.engines.soundprocessing.audiocapture.VisualizerCapture;
import com.ls.iris.engines.soundprocessing.effects.AutoGainEffect;
import com.ls.iris.host.VisualizerShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    @Test
    public void replayBufferKeepsTheNewestBytesOldestFirst() {
        // 1 channel, 4 Hz, 1 second, 2 bytes a sample: 8 bytes
        ReplayBuffer buffer = new ReplayBuffer(1, 4, 1, 2);
        buffer.write(new byte[]{1, 2, 3, 4, 5});
        assertEquals(5, buffer.available());

        buffer.write(new byte[]{6, 7, 8, 9, 10, 11});
        assertEquals(8, buffer.available());
        assertArrayEquals(new byte[]{4, 5, 6, 7, 8, 9, 10, 11}, buffer.getContents());
    }

    @Test
    @Config(shadows = VisualizerShadow.class)
    public void waveformCaptureTakesWholeSamplesAcrossTheBuffer() {
        final short[] captured = new short[64];
        VisualizerCapture capture = new VisualizerCapture(AudioConfig.createDefault());
        capture.setCallback(new CaptureCallback() {
            @Override
            public void onCapture(VisualizerCapture visualizerCapture, byte[] buffer, int samplePeriodMs) {
                ByteBuffer.wrap(buffer).order(ByteOrder.nativeOrder()).asShortBuffer().get(captured);
            }
        }, 20);
        capture.setEnabled(true);
        ByteBuffer data = ByteBuffer.allocate(22050).order(ByteOrder.nativeOrder());
        for (short n = 0; n < 11025; n++) {
            data.putShort(n);
        }

        // 128 capture bytes from 22050: every 172nd sample
        capture.feed(data.array());

        for (int i = 0; i < captured.length; i++) {
            assertEquals(i * 172, captured[i]);
        }
    }

    @Test
    public void gainStopsShortOfFullScale() {
        short[] tone = new short[420];
        for (int i = 0; i < tone.length; i++) {
            tone[i] = (short) (16000 * Math.sin(2 * Math.PI * i / 105));
        }
        ByteBuffer data = ByteBuffer.allocate(tone.length * 2).order(ByteOrder.nativeOrder());
        data.asShortBuffer().put(tone);
        AutoGainEffect effect = new AutoGainEffect();
        effect.setSmoothing(false);
        effect.setEnabled(true);

        // The setting allows 10 times, full scale only 32767 / 16000 = 2 times (whole times)
        effect.process(data, 1f);

        short[] out = new short[tone.length];
        data.asShortBuffer().get(out);
        for (int i = 0; i < tone.length; i++) {
            assertEquals(tone[i] * 2, out[i]);
        }
    }
}
