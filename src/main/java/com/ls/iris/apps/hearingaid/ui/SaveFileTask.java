/*
 * Writes a tag list to the tag file of the fragment's current audio item on a background thread.
 * The result is true on success and false when writing throws an IOException.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.os.AsyncTask;

import com.ls.iris.engines.soundprocessing.tags.AudioFileUtils;
import com.ls.iris.engines.soundprocessing.tags.TagList;

import java.io.File;
import java.io.IOException;

class SaveFileTask extends AsyncTask {
    final TagsListFragment fragment;

    private TagList tags;

    public SaveFileTask(TagsListFragment fragment, TagList tags) {
        this.fragment = fragment;
        this.tags = tags;
    }

    protected Boolean saveTags(Void... params) {
        // audioId is read when the task runs, not when the task was created.
        final File tagFile = AudioFileUtils.tagFileFor(fragment.getActivity(), fragment.audioId);
        try {
            AudioFileUtils.writeTags(tags, tagFile);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return saveTags();
    }
}
