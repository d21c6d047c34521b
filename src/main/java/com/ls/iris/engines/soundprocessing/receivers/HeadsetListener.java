package com.ls.iris.engines.soundprocessing.receivers;

/**
 * HeadsetStateChangedReceiver calls onHeadsetPlugged for state 1 and onHeadsetUnplugged for
 * anything else.
 */
public interface HeadsetListener {
  /**
   * @param hasMicrophone device supports recording
   */
  void onHeadsetPlugged(boolean hasMicrophone);
  void onHeadsetUnplugged();

}
