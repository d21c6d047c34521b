/*
 * Checks the scrolling waveform by drawing it into an 80 by 100 bitmap and testing one pixel near
 * the top of columns 20 and 60, which lie in the left and right halves of the window. Each test
 * gets its view from attachedWaveform(), which lays the view out 80 pixels wide and sets a
 * one-second window of 80 samples. The tests then push byte arrays built by samples() and
 * halves().
 */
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
import java.time.Duration;
import java.util.Arrays;

/** The live waveform: pushed samples scroll in from the right; tags are marked at the end of data. A loaded
 * recording's waveform fades in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaveformViewTest {
    /**
     * Serves both as the view's width in pixels and as samples per second, so one sample fills one
     * column and WIDTH / 2 samples fill half the window.
     */
    private static final int WIDTH = 80;

    private WaveformView attachedWaveform() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WaveformView waveform = new WaveformView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(waveform, new ViewGroup.LayoutParams(WIDTH, 100));
        activity.setContentView(root);
        // 1 s at 80 samples per second of 16-bit samples: one sample per pixel.
        waveform.configureWave(1000, WIDTH, 2);
        // Runs the main looper's pending work, such as the layout set up above, before any samples
        // are pushed.
        shadowOf(Looper.getMainLooper()).idle();
        return waveform;
    }

    private static byte[] samples(int count, short value) {
        // Two bytes a sample in native order, so samples(40, v) gives 80 bytes, the length the
        // tests pass as WIDTH.
        ByteBuffer buffer = ByteBuffer.allocate(count * 2).order(ByteOrder.nativeOrder());
        for (int i = 0; i < count; i++) {
            buffer.putShort(value);
        }
        return buffer.array();
    }

    /** WIDTH / 2 samples of each value in turn. */
    private static byte[] halves(short... values) {
        // Each value takes WIDTH / 2 samples of two bytes, which is WIDTH bytes, so five values
        // give 400 bytes, or 2.5 s of audio.
        ByteBuffer buffer = ByteBuffer.allocate(values.length * WIDTH).order(ByteOrder.nativeOrder());
        for (short value : values) {
            buffer.put(samples(WIDTH / 2, value));
        }
        return buffer.array();
    }

    /** True when the wave is drawn near the top of column x, which only a loud sample reaches. */
    private static boolean loudAt(WaveformView waveform, int x) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, 100, Bitmap.Config.ARGB_8888);
        waveform.draw(new Canvas(bitmap));
        // A new bitmap is fully transparent, so any paint at row 10 of the 100-pixel height counts
        // as loud.
        return bitmap.getPixel(x, 10) != Color.TRANSPARENT;
    }

    @Test
    public void pushedSamplesScrollInFromTheRight() {
        WaveformView waveform = attachedWaveform();

        // Each call passes 80 bytes from offset 0, which is 40 samples or half a second. The loud
        // half ends up at column 20 and the quiet half at column 60.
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
    public void longPushKeepsTheNewestSecondAndAPartialPushOnlyItsRange() {
        WaveformView waveform = attachedWaveform();
        short loud = Short.MAX_VALUE;
        // Two and a half seconds in one push: the window keeps the last second, loud then quiet.
        byte[] chunk = halves(loud, loud, loud, loud, (short) 0);
        // The 400 bytes are 200 samples. The last 80 samples are the fourth half (loud, columns 0
        // to 39) and the fifth half (quiet, columns 40 to 79).
        waveform.pushSamples(chunk, 0, chunk.length);
        assertTrue(loudAt(waveform, 20));
        assertFalse(loudAt(waveform, 60));

        // A reused read buffer: only its loud middle is new.
        waveform.pushSamples(halves((short) 0, loud, (short) 0), WIDTH, WIDTH);
        assertFalse(loudAt(waveform, 20));
        assertTrue(loudAt(waveform, 60));

        // A recording's waveform given as a range of a larger array: loud then quiet, after the fade.
        waveform.pushSamplesFade(halves((short) 0, loud, (short) 0, (short) 0), WIDTH, WIDTH * 2, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(loudAt(waveform, 20));
        assertFalse(loudAt(waveform, 60));
    }

    @Test
    public void eightBitSamplesAreReadOneByteEach() {
        WaveformView waveform = attachedWaveform();
        // Switches to one byte a sample, so the 80 bytes below are 80 samples, one per column.
        waveform.configureWave(1000, WIDTH, 1);
        byte[] quiet = new byte[WIDTH];
        Arrays.fill(quiet, (byte) 127);
        waveform.pushSamples(quiet, 0, WIDTH);
        // 127 of 8 bits is a faint line; two of them read as 16 bits would fill the column.
        assertFalse(loudAt(waveform, 40));
    }

    @Test
    public void tagIsMarkedAtTheEndOfDataAndRemovedByItsTime() {
        WaveformView waveform = attachedWaveform();
        // The 160 bytes are 80 samples, one second per push, so two seconds in all.
        waveform.pushSamples(samples(WIDTH, (short) 0), 0, WIDTH * 2);
        waveform.pushSamples(samples(WIDTH, (short) 0), 0, WIDTH * 2);

        // Two seconds of samples at 80 per second have been pushed.
        long tag = waveform.addTag(-1);
        assertEquals(2000, tag);
        assertFalse(waveform.removeTag(1000));
        assertTrue(waveform.removeTag(tag));
    }
}
