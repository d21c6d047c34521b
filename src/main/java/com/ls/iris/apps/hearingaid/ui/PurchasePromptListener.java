/*
 * Handles the three outcomes of a purchase prompt for TuneFragment. Declining and dismissing each
 * log only an analytics event, while confirming logs BUY and opens the app's store page through a
 * market URI.
 */
package com.ls.iris.apps.hearingaid.ui;

import com.ls.iris.apps.hearingaid.dialogs.Analytics;
import com.ls.iris.apps.hearingaid.dialogs.PurchaseListener;
import com.ls.iris.apps.hearingaid.dialogs.UserAction;
import com.ls.iris.common.logging.Browser;

final class PurchasePromptListener implements PurchaseListener {

    final TuneFragment fragment;

    PurchasePromptListener(TuneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDecline() {
        Analytics.logEvent(fragment, UserAction.NO_THANKYOU);
    }

    @Override
    public void onDismiss() {
        Analytics.logEvent(fragment, UserAction.CANCEL);
    }

    @Override
    public void onConfirm() {
        // Take the user to the market app
        Analytics.logEvent(fragment, UserAction.BUY);
        Browser.openUrl(fragment.getActivity(), "market://details?id=com.ls.iris.apps.hearingaid");
    }
}
