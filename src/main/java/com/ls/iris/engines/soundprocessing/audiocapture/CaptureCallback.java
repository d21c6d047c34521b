package com.ls.iris.engines.soundprocessing.audiocapture;

/**
 * Callback on PCM data capture
 */
public interface CaptureCallback {
  /**
   * @param visualizerCapture source capture
   * @param buffer            captured bytes
   * @param samplePeriodMs    period of the captured data
   */
  public void onCapture(VisualizerCapture visualizerCapture, byte[] buffer, int samplePeriodMs);

}
