/*
 * Each of four static helpers builds an intent with an action, a MediaStore id and extras, and
 * starts this IntentService with it. onHandleIntent then runs on the service's worker thread and
 * applies the matching insert, update or delete to the external MediaStore audio table. Register
 * has no id yet, so it passes -1 and inserts a new row. Save, rename and delete address their row
 * by the id appended to the external content uri. Intents are handled one at a time in arrival
 * order, so a rename sent after a save is applied after it.
 */
package com.ls.iris.apps.hearingaid.audio;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Keeps the MediaStore entries of recordings, off the main thread: registers a new recording,
 * updates its title, duration and size when it is saved, renames it, and deletes its file and entry.
 */
public class AudioManagementService extends IntentService {

    public static final String ACTION_REGISTER = "com.ls.iris.apps.hearingaid.audio.ACTION_REGISTER";
    public static final String ACTION_SAVE = "com.ls.iris.apps.hearingaid.audio.ACTION_SAVE";
    public static final String ACTION_RENAME = "com.ls.iris.apps.hearingaid.audio.ACTION_RENAME";
    public static final String ACTION_DELETE = "com.ls.iris.apps.hearingaid.audio.ACTION_DELETE";

    private static final String EXTRA_ID = "extra_id";
    private static final String EXTRA_PATH = "extra_path";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_DURATION = "extra_duration";
    private static final String EXTRA_SIZE = "extra_size";

    public AudioManagementService() {
        super("AudioManagementService");
    }

    /**
     * Every intent carries EXTRA_ID, even register's -1, so onHandleIntent can always build its
     * row uri before choosing the action.
     */
    private static Intent intent(Context context, String action, long id) {
        Intent intent = new Intent(context, AudioManagementService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_ID, id);
        return intent;
    }

    /**
     * The new row gets path, title and size only; a duration is written later, through
     * saveRecording.
     */
    public static void registerRecording(Context context, File file, String title, long size) {
        Intent intent = intent(context, ACTION_REGISTER, -1);
        intent.putExtra(EXTRA_PATH, file.getAbsolutePath());
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SIZE, size);
        context.startService(intent);
    }

    public static void saveRecording(Context context, long id, String title, long duration, long size) {
        Intent intent = intent(context, ACTION_SAVE, id);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_DURATION, duration);
        intent.putExtra(EXTRA_SIZE, size);
        context.startService(intent);
    }

    public static void renameRecording(Context context, long id, String title) {
        Intent intent = intent(context, ACTION_RENAME, id);
        intent.putExtra(EXTRA_TITLE, title);
        context.startService(intent);
    }

    public static void deleteRecording(Context context, long id) {
        context.startService(intent(context, ACTION_DELETE, id));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // Built for every action; for register the id is -1 and this uri goes unused, since the
        // insert targets the collection uri.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, intent.getLongExtra(EXTRA_ID, -1));
        ContentValues values = new ContentValues();
        if (ACTION_REGISTER.equals(action)) {
            values.put(MediaStore.Audio.Media.DATA, intent.getStringExtra(EXTRA_PATH));
            values.put(MediaStore.Audio.Media.TITLE, intent.getStringExtra(EXTRA_TITLE));
            // A missing size extra is stored as 0 rather than failing the insert.
            values.put(MediaStore.Audio.Media.SIZE, intent.getLongExtra(EXTRA_SIZE, 0));
            getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } else if (ACTION_SAVE.equals(action)) {
            values.put(MediaStore.Audio.Media.TITLE, intent.getStringExtra(EXTRA_TITLE));
            values.put(MediaStore.Audio.Media.DURATION, intent.getLongExtra(EXTRA_DURATION, 0));
            values.put(MediaStore.Audio.Media.SIZE, intent.getLongExtra(EXTRA_SIZE, 0));
            getContentResolver().update(uri, values, null, null);
        } else if (ACTION_RENAME.equals(action)) {
            values.put(MediaStore.Audio.Media.TITLE, intent.getStringExtra(EXTRA_TITLE));
            getContentResolver().update(uri, values, null, null);
        } else if (ACTION_DELETE.equals(action)) {
            // The file path is read from the DATA column before the row is deleted, because after
            // the delete there is no row left to read it from.
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
            try {
                // If the id matches no row, the cursor is empty and no file is removed, but the
                // MediaStore delete below still runs.
                if (cursor.moveToFirst()) {
                    new File(cursor.getString(0)).delete();
                }
            } finally {
                cursor.close();
            }
            getContentResolver().delete(uri, null, null);
        }
    }
}
