/*
 * Starts the profile editor screen, whose single pane is always a fresh ProfileFragment. startNew
 * sends no extra, while startEdit stores the profile's UUID as a string under "extra.profile.id".
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.UUID;

/**
 * Hosts the profile editor: a new profile without an id, or the stored one named by
 * "extra.profile.id".
 */
public class ProfileActivity extends SinglePaneActivity implements ProfileFragmentListener {

    public static void startNew(Context context) {
        context.startActivity(new Intent(context, ProfileActivity.class));
    }

    public static void startEdit(Context context, UUID profileId) {
        Intent intent = new Intent(context, ProfileActivity.class);
        // A null profileId throws here, since toString is called on it.
        intent.putExtra("extra.profile.id", profileId.toString());
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return new ProfileFragment();
    }
}
