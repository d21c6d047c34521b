/*
 * Subclasses com.a.a.a to report the rate prompt to Analytics as screen RATE_ME. Each of the
 * overrides h, i, j and k runs the superclass version first and then reports one action: CANCELED,
 * NEVER, REMIND and RATE, in that order.
 */
package com.ls.iris.apps.hearingaid.dialogs;

import android.support.v4.app.FragmentActivity;

final class RateDialog extends com.a.a.a implements ScreenReportable {


	public RateDialog(FragmentActivity activity) {
        super(activity);
	}

    @Override
    public Screen getScreen() {
        return Screen.RATE_ME;
    }

    @Override
    public void h() {
        super.h();
        Analytics.reportAction(this, UserAction.CANCELED);
    }

    @Override
    public void i() {
        super.i();
        Analytics.reportAction(this, UserAction.NEVER);
    }

    @Override
    public void j() {
        super.j();
        Analytics.reportAction(this, UserAction.REMIND);
    }

    @Override
    public void k() {
        super.k();
        Analytics.reportAction(this, UserAction.RATE);

    }
}
