/*
 * Routes clicks from the profile screen to ProfileFragment: the name row opens the rename dialog
 * and the equalizer overflow button opens its popup menu.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.view.View;

import com.ls.iris.common.logging.Toaster;
import com.ls.soundamplifier.R;

class ProfileClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    ProfileClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_profile_profilename_root:
                fragment.onRenameClick(view);
                break;
            case R.id.fragment_profile_imagebutton_eqoverflow:
                fragment.showEqualizerMenu(view);
                break;
            // Any other view id shows a not-implemented notice.
            default:
                Toaster.showNotImplemented(fragment.getActivity());
                break;
        }
    }
}
