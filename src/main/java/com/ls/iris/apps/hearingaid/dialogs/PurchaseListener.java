/*
 * Receives the outcome of a purchase prompt, as mapped by PurchaseClickListener.
 */
package com.ls.iris.apps.hearingaid.dialogs;

public interface PurchaseListener {
    public void onDecline();

    public void onDismiss();

    public void onConfirm();
}
