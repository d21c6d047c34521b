/*
 * Opens the system Bluetooth settings screen when its view is clicked, on behalf of the
 * connect-headset fragment. The click is logged first. The screen is then launched by naming one
 * activity in the settings package directly, and if no such activity exists the user gets a toast
 * and a second, error event is logged.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ls.iris.apps.hearingaid.dialogs.Analytics;
import com.ls.iris.apps.hearingaid.dialogs.AppEvent;
import com.ls.iris.apps.hearingaid.dialogs.UserAction;

class BluetoothSettingsClickListener implements View.OnClickListener
{
    final ConnectHeadsetFragment fragment;

    BluetoothSettingsClickListener(ConnectHeadsetFragment fragment)
    {
        this.fragment = fragment;
    }

    private void openBluetoothSettings()
    {
        Analytics.track(fragment, UserAction.OPEN_BLUETOOTH_SETTINGS);

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.bluetooth.BluetoothSettings");
        intent.setComponent(cn);
        // NEW_TASK starts the settings screen in its own task rather than on top of this app's
        // stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            fragment.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // The fragment's activity supplies the toast context.
            Toast.makeText(fragment.getActivity(), "Unable to open Bluetooth settings", Toast.LENGTH_LONG).show();
            Analytics.track(fragment, AppEvent.ERROR_OPENNING_BLUETOOTH_SETTINGS);
        }
    }

    @Override
    public void onClick(View v)
    {
        openBluetoothSettings();
    }
}
