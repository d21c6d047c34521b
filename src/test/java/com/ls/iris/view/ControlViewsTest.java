/*
 * Measures, draws and touches the app's custom views inside a Robolectric activity. Views are laid
 * out at fixed sizes before drawing. Drawn strings are captured by a Canvas that records each
 * drawText call. Touches go straight to the inner seek bar through its dispatchTouchEvent.
 */
package com.ls.iris.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ls.iris.apps.hearingaid.ui.view.MediaButton;
import com.ls.iris.apps.hearingaid.ui.view.MediaButtonState;
import com.ls.iris.apps.hearingaid.ui.view.TextSeekBar;
import com.ls.iris.apps.hearingaid.ui.view.TextSeekBarListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The media button's time read-outs, the upright amplification bar with its value label and the equalizer. */
@RunWith(RobolectricTestRunner.class)
public class ControlViewsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Exact measure specs fix the size whatever the parent, and layout gives the view the bounds
     * it draws in.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** The texts the time views draw. */
    private static List<String> drawnTexts(View view) {
        final List<String> texts = new ArrayList<String>();
        // Only the drawText(String, float, float, Paint) overload is recorded; text drawn through
        // any other overload is not captured.
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void mediaButtonShowsElapsedAndTotalTimeOnceRunning() {
        MediaButton button = new MediaButton(activity);
        button.setTime(125);
        button.setTimeLeftAsHourMinute(3725);
        layOut(button, 400, 400);
        // Before the running state, no time text is drawn.
        assertTrue(drawnTexts(button).isEmpty());

        button.setState(MediaButtonState.RUNNING);
        // The button is laid out again after the state change, before it is drawn.
        layOut(button, 400, 400);
        // 125 s as minutes and seconds, 3725 s as hours and minutes.
        assertEquals(List.of("02", "m", "05", "s", "1", "h", "02", "m"), drawnTexts(button));
    }

    @Test
    public void draggingTheUprightBarSetsProgressFromTheBottomAndTheLabelShowsIt() {
        TextSeekBar bar = new TextSeekBar(activity);
        final List<String> events = new ArrayList<String>();
        bar.setOnSeekBarChangeListener(new TextSeekBarListener() {
            @Override
            public void onSeekProgress(TextSeekBar seekBar, int progress, boolean fromUser) {
                events.add("progress " + progress);
            }

            @Override
            public void onSeekStart(TextSeekBar seekBar) {
                events.add("start");
            }

            @Override
            public void onSeekStop(TextSeekBar seekBar) {
                events.add("stop");
            }
        });
        layOut(bar, 200, 400);
        View seekBar = bar.getSeekBar();
        TextView label = (TextView) bar.getChildAt(1);

        long now = SystemClock.uptimeMillis();
        // The press at y 200 is halfway down the 400-pixel bar, which gives 50.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
        assertEquals(50, bar.getProgress());
        assertEquals("50%", label.getText().toString());

        // Releasing at the top, y 0, gives 100, because progress counts up from the bottom.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 0, 0));
        assertEquals(100, bar.getProgress());
        assertEquals("100%", label.getText().toString());
        // Start comes before the first progress event and stop after the last one.
        assertEquals(List.of("start", "progress 50", "progress 100", "stop"), events);
        assertFalse(seekBar.isPressed());
    }

    @Test
    public void equalizerDrawsWithNoneOrOneBandAndItsBarsStartAtTheirValues() {
        EqualizerView equalizer = new EqualizerView(activity);
        layOut(equalizer, 400, 300);
        // Drawing with no bands must not throw.
        equalizer.draw(new Canvas());

        equalizer.setBandFrequencies(new int[]{1000000});
        layOut(equalizer, 400, 300);
        equalizer.draw(new Canvas());
        List<SeekBar> bars = new ArrayList<SeekBar>();
        for (int i = 0; i < equalizer.getChildCount(); i++) {
            // Only children that contain a band seek bar are collected; the first is the master
            // bar.
            View bar = equalizer.getChildAt(i).findViewById(IdRes.view_band_seekbar_band);
            if (bar != null) {
                bars.add((SeekBar) bar);
            }
        }
        // Master and band at value 0, the middle of -15..15.
        assertEquals(50, bars.get(0).getProgress());
        assertEquals(50, bars.get(1).getProgress());
        bars.get(1).setProgress(100);
        // Progress 100 maps to 15, the top of the range, for the first and only band.
        assertEquals(15, equalizer.getBandValues()[0]);
    }
}
