/*
 * Checks tag storage without a player screen: where the JSON tag file lives and its round trip
 * through cursors, a save for a recording unknown to the MediaStore, the tag loader's cursor
 * lifecycle, and how the recording grid formats long durations.
 */
package com.ls.iris.apps.hearingaid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.widget.TextView;

import com.ls.iris.common.FolderType;
import com.ls.iris.common.StorageDirs;
import com.ls.iris.engines.soundprocessing.tags.AudioFileUtils;
import com.ls.iris.engines.soundprocessing.tags.TagCursorLoader;
import com.ls.iris.engines.soundprocessing.tags.TagList;
import com.ls.iris.engines.soundprocessing.tags.TagSaveTask;
import com.ls.iris.host.HostStandIns;
import com.ls.soundamplifier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagFilesTest {

    @Test
    public void tagFileRoundTripComesBackInTimeOrder() throws Exception {
        // The tags are given out of time order so that the round trip shows the sorting.
        TagList tags = Recordings.tags(9000, "late", 1000, "early");
        File file = AudioFileUtils.tagFileFor(Recordings.app(), 42);
        // Tag files sit in a hidden .tags folder inside Recordings and are named by the MediaStore
        // id.
        assertEquals(new File(StorageDirs.getFolder(FolderType.RECORDINGS), ".tags/42.json"), file);

        AudioFileUtils.writeTags(tags, file);
        // Write, read, to a cursor and back: the list returns ordered by time, whatever order it
        // was written in.
        TagList back = AudioFileUtils.fromCursor(AudioFileUtils.toCursor(AudioFileUtils.readTags(file)));
        assertEquals("[1000,early],[9000,late]", back.toString());
    }

    @Test
    public void tagsOfAFileMissingFromTheMediaStoreAreNotSavedAndReportFailure() throws Exception {
        HostStandIns.install();
        File recording = new File(StorageDirs.getFolder(FolderType.RECORDINGS), "Unknown.wav");
        // No recording of this name was registered, so the task finds no MediaStore entry for it.
        TagSaveTask task = new TagSaveTask(Recordings.app(), Recordings.tags(1000, "Door"), recording);
        assertEquals(Boolean.FALSE, task.execute().get());
        // Nor is any tag file left under id -1.
        assertFalse(AudioFileUtils.tagFileFor(Recordings.app(), -1).exists());
    }

    @Test
    public void tagLoaderClosesTheCursorsItLetsGo() throws Exception {
        File file = AudioFileUtils.tagFileFor(Recordings.app(), 7);
        AudioFileUtils.writeTags(Recordings.tags(1000, "Door"), file);
        TagCursorLoader loader = new TagCursorLoader(Recordings.app(), file);
        final List<Cursor> delivered = new ArrayList<>();
        // The listener records every cursor the loader delivers.
        loader.registerListener(7, (l, data) -> delivered.add((Cursor) data));
        loader.startLoading();
        // Loading runs off the main thread; the wait ends when the one cursor for the written file
        // arrives.
        Recordings.waitFor(() -> delivered.size() == 1);

        // A cancelled load's cursor is closed, the delivered one is kept until the reset
        Cursor cancelled = AudioFileUtils.toCursor(null);
        loader.onCanceled(cancelled);
        assertTrue(cancelled.isClosed());
        assertFalse(delivered.get(0).isClosed());
        // Reset closes the cursor the loader last delivered.
        loader.reset();
        assertTrue(delivered.get(0).isClosed());
    }

    @Test
    public void durationsOfAnHourOrMoreShowHours() {
        MatrixCursor row = new MatrixCursor(new String[]{"duration"});
        // 3725000 ms is 3600000 + 120000 + 5000, that is 1 h, 2 min and 5 s, so the hour field
        // appears: 1:02:05.
        row.addRow(new Object[]{3725000L});
        row.moveToFirst();
        TextView view = new TextView(Recordings.app());
        // The text view carries the grid item's id before it is bound to column 0 of the row.
        view.setId(R.id.grid_item_recording_textview_timemodified);
        new RecordingViewBinder(Recordings.app()).setViewValue(view, row, 0);
        assertEquals("1:02:05", view.getText().toString());
    }
}
