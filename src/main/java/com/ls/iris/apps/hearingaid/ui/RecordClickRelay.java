/*
 * Click listener that passes every clicked view, unchanged, to the owning AmplifyFragment's
 * onRecordClick, and holds no other state.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.view.View;

/**
 * Routes clicks to AmplifyFragment.onRecordClick.
 */
final class RecordClickRelay implements View.OnClickListener {
    final AmplifyFragment owner;

    RecordClickRelay(AmplifyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onRecordClick(v);
    }
}
