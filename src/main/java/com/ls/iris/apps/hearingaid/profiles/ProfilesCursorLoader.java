/*
 * An AsyncTaskLoader that builds its cursor on a background thread through ProfileManager. It
 * keeps the last delivered cursor so a restarted loader can hand it back at once. onStartLoading
 * installs a FileObserver on the profiles folder, and its events are debounced through a
 * main-thread Handler into onContentChanged, which reloads. Every cursor that is replaced,
 * cancelled, delivered after reset or held at reset is closed here.
 */
package com.ls.iris.apps.hearingaid.profiles;

import android.content.Context;
import android.database.Cursor;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;

import com.ls.iris.common.logging.Logger;
import com.ls.iris.engines.soundprocessing.profile.ProfileHelper;
import com.ls.iris.engines.soundprocessing.profile.ProfileManager;
import com.ls.soundamplifier.R;

import java.io.File;
import java.io.IOException;

/**
 * Lists the stored profiles as a cursor (_id, uuid, name), sorted by name. When there is no
 * profile yet, a default one is created and written first. Any change in the profiles folder
 * loads the list again.
 */
public class ProfilesCursorLoader extends AsyncTaskLoader<Cursor> {

    private static final String TAG = Logger.getTag(ProfilesCursorLoader.class);

    private final File profilesDir;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable contentChanged = new Runnable() {
        @Override
        public void run() {
            onContentChanged();
        }
    };
    private FileObserver observer;
    private Cursor cursor;

    public ProfilesCursorLoader(Context context, File profilesDir) {
        super(context);
        this.profilesDir = profilesDir;
    }

    @Override
    public Cursor loadInBackground() {
        ProfileManager manager = new ProfileManager(getContext());
        manager.loadProfiles();
        // With no stored profile, one named from the Profile_d string with the number 1 is saved
        // and written; if the write fails, only a warning is logged and the cursor is still built.
        if (manager.getProfileCount() == 0) {
            String name = String.format(getContext().getString(R.string.Profile_d), 1);
            manager.saveProfile(ProfileHelper.createDefaultProfile(name));
            try {
                manager.writePendingProfiles();
            } catch (IOException e) {
                Logger.warn(TAG, "Unable to write the default profile", e);
            }
        }
        return ProfileHelper.toCursor(manager.getAllProfiles());
    }

    @Override
    public void deliverResult(Cursor data) {
        // A result that finishes after reset has no consumer, so it is closed at once.
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The old cursor is closed only after the new one is delivered, and never when the same
        // cursor is delivered again, as onStartLoading does with the cached one.
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        // One observer per loader lifetime; the folder is created first so the observer has a
        // directory to watch.
        if (observer == null) {
            profilesDir.mkdirs();
            observer = new FileObserver(profilesDir.getAbsolutePath(),
                    FileObserver.CREATE | FileObserver.DELETE | FileObserver.MODIFY
                            | FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.MOVED_FROM) {
                @Override
                public void onEvent(int event, String path) {
                    // Events come on the observer's own thread, several for one write; the loader
                    // is told once, on the main thread, when they have settled.
                    handler.removeCallbacks(contentChanged);
                    // Each new event restarts the 200 ms wait, so a burst of events spaced under
                    // 200 ms apart gives a single reload 200 ms after the last one.
                    handler.postDelayed(contentChanged, 200);
                }
            };
            observer.startWatching();
        }
        if (cursor != null) {
            deliverResult(cursor);
        }
        // Reloads when a change was flagged while stopped or when nothing is cached yet; otherwise
        // the cached cursor alone is delivered.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // The observer keeps watching while stopped; its events then only mark the content as
        // changed, and onStartLoading picks that up.
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // The pending debounce is dropped, so no reload fires after the reset.
        handler.removeCallbacks(contentChanged);
        if (observer != null) {
            observer.stopWatching();
            observer = null;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
