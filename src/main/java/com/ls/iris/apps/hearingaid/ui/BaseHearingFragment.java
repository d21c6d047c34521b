/*
 * Base fragment for the hearing screens. It reports screen start and stop to Analytics through
 * onStart and onStop, and hides the activity's indeterminate progress indicator once a view is
 * created. It also keeps a busy flag that subclasses set and read.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ls.iris.apps.hearingaid.dialogs.Analytics;
import com.ls.iris.apps.hearingaid.dialogs.ScreenReportable;

public abstract class BaseHearingFragment extends Fragment implements ScreenReportable {
    private boolean busy;

    public boolean isBusy() {
        return busy;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // hideProgressBar ignores its view argument, so null is passed here.
        hideProgressBar(null);
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void hideProgressBar(View view) {
        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Screen start and stop are reported after the superclass call, in onStart() and onStop()
        // respectively.
        Analytics.reportScreenStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Analytics.reportScreenStop(this);
    }
}
