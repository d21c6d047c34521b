/*
 * Loads all profiles into the fragment's ProfileManager on a background thread and returns that
 * same manager as the task result, which ProfileFragment handles on completion.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.os.AsyncTask;

import com.ls.iris.engines.soundprocessing.profile.ProfileManager;

class ProfileLoaderTask extends AsyncTask {
    final ProfileFragment fragment;

    ProfileLoaderTask(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    protected ProfileManager loadProfiles(Void... params) {
        fragment.engine.loadProfiles();
        return fragment.engine;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadProfiles((Void[]) params);
    }
}
