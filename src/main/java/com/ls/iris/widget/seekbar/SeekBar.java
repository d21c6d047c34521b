/*
 * Turns the platform seek bar upright by swapping width and height when measuring and sizing, and
 * by rotating the canvas when drawing. Touches are mapped from Y to progress here instead of in
 * the platform code. For that reason the listener is kept in a field, so start and stop of
 * tracking are still reported. setProgress re-runs sizing so the thumb follows.
 */
package com.ls.iris.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The platform seek bar standing upright: the minimum is at the bottom and the maximum at the top.
 * It is laid out and drawn as a horizontal bar turned by -90 degrees.
 */
public class SeekBar extends android.widget.SeekBar {
  /**
   * Kept so onTouchEvent can call the tracking callbacks itself, since touches never reach the
   * platform's tracking code.
   */
  private OnSeekBarChangeListener listener;

  public SeekBar(Context context) {
    super(context);
  }

  public SeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SeekBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // The horizontal bar inside is as long as this view is high.
    super.onSizeChanged(h, w, oldh, oldw);
  }

  @Override
  protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Measured as a horizontal bar with the specs swapped, so the measured width is the bar's
    // length and the measured height its thickness.
    super.onMeasure(heightMeasureSpec, widthMeasureSpec);
    // The track spans the whole height it is given, as TextSeekBar moves its label over that
    // height.
    int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
        ? getMeasuredWidth() : MeasureSpec.getSize(heightMeasureSpec);
    // Width becomes the bar's thickness. Height is the full size given, or the bar's own length
    // when the parent sets no limit.
    setMeasuredDimension(getMeasuredHeight(), height);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The turn alone would put the drawing above the view. Drawing point (x, y) ends up at (y,
    // height - x), so x = 0 lies at the bottom and x = height at the top.
    canvas.rotate(-90);
    canvas.translate(-getHeight(), 0);
    super.onDraw(canvas);
  }

  @Override
  public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
    listener = l;
    super.setOnSeekBarChangeListener(l);
  }

  @Override
  public synchronized void setProgress(int progress) {
    super.setProgress(progress);
    // Places the thumb for the new progress along the upright track.
    onSizeChanged(getWidth(), getHeight(), 0, 0);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A disabled bar leaves the event unconsumed.
    if (!isEnabled()) {
      return false;
    }
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        setPressed(true);
        if (listener != null) {
          listener.onStartTrackingTouch(this);
        }
        setProgressFromY(event.getY());
        break;
      case MotionEvent.ACTION_MOVE:
        setProgressFromY(event.getY());
        break;
      case MotionEvent.ACTION_UP:
        setProgressFromY(event.getY());
        setPressed(false);
        if (listener != null) {
          listener.onStopTrackingTouch(this);
        }
        break;
      // Cancel ends tracking without taking progress from the last position.
      case MotionEvent.ACTION_CANCEL:
        setPressed(false);
        if (listener != null) {
          listener.onStopTrackingTouch(this);
        }
        break;
    }
    return true;
  }

  private void setProgressFromY(float y) {
    // The track length runs along the view's height, less the bar's left and right padding, which
    // lie at the bottom and top once turned.
    int available = getHeight() - getPaddingLeft() - getPaddingRight();
    // The bar's left padding lies at the bottom once turned.
    float scale = (getHeight() - y - getPaddingLeft()) / available;
    // Height 200 with 10 px padding gives available 180. A touch at y = 100 gives (200 - 100 - 10)
    // / 180 = 0.5, so max 100 sets progress 50.
    setProgress(Math.round(scale * getMax()));
  }
}
