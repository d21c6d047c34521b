package com.ls.iris.apps.hearingaid.ui;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;
import android.widget.TextView;

import com.ls.iris.common.FolderType;
import com.ls.iris.common.StorageDirs;
import com.ls.iris.engines.soundprocessing.tags.AudioFileUtils;
import com.ls.iris.engines.soundprocessing.tags.TagList;
import com.ls.soundamplifier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TagFilesTest {

    @Test
    public void tagFileRoundTripComesBackInTimeOrder() throws Exception {
        TagList tags = Recordings.tags(9000, "late", 1000, "early");
        File file = AudioFileUtils.tagFileFor(Recordings.app(), 42);
        assertEquals(new File(StorageDirs.getFolder(FolderType.RECORDINGS), ".tags/42.json"), file);

        AudioFileUtils.writeTags(tags, file);
        TagList back = AudioFileUtils.fromCursor(AudioFileUtils.toCursor(AudioFileUtils.readTags(file)));
        assertEquals("[1000,early],[9000,late]", back.toString());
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
