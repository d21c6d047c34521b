/*
 * Relays TextSeekBar callbacks for the amplification control to the owning AmplifyFragment. Each
 * progress change goes straight to onAmplificationChanged, and a single CHANGE_AMPLIFICATION
 * analytics event is logged only when the user lets go.
 */
package com.ls.iris.apps.hearingaid.ui;

import com.ls.iris.apps.hearingaid.dialogs.Analytics;
import com.ls.iris.apps.hearingaid.dialogs.UserAction;
import com.ls.iris.apps.hearingaid.ui.view.TextSeekBar;
import com.ls.iris.apps.hearingaid.ui.view.TextSeekBarListener;

import java.util.HashMap;
import java.util.Map;

final class AmplificationSeekListener implements TextSeekBarListener {
    final AmplifyFragment owner;

    AmplificationSeekListener(AmplifyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSeekStart(TextSeekBar seekBar) {
    }

    @Override
    public void onSeekProgress(TextSeekBar seekBar, int progress, boolean fromUser) {
        owner.onAmplificationChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onSeekStop(TextSeekBar seekBar) {
        // The bar's final progress is logged as a string under "value"; a progress of 7 is logged
        // as "7".
        Map<String, String> params = new HashMap<String, String>();
        params.put("value", String.valueOf(seekBar.getProgress()));
        Analytics.logEvent(owner, UserAction.CHANGE_AMPLIFICATION, params);
    }
}
