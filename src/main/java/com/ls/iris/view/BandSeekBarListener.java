/*
 * Turns seek bar movement into EqualizerView band values by reading and writing the view's
 * package-visible fields. A band bar (tag 0 or above) stores its own value and notifies the view's
 * listener. The master bar (tag -1), when dragged by the user, shifts every band by the same
 * amount.
 */
package com.ls.iris.view;

import android.widget.SeekBar;

class BandSeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final EqualizerView equalizer;

  BandSeekBarListener(EqualizerView equalizer) {
    this.equalizer = equalizer;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (seekBar.getTag() != null) {
      int band = (int) seekBar.getTag();
      // Inverse of the view's value-to-progress mapping. For example, progress 50 of max 100 with
      // bounds -1500 and 1500 gives 0.
      int value = (int) ((progress / (float) seekBar.getMax()) * (equalizer.upperBound - equalizer.lowerBound) + equalizer.lowerBound);
      if (band >= 0) {
        equalizer.bandValues[band] = value;
        equalizer.updateMasterValue();
        if (equalizer.bandChangeListener != null) {
          equalizer.bandChangeListener.onBandChanged(equalizer, band, value);
        }
      } else {
        if (band == -1 && fromUser) {
          // The master value is the lowest band, so raising it by 200 raises every band by 200 and
          // keeps their spacing.
          int masterChange = value - equalizer.masterValue;
          for (int i = 0; i < equalizer.bandValues.length; i++) {
            equalizer.bandValues[i] += masterChange;
          }
          // The bars are synced before the master value is recomputed from the shifted bands.
          equalizer.syncBandProgress();
          equalizer.updateMasterValue();
        }
      }
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // Only after a master drag are band values above upperBound pulled back to it.
    if ((int) seekBar.getTag() == -1) {
      for (int i = 0; i < equalizer.bandValues.length; i++) {
        if (equalizer.bandValues[i] >= equalizer.upperBound) {
          equalizer.bandValues[i] = equalizer.upperBound;
        }
      }
    }
  }
}
