/*
 * Turns wired headset plug broadcasts into calls on the main activity, reporting whether a headset
 * is now connected and whether it has a microphone.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

class HeadsetPlugReceiver extends BroadcastReceiver
{
    final MainActivity activity;

    HeadsetPlugReceiver(MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Matches only headset plug broadcasts, the one action that onReceive handles.
     */
    public IntentFilter createHeadsetFilter()
    {

        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);

        return headsetFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
        {
            // A missing extra defaults to 0, so it reads as unplugged and without a microphone.
            boolean isConnected = intent.getIntExtra("state", 0) == 1;
            boolean hasMic = intent.getIntExtra("microphone", 0) == 1;

            activity.onWiredHeadsetChanged(isConnected, hasMic);
        }
    }
}
