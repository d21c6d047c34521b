/*
 * Shows the purchase prompts for features limited in the free version, and a notice that seek does
 * not work on KitKat devices. Each prompt goes through the Dialogs helper with a Buy button and a
 * refusal button, and reports the answer through a new PurchaseClickListener wrapping the caller's
 * PurchaseListener. Prompts with plain text pass resource ids; prompts whose message needs a
 * number resolve and format the strings first.
 */
package com.ls.iris.apps.hearingaid.dialogs;

import android.support.v4.app.FragmentActivity;

import com.ls.iris.common.logging.Dialogs;
import com.ls.soundamplifier.R;

public class PurchaseDialogs {
    /**
     * Only an OK button and no listener, so the caller hears nothing back.
     */
    public static void showKitkatWarning(FragmentActivity activity) {
        Dialogs.showAlertFragmentById(activity,
                R.string.We_are_very_sorry,
                R.string.Currently_seek_doesn_t_work_on_devices_with_kitkat_,
                android.R.string.ok);

    }

    /**
     * Uses the No_thanks_ refusal label, while the profile and set prompts use No_thank_you.
     */
    public static void showSeekPurchaseDialog(FragmentActivity activity, final PurchaseListener listener) {
        Dialogs.showAlertFragmentByIdWithListener(activity,
                R.string.Full_version_required,
                R.string.To_use_seek_function_you_have_to_buy_,
                R.string.Buy_,
                R.string.No_thanks_,
                new PurchaseClickListener(listener));
    }

    public static void showProfileLimitDialog(FragmentActivity activity, final PurchaseListener listener) {
        Dialogs.showAlertFragmentWithListener(activity,
                activity.getString(R.string.Full_version_required),
                String.format(activity.getString(R.string.You_can_not_add_more_than_d_profiles_in_free_), 2),
                activity.getString(R.string.Buy_),
                activity.getString(R.string.No_thank_you),
                new PurchaseClickListener(listener));
    }

    public static void showSetLimitDialog(FragmentActivity activity, final PurchaseListener listener) {
        Dialogs.showAlertFragmentWithListener(activity,
                activity.getString(R.string.Full_version_required),
                String.format(activity.getString(R.string.Full_version_allows_you_to_set_more_than_d_), 3),
                activity.getString(R.string.Buy_),
                activity.getString(R.string.No_thank_you),
                new PurchaseClickListener(listener));

    }

    public static void showBackgroundModeDialog(FragmentActivity activity, final PurchaseListener listener) {
        Dialogs.showAlertFragmentWithListener(activity,
                activity.getString(R.string.Full_version_required),
                activity.getString(R.string.Sound_amplification_in_background_mode_),
                activity.getString(R.string.Buy_),
                activity.getString(R.string.No_thanks_),
                new PurchaseClickListener(listener));
    }

    public static void showBuyFullVersionDialog(FragmentActivity activity, final PurchaseListener listener) {
        Dialogs.showAlertFragmentByIdWithListener(activity,
                R.string.Buy_full_version,
                R.string.In_full_version_you_will_get_,
                R.string.Buy_,
                R.string.No_thanks_,
                new PurchaseClickListener(listener));

    }
}
