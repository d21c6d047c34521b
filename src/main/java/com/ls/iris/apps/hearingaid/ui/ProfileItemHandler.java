/*
 * Binds each profile row in TuneFragment's drawer list and handles the row's two controls.
 * setViewValue tags every bound view with its cursor row position, and onCheckedChanged and
 * onClick read that tag back to find the profile. The radio button mirrors the ListView's checked
 * item, and the menu image opens a popup with edit and delete. The handler reads and writes
 * TuneFragment's state directly: profilesList, profilesCursor, profileLoaded, selectedProfileId
 * and profileCount.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.database.Cursor;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.ls.iris.apps.hearingaid.dialogs.Analytics;
import com.ls.iris.apps.hearingaid.dialogs.UserAction;
import com.ls.iris.common.logging.Logger;
import com.ls.iris.common.logging.Toaster;
import com.ls.soundamplifier.R;

import java.util.UUID;

/**
 * Implements callbacks that manage the drawer view used to list the user's profiles. This includes
 * a radiobutton attached to each profile, the overflow menu (with edit/delete options) shown for
 * each item, and profile selection using the radiobutton.
 */
class ProfileItemHandler implements android.support.v4.widget.SimpleCursorAdapter.ViewBinder, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    final TuneFragment fragment;

    ProfileItemHandler(TuneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean result = true;
        int position = cursor.getPosition();

        // The position tag is the only link from a view back to its row; both listeners cast it to
        // Integer.
        view.setTag(position);

        switch (view.getId()) {
            case R.id.item_drawer_profile_radiobutton:
                RadioButton radioButton = (RadioButton) view;
                String name = cursor.getString(columnIndex);
                radioButton.setText(name);
                radioButton.setOnCheckedChangeListener(this);
                // The check state comes from the ListView rather than the cursor, so recycled rows
                // show the correct radio button. The listener is attached before setChecked, so a
                // state change here also runs onCheckedChanged for that row. There, the uuid
                // comparison stops an already selected profile from being selected again.
                if (fragment.profilesList.isItemChecked(position)) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
                break;
            case R.id.item_drawer_profile_imageview_menu:
                ImageView menuButton = (ImageView) view;
                menuButton.setOnClickListener(this);
                break;
            default:
                Logger.debug(TuneFragment.TAG, "Unkown view to bind to");
                // Returning false lets SimpleCursorAdapter bind the view itself.
                result = false;
        }
        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int position = (Integer) buttonView.getTag();
        if (isChecked) {
            fragment.profilesList.setItemChecked(position, isChecked);
            // Until profileLoaded is set, only the ListView check is updated and no profile is
            // selected.
            if (fragment.profileLoaded) {
                Cursor cursor = (Cursor) fragment.profilesList.getAdapter().getItem(position);
                int uuidIndex = cursor.getColumnIndex("uuid");
                // Selects the profile when none is selected yet or the row's uuid differs.
                // Checking the row whose uuid already equals selectedProfileId does nothing more.
                // selectedProfileId is updated before selectProfile runs.
                if ((fragment.selectedProfileId != null &&
                        !fragment.selectedProfileId.equals(cursor.getString(uuidIndex))) ||
                        fragment.selectedProfileId == null) {
                    fragment.selectedProfileId = cursor.getString(uuidIndex);
                    fragment.selectProfile(position);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Analytics.logEvent(fragment, UserAction.OPEN_MENU_OVERFLOW_PROFILE);
        final int position = (Integer) v.getTag();
        // Moves the shared profilesCursor to the tagged row to read its uuid and name. The values
        // are kept as finals, so the menu callback still acts on this row if the cursor moves
        // later. UUID.fromString throws IllegalArgumentException if the stored uuid is malformed.
        fragment.profilesCursor.moveToPosition(position);
        final UUID uuid = UUID.fromString(fragment.profilesCursor.getString(
                fragment.profilesCursor.getColumnIndex("uuid")));
        final String profileName = fragment.profilesCursor.getString(
                fragment.profilesCursor.getColumnIndex("name"));
        android.support.v7.widget.PopupMenu popupMenu =
                new android.support.v7.widget.PopupMenu(fragment.getActivity(), v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.fragment_tune_menu_profile, popupMenu.getMenu());

        MenuItem item = popupMenu.getMenu().findItem(R.id.fragment_tune_action_profile_delete);

        // Delete is hidden when profileCount is 1 or less, so the last remaining profile cannot be
        // deleted from this menu.
        if (fragment.profileCount > 1) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }

        popupMenu.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = true;
                switch (item.getItemId()) {
                    case R.id.fragment_tune_action_profile_edit:
                        fragment.editProfile(item, uuid);
                        break;
                    case R.id.fragment_tune_action_profile_delete:
                        fragment.deleteProfile(item, uuid, profileName);
                        break;
                    default:
                        Toaster.showNotImplemented(fragment.getActivity());
                        handled = false;
                        break;
                }
                return handled;
            }
        });
        popupMenu.show();
    }
}
