package com.ls.iris.engines.soundprocessing.receivers;

/**
 * Fed by ReplayStateChangedReceiver. onProgress may arrive without a preceding
 * onReplayStateChanged.
 */
public interface ReplayDelegate {
  /**
   * @param isPlaying replay state from the broadcast
   */
  public void onReplayStateChanged(boolean isPlaying);

  /**
   * @param secondsPlayed replay progress from the broadcast
   */
  public void onProgress(int secondsPlayed);
}
