/*
 * Forwards wired headset plug broadcasts to a HeadsetListener: state 1 means plugged, and the
 * microphone extra says whether the headset can record. Register it with the filter from
 * createIntentFilter().
 */
package com.ls.iris.engines.soundprocessing.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * BroadcastReceiver for detecting headset plug changes
 */
public class HeadsetStateChangedReceiver extends BroadcastReceiver {
  private HeadsetListener listener;

  public HeadsetStateChangedReceiver(HeadsetListener listener) {
    this.listener = listener;
  }

  public static final IntentFilter createIntentFilter() {
    return new IntentFilter(Intent.ACTION_HEADSET_PLUG);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
      // Missing extras read as 0, so they count as unplugged and as no microphone.
      boolean connected = intent.getIntExtra("state", 0) == 1;
      boolean hasMicrophone = intent.getIntExtra("microphone", 0) == 1;
      // With no listener the broadcast is dropped.
      if (listener != null) {
        if (connected) {
          listener.onHeadsetPlugged(hasMicrophone);
        } else {
          listener.onHeadsetUnplugged();
        }
      }
    }
  }
}
