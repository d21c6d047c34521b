/*
 * Robolectric tests for moving recordings from the legacy SoundAmpLib folder into the recordings
 * folder, with MediaScannerShadow in place. The move is started through MigrationHelper's start
 * call and the service intent it queues. The tests check several outcomes: files move, and legacy
 * settings files become tag files keyed by media id. A name clash gets a numbered name, and an
 * unreadable header leaves the settings file in place. One test runs the service on its own thread
 * with a scanner that reports at once, and another reads SettingsFile directly.
 */
package com.ls.iris.apps.hearingaid.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.ls.iris.apps.hearingaid.dialogs.MigrationHelper;
import com.ls.iris.apps.hearingaid.migration.settings.SettingsFile;
import com.ls.iris.common.FolderType;
import com.ls.iris.common.StorageDirs;
import com.ls.iris.engines.soundprocessing.tags.AudioFileUtils;
import com.ls.iris.engines.soundprocessing.tags.TagList;
import com.ls.iris.host.HostStandIns;
import com.ls.iris.host.MediaScannerShadow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerShadow.class)
public class MigrationServiceTest {

    private Application app;
    private File legacy;
    private File recordings;

    @Before
    public void setUp() {
        HostStandIns.install();
        app = RuntimeEnvironment.getApplication();
        // Created here so every test can put files in it before migrating.
        legacy = new File(Environment.getExternalStorageDirectory(), "SoundAmpLib");
        legacy.mkdirs();
        recordings = StorageDirs.getFolder(FolderType.RECORDINGS);
    }

    /** One second of 16-bit mono silence at 44100 Hz: 44100 frames, 88200 bytes. */
    private static void wav(File dir, String name) throws IOException {
        // 44 header bytes plus the data. allocate zero-fills, so the samples are silence.
        ByteBuffer b = ByteBuffer.allocate(44 + 88200).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in order: RIFF size (36 plus data), a 16-byte fmt chunk, PCM format 1, one
        // channel, 44100 Hz, 88200 bytes per second, 2-byte blocks, 16 bits, then the data size.
        b.put("RIFF".getBytes()).putInt(36 + 88200).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(88200);
        Files.write(new File(dir, name).toPath(), b.array());
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes());
    }

    private void migrate() {
        // startMigration only queues the service intent. Handling it here runs the whole move on
        // the test thread.
        MigrationHelper.startMigration(app);
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(MigrationService.class, intent).create().handleIntent();
    }

    private TagList tagsOf(File recording) throws IOException {
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "duration"}, "_data=?", new String[]{recording.getAbsolutePath()}, null);
        assertTrue(c.moveToFirst());
        // Every moved recording must have a media row of 1000 ms, as wav writes one second.
        assertEquals(1000, c.getLong(1));
        File tagFile = AudioFileUtils.tagFileFor(app, c.getLong(0));
        c.close();
        // Null when no tag file was written for this recording's media id.
        return tagFile.exists() ? AudioFileUtils.readTags(tagFile) : null;
    }

    @Test
    public void legacyRecordingsMoveWithMediaEntriesAndTags() throws Exception {
        wav(legacy, "one.wav");
        wav(legacy, "two.wav");
        // Labels are sample positions: 11025 and 33075 at 44100 Hz become 250 and 750 ms.
        write(new File(legacy, ".one.wav.settings"), "[levels]\n120\n-80\n[labels]\n11025\n33075\n");
        write(new File(legacy, ".nomedia"), "");

        migrate();

        assertFalse(legacy.exists());
        // Neither .nomedia nor the settings file is carried over; the settings live on as tags.
        assertFalse(new File(recordings, ".nomedia").exists());
        assertFalse(new File(recordings, ".one.wav.settings").exists());
        TagList tags = tagsOf(new File(recordings, "one.wav"));
        assertEquals(2, tags.size());
        assertEquals(250, tags.get(0).getTime());
        assertEquals("Tag 1", tags.get(0).getLabel());
        assertEquals(750, tags.get(1).getTime());
        assertEquals("Tag 2", tags.get(1).getLabel());
        // A recording without a settings file gets no tags.
        assertEquals(null, tagsOf(new File(recordings, "two.wav")));
    }

    @Test
    public void takenNameGetsNumberAndKeepsItsLabels() throws Exception {
        recordings.mkdirs();
        wav(recordings, "one.wav");
        // One one.wav already sits in recordings, so the moved one becomes one(1).wav. Its labels
        // follow it: 22050 samples give 500 ms.
        wav(legacy, "one.wav");
        write(new File(legacy, ".one.wav.settings"), "[levels]\n5\n[labels]\n22050\n");

        migrate();

        assertFalse(legacy.exists());
        TagList tags = tagsOf(new File(recordings, "one(1).wav"));
        assertEquals(500, tags.get(0).getTime());
        assertFalse(new File(recordings, ".one.wav.settings").exists());
    }

    @Test
    public void unreadableHeaderKeepsTheLegacyLabels() throws Exception {
        // A file of only four bytes has no readable header. Its settings file is moved as it is,
        // and no tag file appears.
        Files.write(new File(legacy, "bad.wav").toPath(), "RIFF".getBytes());
        write(new File(legacy, ".bad.wav.settings"), "[levels]\n5\n[labels]\n22050\n");

        migrate();

        assertTrue(new File(recordings, ".bad.wav.settings").exists());
        assertFalse(new File(recordings, ".tags").exists());
    }

    /** Reports every scan at once, on the calling thread: all arrive before the worker waits. */
    @Implements(MediaScannerConnection.class)
    public static class PromptScanner {
        @RealObject
        private MediaScannerConnection connection;

        @Implementation
        protected void scanFile(String path, String mimeType) {
            // The connection's context and client are reached through reflection, as the shadow
            // has no other handle on them.
            Context context = ReflectionHelpers.getField(connection, "mContext");
            // The media provider scans the path at once, and the Uri it returns is reported
            // straight to the client.
            Bundle result = context.getContentResolver().call(MediaStore.AUTHORITY, "scan_file", path, null);
            ReflectionHelpers.<MediaScannerConnection.MediaScannerConnectionClient>getField(connection, "mClient")
                    .onScanCompleted(path, (Uri) result.getParcelable(Intent.EXTRA_STREAM));
        }
    }

    @Test
    @Config(shadows = PromptScanner.class)
    public void scanReportsBeforeTheWaitStillEndIt() throws Exception {
        wav(legacy, "one.wav");
        MigrationHelper.startMigration(app);
        Intent intent = shadowOf(app).getNextStartedService();
        // Built without handling the intent, so handling can run on another thread.
        MigrationService service = Robolectric.buildIntentService(MigrationService.class, intent).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        // Daemon so a hung worker can't keep the JVM alive. join waits at most 10 s, and the alive
        // check fails the test if the wait never ended.
        worker.setDaemon(true);
        worker.start();
        worker.join(10000);
        assertFalse(worker.isAlive());
        // The moved file still gets its 1000 ms media row, and no tags.
        assertNull(tagsOf(new File(recordings, "one.wav")));
    }

    @Test
    public void settingsFileReadsItsSectionsAndNeedsLevels() throws Exception {
        File settings = new File(legacy, ".a.wav.settings");
        // Labels come first, and the blank line between 5 and 7 is skipped. In levels, 40000 is
        // past the short range, so 9 is never read.
        write(settings, "[labels]\n5\n\n7\n[levels]\n-3\n40000\n9\n");
        // Built from the recording's path, it reads the .a.wav.settings file beside it.
        SettingsFile file = new SettingsFile(new File(legacy, "a.wav").getPath());
        assertEquals(Arrays.asList(5L, 7L), file.readLabels());
        // A level outside the short range ends reading.
        assertEquals(Arrays.asList((short) -3), file.readLevels());

        // Without a [levels] section the constructor throws IllegalStateException.
        write(settings, "[labels]\n5\n");
        assertThrows(IllegalStateException.class, () -> new SettingsFile(new File(legacy, "a.wav").getPath()));
    }
}
