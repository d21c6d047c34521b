package com.ls.iris.engines.soundprocessing.tags;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.io.IOException;

/**
 * Loads one file's tags into a cursor in the background and keeps the last cursor delivered.
 */
public class TagCursorLoader extends AsyncTaskLoader {

    private Cursor cursor;
    private File file;

    public TagCursorLoader(Context context, File file) {
        super(context);
        this.file = file;
    }

    @Override
    public void onCanceled(Object data) {
        // A cancelled load's cursor goes to the base class and is closed; the held one stays.
        releaseCanceledCursor((Cursor) data);
    }

    @Override
    public void deliverResult(Object data) {
        replaceCursor((Cursor) data);
    }

    @Override
    public Object loadInBackground() {
        return loadCursor();
    }

    public void replaceCursor(Cursor newCursor) {
        // After reset a late result is not kept.
        if (isReset()) {
            // An async query came in while the loader is reset
            clearCursor();
            if (newCursor != null) {
                newCursor.close();
            }
        } else {
            Cursor oldCursor = this.cursor;
            this.cursor = newCursor;

            // The cursor is stored even while stopped. It is delivered only when started and is
            // re-sent on the next start.
            if (isStarted()) {
                super.deliverResult(newCursor);
            }

            // Close the old cursor if the payload changes to prevent leaking resources
            if (oldCursor != null && oldCursor != newCursor) {
                oldCursor.close();
            }
        }
    }

    public void releaseCanceledCursor(Cursor cursor) {
        super.onCanceled(cursor);
        if (cursor != null) {
            cursor.close();
        }
    }

    /* Runs on a worker thread */
    public Cursor loadCursor() {
        // Returns null if the file cannot be read, including when it does not exist.
        Cursor cursor = null;
        try {
            TagList tags = AudioFileUtils.readTags(file);
            cursor = AudioFileUtils.toCursor(tags);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            replaceCursor(cursor);
        }
        // Reloads when the content changed or when nothing is cached yet.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Cancels any running load before closing and dropping the cursor.
        onStopLoading();

        if (cursor != null) {
            cursor.close();
            clearCursor();
        }
    }

    protected void clearCursor() {
        // Only drops the reference. The cursor is not closed here.
        cursor = null;
    }
}
