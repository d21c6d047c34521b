/*
 * Reacts to any change of the replay-enabled state, on or off, by re-running the activity's
 * Bluetooth A2DP setup.
 */
package com.ls.iris.apps.hearingaid.ui;

import com.ls.iris.engines.soundprocessing.receivers.ReplayEnabledListener;

class MainActivityListener implements ReplayEnabledListener
{
    final MainActivity activity;

    MainActivityListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onEnabledChanged(boolean enabled)
    {
        activity.initBluetoothA2dp();
    }
}
