/*
 * Saves a tag list in the background. It finds the media store id for the audio file's absolute
 * path, derives the JSON tag file from that id and writes the list there. The result is true only
 * when the file was written; a null file, a failed lookup or an IOException each give false.
 */
package com.ls.iris.engines.soundprocessing.tags;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.ls.iris.common.logging.Logger;

import java.io.File;
import java.io.IOException;

public class TagSaveTask extends AsyncTask<Void, Void, Boolean> {

    private final static String TAG = Logger.getTag(TagSaveTask.class);

    private TagList tags;
    private File file;
    private Context context;

    public TagSaveTask(Context context, TagList tags, File file) {
        this.file = file;
        this.context = context;
        this.tags = tags;
    }

    private long findAudioId(File file) {
        long audioId = -1;
        // The absolute path is passed as the LIKE pattern bound to the "_data" column.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media._ID }, "_data like ?", new String[] { file.getAbsolutePath() }, null);

        try {
            // Exactly one matching row is required; zero or several rows leave audioId at -1.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                audioId = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }

        return audioId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A null file is logged and reported as failure before any query runs.
        if (file == null) {
            Logger.warn(TAG, "[BUG] Audio file reference is null.");
            return false;
        }

        long audioId = findAudioId(file);
        // A failed lookup has no tag file of its own, so the task reports failure.
        if (audioId == -1) {
            return false;
        }
        File out = AudioFileUtils.tagFileFor(context, audioId);

        try {
            AudioFileUtils.writeTags(tags, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
