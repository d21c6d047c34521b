/*
 * Forwards every balance SeekBar progress change, whether from the user or from code, to
 * TuneFragment.updateBalance, and logs one CHANGE_BALANCE analytics event when a touch drag ends
 * rather than on each step.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.widget.SeekBar;

import com.ls.iris.apps.hearingaid.dialogs.Analytics;
import com.ls.iris.apps.hearingaid.dialogs.UserAction;

class BalanceSeekListener implements SeekBar.OnSeekBarChangeListener {

    final TuneFragment fragment;

    BalanceSeekListener(TuneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        fragment.updateBalance(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Analytics.logEvent(fragment, UserAction.CHANGE_BALANCE);
    }
}
