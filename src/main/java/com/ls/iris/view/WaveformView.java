/*
 * Draws audio data as a waveform through three layers stacked over an optional horizontal axis:
 * samples, play position, and tags. Measure, layout and draw passes are handed to each layer in
 * list order. Sample data and tags are forwarded to the sample and tag layers, and position calls
 * go to the play position layer. While that marker is active, touch drags move the position across
 * the width and report to the WaveformListener. setValueAnimated animates through setValue.
 */
package com.ls.iris.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Visualization of audio PCM data with an optional horizontal middle axis line
 */
public class WaveformView extends View implements ViewHost {

  private Paint axisPaint;
  private VelocityTracker velocityTracker;
  private WaveformListener seekListener;

  private boolean showAxis;
  /**
   * Drawn, measured and laid out in list order, so the wave is at the bottom and the tags are on
   * top.
   */
  private List<WaveformLayer> layers;
  private PlayPositionMarker progressTrack;
  private SampleLayer waveDrawer;
  private MarkerView tagTimeline;

  public WaveformView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAxis(attrs, defStyle);
  }

  public WaveformView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAxis(attrs, 0);
  }

  public WaveformView(Context context) {
    super(context);
    initAxis(null, 0);
  }

  private void drawAxis(Canvas canvas) {
    // Offset by getScrollX so the axis spans the visible area at half the view's height.
    canvas.drawLine(getScrollX(), getHeight() / 2, getScrollX() + getWidth(), getHeight() / 2, axisPaint);
  }

  private void initAxis(AttributeSet attrs, int defStyle) {
    // Layers are created before the styles are read so that loadDemoWave below can use them.
    initLayers(attrs, defStyle);
    axisPaint = new Paint();
    // Placeholder color, replaced below by the styled or default color.
    axisPaint.setColor(Color.GRAY);
    Resources r = getContext().getResources();
    TypedArray styles = getContext().obtainStyledAttributes(attrs, StyleableRes.WaveformView, defStyle, 0);
    showAxis = styles.getBoolean(StyleableRes.WaveformView_axisVisible,
      r.getBoolean(BoolRes.default_waveform_axis_visible));
    axisPaint.setStrokeWidth(styles.getDimensionPixelSize(StyleableRes.WaveformView_axisStrokeWidth,
                                                          r
                                                            .getDimensionPixelSize(DimenRes
                                                                                     .default_waveform_axis_stroke_width)
    ));
    axisPaint.setColor(styles.getColor(StyleableRes.WaveformView_axisColor,
      r.getColor(ColorRes.default_waveform_axis_color)));
    styles.recycle();

    if (isInEditMode()) {
      loadDemoWave();
    }
  }

  protected void loadDemoWave() {
    // Edit-mode preview only: 4096 random non-negative shorts from a fixed seed, so the preview
    // looks the same on every render.
    long sampleDurationMs = 8;
    int sampleRate = 1024;
    int sampleSize = 1;
    configureWave(sampleDurationMs, sampleRate, sampleSize);
    ByteBuffer buffer = ByteBuffer.allocate(8192);
    Random r = new Random(sampleRate);
    for (int i = 0; i < buffer.capacity() / 2; i++) {
      short number = (short) (r.nextInt(Short.MAX_VALUE));
      buffer.putShort(number);
    }
    sampleSize = 2;
    // Reconfigured with 4000 ms and 2-byte samples before the data is appended, so those are the
    // settings the data is drawn with.
    configureWave(4000, sampleRate, sampleSize);
    waveDrawer.appendContinuousData(buffer.array(), 0, buffer.capacity());
    // Places a tag 100 ms from the start of the wave.
    tagTimeline.addTagAndUpdate(100);
  }

  public void configureWave(long sampleDurationMs, int sampleRate, int sampleSize) {
    waveDrawer.setInputParams(sampleDurationMs, sampleRate, sampleSize);
  }

  @SuppressLint("WrongCall")
  protected void drawLayers(Canvas canvas) {
    for (int i = 0; i < layers.size(); i++) {
      layers.get(i).draw(canvas);
    }
  }

  protected void initLayers(AttributeSet attrs, int defStyle) {
    layers = new ArrayList<WaveformLayer>(2);
    waveDrawer = new SampleLayer(this);
    tagTimeline = new MarkerView(this, waveDrawer);
    progressTrack = new PlayPositionMarker(this);
    layers.add(waveDrawer);
    layers.add(progressTrack);
    layers.add(tagTimeline);
    // Each layer reads its own styles from the same attributes and default style.
    for (WaveformLayer layer : layers) {
      layer.init(attrs, defStyle);
    }
  }

  public void pushSamples(byte[] buffer, int offset, int length) {
    waveDrawer.appendContinuousData(buffer, offset, length);
  }

  public void pushSamplesFade(byte[] buffer, int offset, int length, int sampleDurationMs) {
    // Checked before setStaticData replaces the data, so only a replacement fades in and the first
    // data appears at once.
    boolean alreadyHasData = waveDrawer.hasData();
    waveDrawer.setStaticData(buffer, offset, length, sampleDurationMs);
    if (alreadyHasData) {
      int oldAlpha = 0;
      int newAlpha = 255;
      int duration = 300;
      // ObjectAnimator drives the property by name, calling SampleLayer's alpha setter from 0 to
      // 255 over 300 ms.
      ObjectAnimator.ofInt(waveDrawer, "alpha", oldAlpha, newAlpha).setDuration(duration).start();
    }
  }

  /**
   * Removes the tag at that time; false when there is none.
   */
  public boolean removeTag(long timeMsFromStart) {
    return tagTimeline.removeTag(timeMsFromStart);
  }

  /**
   * Adds a tag at that time, or at the end of data for -1, and returns the time stored.
   */
  public long addTag(long timeMsFromStart) {
    return tagTimeline.addTagAndUpdate(timeMsFromStart);
  }


  public int getMax() {
    return progressTrack.getMax();
  }

  public int getValue() {
    return progressTrack.getProgress();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (showAxis) {
      drawAxis(canvas);
    }
    drawLayers(canvas);
  }

  @Override
  @SuppressLint("WrongCall")
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Each layer receives the view's bounds to lay itself out.
    for (int i = 0; i < layers.size(); i++) {
      layers.get(i).layout(changed, left, top, right, bottom);
    }
  }

  @Override
  @SuppressLint("WrongCall")
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    for (int i = 0; i < layers.size(); i++) {
      layers.get(i).measure(widthMeasureSpec, heightMeasureSpec);
    }
    // The view takes the full spec sizes, whatever mode the specs carry.
    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
  }

  @Override
  protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
    super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean consumed = false;
    if (isEnabled()) {
      // Touch seeking works only while the play position marker is active; otherwise the event
      // goes to View.
      if (progressTrack.isActive()) {
        switch (event.getActionMasked()) {
          // ACTION_DOWN falls through into ACTION_MOVE, so the first touch already moves the
          // position.
          case MotionEvent.ACTION_DOWN:
            if (velocityTracker == null) {
              velocityTracker = VelocityTracker.obtain();
            } else {
              velocityTracker.clear();
            }
            if (seekListener != null) {
              seekListener.onDragStart(this);
            }
          case MotionEvent.ACTION_MOVE:
            velocityTracker.addMovement(event);
            // The unit of 1000 gives velocity in pixels per second.
            velocityTracker.computeCurrentVelocity(1000);
            float velocity = VelocityTrackerCompat.getXVelocity(velocityTracker, event
              .getPointerId(0));
            float percents = event.getX() / getWidth();
            // Position maps linearly across the width: x 250 on a 1000-pixel view with max 400
            // gives progress 100.
            int progress = (int) (percents * progressTrack.getMax());
            // A touch left of the view gives negative progress and is ignored.
            if (progress >= 0) {
              // A fast leftward swipe, past 3600 pixels per second, starts an animation back to 0
              // and also sets 0 at once.
              if (velocity < -3600) {
                progress = 0;
                setValueAnimated(progress);
              }
              progressTrack.setProgress(progress);

              if (seekListener != null) {
                seekListener.onProgressChanged(this, progress, true);
              }
            }
            consumed = true;
            break;
          case MotionEvent.ACTION_UP:
            // Released on lift; the next ACTION_DOWN obtains a new tracker.
            velocityTracker.recycle();
            velocityTracker = null;
            consumed = true;
            if (seekListener != null) {
              seekListener.onDragEnd(this);
            }
            break;
          default:
            consumed = super.onTouchEvent(event);
        }
      } else {
        consumed = super.onTouchEvent(event);
      }
    }
    return consumed;
  }

  public void setAxisColor(int color) {
    axisPaint.setColor(color);
    invalidate();
  }

  public void setMax(int max) {
    // Negative maxima are rejected before reaching the marker.
    if (max < 0) {
      throw new IllegalArgumentException("Value can't be less than 0");
    }
    progressTrack.setMax(max);
  }

  public void setOnSeekListener(WaveformListener listener) {
    seekListener = listener;
  }

  public void setPlayPositionVisible(boolean visible) {
    progressTrack.setActive(visible);
  }

  public void setTagDrawable(int id) {
    tagTimeline.setIcon(id);
  }

  public void setTags(List<Long> tags) {
      tagTimeline.setTags(tags);
  }

  public void setValue(int value) {
    progressTrack.setProgress(value);
    if (seekListener != null) {
      // Reports fromUser as false; touch drags report true.
      seekListener.onProgressChanged(this, value, false);
    }
  }

  public void setValueAnimated(int value) {
    // Animates through setValue by property name over 200 ms, so the listener hears every step
    // with fromUser false.
    ObjectAnimator.ofInt(this, "value", progressTrack.getProgress(), value).setDuration(200).start();
  }

  public void setWaveColor(int color) {
    waveDrawer.setNormalColor(color);
  }
}
