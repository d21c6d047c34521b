/*
 * Lets a view reach RecordingPlayerFragment.onAddTagClicked without an anonymous class, passing
 * the clicked view along unchanged.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.view.View;

/**
 * Every click is sent to the host's add-tag handler, whichever view was clicked.
 */
class AddTagClickListener implements View.OnClickListener {
    final RecordingPlayerFragment host;

    AddTagClickListener(RecordingPlayerFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.onAddTagClicked(v);
    }
}
