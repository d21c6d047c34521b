/*
 * Click listener that passes every clicked view, unchanged, to the owning AmplifyFragment's
 * onReplayClick, and holds no other state.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.view.View;

/**
 * Routes clicks to AmplifyFragment.onReplayClick.
 */
final class ReplayClickRelay implements View.OnClickListener {
    final AmplifyFragment owner;

    ReplayClickRelay(AmplifyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onReplayClick(v);
    }
}
