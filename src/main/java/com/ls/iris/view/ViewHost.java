package com.ls.iris.view;

import android.content.Context;
import android.view.ViewTreeObserver;

/**
 * Host view that layers draw into.
 */
public interface ViewHost {
  /**
   * These match View's own methods, so a View subclass implements this interface without extra
   * code.
   */
  Context getContext();
  void invalidate();
  ViewTreeObserver getViewTreeObserver();
}
