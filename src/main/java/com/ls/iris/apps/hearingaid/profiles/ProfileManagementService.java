/*
 * Deletes profiles on the IntentService worker thread. Each intent with the delete action builds a
 * fresh ProfileManager, loads the stored profiles, and deletes the one whose UUID is in
 * extra_profile_id. Any other action is ignored.
 */
package com.ls.iris.apps.hearingaid.profiles;

import android.app.IntentService;
import android.content.Intent;

import com.ls.iris.engines.soundprocessing.profile.ProfileManager;

import java.util.UUID;

/**
 * Deletes the profile named by "extra_profile_id" on ACTION_PROFILE_DELETE, off the main thread.
 */
public class ProfileManagementService extends IntentService {

    public static final String ACTION_PROFILE_DELETE = "com.ls.iris.apps.hearingaid.profiles.ACTION_PROFILE_DELETE";

    public ProfileManagementService() {
        super("ProfileManagementService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_PROFILE_DELETE.equals(intent.getAction())) {
            UUID profileId = (UUID) intent.getSerializableExtra("extra_profile_id");
            ProfileManager manager = new ProfileManager(this);
            // The profiles are loaded before the delete, so the manager holds the profile it is
            // asked to remove.
            manager.loadProfiles();
            manager.deleteProfile(profileId);
        }
    }
}
