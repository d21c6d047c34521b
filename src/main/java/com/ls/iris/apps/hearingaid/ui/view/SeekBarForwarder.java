/*
 * Relays seek bar events to the owning TextSeekBar's listener, passing the owner instead of the
 * inner seek bar.
 */
package com.ls.iris.apps.hearingaid.ui.view;

import android.widget.SeekBar;

final class SeekBarForwarder implements SeekBar.OnSeekBarChangeListener {

  final TextSeekBar owner;

  SeekBarForwarder(final TextSeekBar owner) {
    this.owner = owner;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    owner.listener.onSeekProgress(owner, progress, fromUser);
    // The label is refreshed and laid out again so that onLayout moves it to the new progress.
    owner.label.setText(String.format("%d%%", owner.seekBar.getProgress()));
    owner.requestLayout();
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    owner.listener.onSeekStart(owner);
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    owner.listener.onSeekStop(owner);
  }

}
