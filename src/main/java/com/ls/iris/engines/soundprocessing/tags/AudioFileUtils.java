/*
 * Moves tag lists between three forms: an Android cursor with timestamp and label columns, a JSON
 * file written and read with Gson, and a per-recording file path. Tag files sit in a hidden .tags
 * folder under the recordings folder and are named by media id. TagSaveTask calls tagFileFor and
 * then writeTags, while readTags feeds toCursor when tags are loaded.
 */
package com.ls.iris.engines.soundprocessing.tags;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ls.iris.common.FolderType;
import com.ls.iris.common.StorageDirs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

public class AudioFileUtils {

    public static Cursor toCursor(TagList tagList) {
        String[] cols = new String[] { "timestamp", "label" };

        MatrixCursor cursor = new MatrixCursor(cols);

        // A null list, such as Gson's result for an empty file, yields an empty cursor with the
        // two columns.
        if (tagList != null) {
            // Sorting mutates the caller's list in place, so rows come out in ascending time
            // order.
            tagList.sort();

            for (int i = 0; i < tagList.size(); i++) {
                Tag tag = tagList.get(i);
                cursor.addRow(new Object[] { tag.getTime(), tag.getLabel() });
            }
        }

        return cursor;
    }

    public static TagList fromCursor(Cursor cursor) {
        // Rewinds to before the first row so the loop visits every row even if the cursor was
        // already moved.
        cursor.moveToPosition(-1);

        TagList tagList = new TagList();
        final int timeCol = cursor.getColumnIndex("timestamp");
        final int labelCol = cursor.getColumnIndex("label");

        while (cursor.moveToNext()) {
            long t = cursor.getLong(timeCol);
            String label = cursor.getString(labelCol);
            Tag tag = new Tag(t);
            tag.setLabel(label);
            tagList.add(tag);
        }

        return tagList;
    }

    public final static TagList readTags(File from) throws IOException {
        FileReader reader = new FileReader(from);
        try {
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(reader, TagList.class);
        } finally {
            // Closing happens in finally, so the reader is released even when parsing throws.
            reader.close();
        }
    }

    public static final File tagFileFor(Context context, long audioId) {
        File tagRoot = new File(StorageDirs.getFolder(FolderType.RECORDINGS), ".tags");

        if (!tagRoot.exists()) {
            tagRoot.mkdirs();
        }

        // Media id 42 maps to ".tags/42.json" under the recordings folder.
        return new File(tagRoot, String.valueOf(audioId) + ".json");
    }

    public final static void writeTags(TagList tags, File to) throws IOException {
        Gson gson = new GsonBuilder().create();
        String serialized = gson.toJson(tags, TagList.class);

        if (!to.exists()) {
            to.createNewFile();
        }

        OutputStream os = null;

        try {
            os = new BufferedOutputStream(new FileOutputStream(to));
            // getBytes uses the platform default charset, and readTags's FileReader decodes with
            // the same default.
            os.write(serialized.getBytes());
        } finally {
            if (os != null) {
                try {
                    // The nested finally closes the stream even if flush throws.
                    os.flush();
                } finally {
                    os.close();
                }
            }
        }
    }
}
