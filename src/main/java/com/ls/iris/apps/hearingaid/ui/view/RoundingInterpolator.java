/*
 * Snaps animation progress to 0 below one half and to 1 from one half.
 */
package com.ls.iris.apps.hearingaid.ui.view;

import android.view.animation.Interpolator;

public class RoundingInterpolator implements Interpolator {

  @Override
  public float getInterpolation(float input) {
    return Math.round(input);
  }
}
