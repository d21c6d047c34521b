// Host stand-in: the device's MediaStore provider (authority "media"), which Robolectric lacks.
// A small SQLite table of media rows with the MediaStore columns that the app reads and writes,
// served at content://media/<volume>/audio/media[/id] and content://media/<volume>/file[/id], and
// the "scan_file" call of the media scanner (MediaStore.scanFile), which adds or refreshes a file's
// row. Registered for a test or a launch by HostStandIns.install().
package com.ls.iris.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "files";
    private static final int MEDIA = 1;
    private static final int MEDIA_ID = 2;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the audio and file collections are matched here. The device's provider also serves
        // images, video and other paths, which here make where() throw IllegalArgumentException.
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", MEDIA);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#", MEDIA_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file", MEDIA);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file/#", MEDIA_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The null name makes the database in-memory, so rows last only as long as this provider
        // object, unlike the device's stored media database.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "_data TEXT, title TEXT, _display_name TEXT, mime_type TEXT, "
                        + "_size INTEGER, duration INTEGER, date_added INTEGER, "
                        + "date_modified INTEGER, bookmark INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Adds the row id of an item uri to the selection. */
    private static String where(Uri uri, String selection) {
        if (MATCHER.match(uri) == MEDIA_ID) {
            String byId = "_id=" + ContentUris.parseId(uri);
            return selection == null ? byId : byId + " AND (" + selection + ")";
        }
        if (MATCHER.match(uri) != MEDIA) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor c = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where the device's provider answers a MIME type for its uris.
        return null;
    }

    /** Fills what MediaStore fills itself: names from the path and the time it was added. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String data = row.getAsString(MediaStore.MediaColumns.DATA);
        if (data != null) {
            String name = new File(data).getName();
            if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
                row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            }
            if (!row.containsKey(MediaStore.MediaColumns.TITLE)) {
                int dot = name.lastIndexOf('.');
                row.put(MediaStore.MediaColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
            }
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().delete(TABLE, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    /**
     * The media scanner's "scan_file" (what MediaStore.scanFile calls): adds the file's row, or
     * refreshes the row that already has its path, and returns its audio uri as EXTRA_STREAM.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        File file = new File(arg);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        // Every scanned file is recorded as audio/x-wav and gets a duration only if it is a WAV.
        // The device's scanner reads the real type and duration of any media file.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
        values.put(MediaStore.Audio.AudioColumns.DURATION, wavDurationMs(file));
        Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri uri;
        Cursor c = query(media, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        try {
            if (c.moveToFirst()) {
                uri = ContentUris.withAppendedId(media, c.getLong(0));
                update(uri, values, null, null);
            } else {
                uri = insert(media, values);
            }
        } finally {
            c.close();
        }
        Bundle result = new Bundle();
        result.putParcelable(Intent.EXTRA_STREAM, uri);
        return result;
    }

    /** Duration of a RIFF/WAVE file from its fmt byte rate and data size; 0 when not a WAV. */
    private static long wavDurationMs(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] id = new byte[4];
            in.seek(12);
            long byteRate = 0;
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(id);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                    in.seek(in.getFilePointer() - 12 + size);
                } else if (chunk.equals("data")) {
                    return byteRate == 0 ? 0 : size * 1000 / byteRate;
                } else {
                    in.seek(in.getFilePointer() + size);
                }
            }
        } catch (IOException e) {
            return 0;
        }
        return 0;
    }
}
