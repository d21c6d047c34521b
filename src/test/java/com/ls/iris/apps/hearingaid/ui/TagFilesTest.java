package com.ls.iris.apps.hearingaid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.MatrixCursor;
import android.widget.TextView;

import com.ls.iris.common.FolderType;
import com.ls.iris.common.StorageDirs;
import com.ls.iris.engines.soundprocessing.tags.AudioFileUtils;
import com.ls.iris.engines.soundprocessing.tags.Tag;
import com.ls.iris.engines.soundprocessing.tags.TagList;
import com.ls.iris.engines.soundprocessing.tags.TagSaveTask;
import com.ls.iris.host.HostStandIns;
import com.ls.soundamplifier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TagFilesTest {

    private static Tag tag(long time, String label) {
        Tag tag = new Tag(time);
        tag.setLabel(label);
        return tag;
    }

    @Test
    public void tagFileRoundTripComesBackInTimeOrder() throws Exception {
        TagList tags = new TagList();
        tags.add(tag(9000, "late"));
        tags.add(tag(1000, "early"));
        File file = AudioFileUtils.tagFileFor(Recordings.app(), 42);
        assertEquals(new File(StorageDirs.getFolder(FolderType.RECORDINGS), ".tags/42.json"), file);

        AudioFileUtils.writeTags(tags, file);
        TagList back = AudioFileUtils.fromCursor(AudioFileUtils.toCursor(AudioFileUtils.readTags(file)));
        assertEquals("[1000,early],[9000,late]", back.toString());
    }

    @Test
    public void saveTaskWritesTheFileOfTheRecordingsMediaIdAndFailsWithoutAFile() throws Exception {
        HostStandIns.install();
        long id = Long.parseLong(Recordings.record("Kitchen", 1).getLastPathSegment());
        TagList tags = new TagList();
        tags.add(tag(500, "Door"));
        File wav = new File(StorageDirs.getFolder(FolderType.RECORDINGS), "Kitchen.wav");

        assertEquals(true, new TagSaveTask(Recordings.app(), tags, wav).execute().get(5, TimeUnit.SECONDS));
        assertEquals("[500,Door]", AudioFileUtils.readTags(AudioFileUtils.tagFileFor(Recordings.app(), id)).toString());
        assertFalse(new TagSaveTask(Recordings.app(), tags, null).execute().get(5, TimeUnit.SECONDS));
    }

    @Test
    public void durationsOfAnHourOrMoreShowHours() {
        MatrixCursor row = new MatrixCursor(new String[]{"duration"});
        row.addRow(new Object[]{3725000L});
        row.moveToFirst();
        TextView view = new TextView(Recordings.app());
        view.setId(R.id.grid_item_recording_textview_timemodified);
        new RecordingViewBinder(Recordings.app()).setViewValue(view, row, 0);
        assertEquals("1:02:05", view.getText().toString());
    }
}
