package com.ls.iris.apps.hearingaid.ui;

import android.view.View;

import com.ls.iris.common.logging.Toaster;
import com.ls.soundamplifier.R;

/**
 * Implements the single button shown in the drawer which allows user to add a new profile.
 */
class AddProfileClickListener implements View.OnClickListener {
    final TuneFragment fragment;

    AddProfileClickListener(TuneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Only the add button is expected here. Any other view id shows a generic error.
        switch (v.getId()) {
            case R.id.item_drawer_profile_add_button_add:
                fragment.addProfile();
                break;
            default:
                Toaster.showNotImplemented(fragment.getActivity());
                break;
        }
    }
}
