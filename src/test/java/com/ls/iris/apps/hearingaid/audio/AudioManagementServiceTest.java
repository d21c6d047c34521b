/*
 * Robolectric test that drives the recordings service through its four static request methods:
 * register, save, rename and delete one file. It checks the media store row after each. Each
 * request method only starts the service, so runService must follow every call to handle the
 * started intent before the row is read.
 */
package com.ls.iris.apps.hearingaid.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ls.iris.common.FolderType;
import com.ls.iris.common.StorageDirs;
import com.ls.iris.host.HostStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioManagementServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the request the app just sent, as the device runs a started IntentService. */
    private void runService() {
        // Takes the oldest started service intent and handles it on the test thread, so the store
        // is already updated when this returns.
        Robolectric.buildIntentService(AudioManagementService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
    }

    private Cursor row(String selection, String arg) {
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "title", "duration", "_size"}, selection, new String[]{arg}, null);
        // Moved to the first match. Where no row is expected, only getCount is read.
        c.moveToFirst();
        return c;
    }

    @Test
    public void registersSavesRenamesAndDeletesARecording() throws Exception {
        HostStandIns.install();
        File file = new File(StorageDirs.getFolder(FolderType.RECORDINGS), "Recording 1.wav");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());

        // Registering adds a media row for the file's path, and its id is read back through _data.
        AudioManagementService.registerRecording(app, file, file.getName(), 0L);
        runService();
        long id = row("_data=?", file.getAbsolutePath()).getLong(0);

        AudioManagementService.saveRecording(app, id, "Kitchen", 1500L, 3044L);
        runService();
        // Title, duration and size columns must hold what saveRecording was given.
        Cursor c = row("_id=?", String.valueOf(id));
        assertEquals("Kitchen", c.getString(1));
        assertEquals(1500, c.getLong(2));
        assertEquals(3044, c.getLong(3));

        AudioManagementService.renameRecording(app, id, "Hall");
        runService();
        assertEquals("Hall", row("_id=?", String.valueOf(id)).getString(1));

        AudioManagementService.deleteRecording(app, id);
        runService();
        // Deleting removes the file on disk as well as its media row.
        assertFalse(file.exists());
        assertEquals(0, row("_id=?", String.valueOf(id)).getCount());
    }
}
