/*
 * Maps the clicked button of a purchase dialog to a PurchaseListener call: positive confirms,
 * negative declines, and any other value, such as the neutral button, counts as a dismissal.
 */
package com.ls.iris.apps.hearingaid.dialogs;

import android.content.DialogInterface;

final class PurchaseClickListener implements DialogInterface.OnClickListener {

    private PurchaseListener listener;

    public PurchaseClickListener(PurchaseListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                listener.onConfirm();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                listener.onDecline();
                break;
            default:
                listener.onDismiss();
                break;
        }
    }
}
