package com.ls.iris.apps.hearingaid.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes touch events to the touched view itself, at the same time stopping the parent from
 * intercepting them while a touch is in progress.
 */
class TuneTouchListener implements View.OnTouchListener {
    final TuneFragment fragment;

    TuneTouchListener(TuneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // From the first touch on, the parent may not take over the gesture, so the view
                // keeps receiving it.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // The event is forwarded to the view's own handler and always reported as consumed.
        v.onTouchEvent(event);
        return true;
    }
}
