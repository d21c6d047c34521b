package com.ls.iris.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

/**
 * Part of the drawn waveform, hosted by a {@link ViewHost}.
 */
public abstract class WaveformLayer {

  private ViewHost host;

  /**
   * The package-private constructor limits subclasses to this package.
   */
  WaveformLayer(ViewHost host) {
    this.host = host;
  }

  protected Context hostContext() {
    return host.getContext();
  }

  /**
   * Called from the host's onMeasure before the host sets its own size.
   */
  protected abstract void measure(int widthSpec, int heightSpec);

  /**
   * Draws the layer onto the host's canvas.
   *
   * @param canvas canvas to draw on
   */
  protected abstract void draw(Canvas canvas);

  /**
   * For objects initialization and parsing styles for this one particular layer instance
   */
  protected abstract void init(AttributeSet attrs, int defStyleAttr);

  /**
   * Called from the host view's layout pass for each of its layers
   */
  protected abstract void layout(boolean hasChanged, int l, int t, int r, int b);

  /**
   * Redraws the whole host, which redraws every layer.
   */
  public void invalidateHost() {
    host.invalidate();
  }

  public ViewTreeObserver getTreeObserver() {
    return host.getViewTreeObserver();
  }
}
