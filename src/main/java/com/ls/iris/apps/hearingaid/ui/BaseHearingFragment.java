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
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // Hides the activity's indeterminate progress indicator every time this method runs.
        hideProgressBar(null);
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void hideProgressBar(View view) {
        j().setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void e() {
        super.e();
        // Screen start and stop are reported after the superclass call, in e() and f()
        // respectively.
        Analytics.reportScreenStart(this);
    }

    @Override
    public void f() {
        super.f();
        Analytics.reportScreenStop(this);
    }
}
