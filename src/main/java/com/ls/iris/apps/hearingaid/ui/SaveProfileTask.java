/*
 * Persists profiles through the fragment's ProfileManager off the main thread. When given a
 * profile it hands it to the manager first. In both cases it then writes pending profiles,
 * returning false if a JSON or I/O error is thrown and true otherwise.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.os.AsyncTask;

import com.ls.iris.engines.soundprocessing.profile.Profile;

import java.io.IOException;

class SaveProfileTask extends AsyncTask {
    final ProfileFragment fragment;

    private Profile profileToSave;

    public SaveProfileTask(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    public SaveProfileTask(ProfileFragment fragment, Profile profileToSave) {
        this.fragment = fragment;
        this.profileToSave = profileToSave;
    }

    protected Boolean saveProfile(Void... params) {
        try {
            // The one-argument constructor leaves this null, so that form only writes pending
            // profiles.
            if (profileToSave != null) {
                fragment.engine.saveProfile(profileToSave);
            }
            fragment.engine.writePendingProfiles();
        } catch (com.google.gson.JsonIOException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return saveProfile((Void[]) params);
    }
}
