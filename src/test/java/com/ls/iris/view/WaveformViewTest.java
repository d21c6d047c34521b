package com.ls.iris.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The live waveform: pushed samples scroll in from the right; tags are marked at the end of data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaveformViewTest {
    private static final int WIDTH = 80;

    private WaveformView attachedWaveform() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WaveformView waveform = new WaveformView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(waveform, new ViewGroup.LayoutParams(WIDTH, 100));
        activity.setContentView(root);
        // 1 s at 80 samples per second of 16-bit samples: one sample per pixel.
        waveform.configureWave(1000, WIDTH, 2);
        shadowOf(Looper.getMainLooper()).idle();
        return waveform;
    }

    private static byte[] samples(int count, short value) {
        ByteBuffer buffer = ByteBuffer.allocate(count * 2).order(ByteOrder.nativeOrder());
        for (int i = 0; i < count; i++) {
            buffer.putShort(value);
        }
        return buffer.array();
    }

    /** True when the wave is drawn near the top of column x, which only a loud sample reaches. */
    private static boolean loudAt(WaveformView waveform, int x) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, 100, Bitmap.Config.ARGB_8888);
        waveform.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, 10) != Color.TRANSPARENT;
    }

    @Test
    public void pushedSamplesScrollInFromTheRight() {
        WaveformView waveform = attachedWaveform();

        waveform.pushSamples(samples(WIDTH / 2, Short.MAX_VALUE), 0, WIDTH);
        waveform.pushSamples(samples(WIDTH / 2, (short) 0), 0, WIDTH);
        assertTrue(loudAt(waveform, 20));
        assertFalse(loudAt(waveform, 60));

        // The window holds one second: the loud half moves left out of it, newer samples take the
        // right side.
        waveform.pushSamples(samples(WIDTH / 2, Short.MAX_VALUE), 0, WIDTH);
        assertFalse(loudAt(waveform, 20));
        assertTrue(loudAt(waveform, 60));
    }

    @Test
    public void tagIsMarkedAtTheEndOfDataAndFoundByItsTime() {
        WaveformView waveform = attachedWaveform();
        waveform.pushSamples(samples(WIDTH, (short) 0), 0, WIDTH * 2);
        waveform.pushSamples(samples(WIDTH, (short) 0), 0, WIDTH * 2);

        // Two seconds of samples at 80 per second have been pushed.
        long tag = waveform.nextTagTime(-1);
        assertEquals(2000, tag);
        assertFalse(waveform.hasTagAt(1000));
        assertTrue(waveform.hasTagAt(tag));
    }
}
