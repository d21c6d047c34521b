package com.ls.iris.view;

/**
 * Callback on band value change
 */
public interface OnBandChangeListener {
  /**
   * @param view  related {@link com.ls.iris.view.EqualizerView}
   * @param band  band that has changed
   * @param value value in dB(range multiplied by 100) of the band
   */
  void onBandChanged(EqualizerView view, int band, int value);
}
