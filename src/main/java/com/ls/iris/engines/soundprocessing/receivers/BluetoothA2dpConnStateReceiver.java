/*
 * Turns A2DP connection state broadcasts into a true or false call on a ReplayEnabledListener.
 * Register it with the filter that createFilter returns.
 */
package com.ls.iris.engines.soundprocessing.receivers;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * {@link android.content.BroadcastReceiver} for A2DP connection state changes; the listener is
 * told whether a device is now connected and asks the A2DP profile again.
 */
public class BluetoothA2dpConnStateReceiver extends BroadcastReceiver {
  private ReplayEnabledListener listener;

  public BluetoothA2dpConnStateReceiver(ReplayEnabledListener listener) {
    this.listener = listener;
  }

  public IntentFilter createFilter() {
    return new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The action is checked again, and with no listener the broadcast is ignored.
    if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction()) && listener != null) {
      int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
      // Only STATE_CONNECTED gives true. Connecting, disconnecting and a missing state extra,
      // which defaults to disconnected, all give false.
      listener.onEnabledChanged(state == BluetoothProfile.STATE_CONNECTED);
    }
  }
}
