package com.ls.iris.apps.hearingaid.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.ls.iris.apps.hearingaid.audio.AudioManagementService;
import com.ls.iris.apps.hearingaid.audio.MediaPlaybackService;
import com.ls.iris.common.FolderType;
import com.ls.iris.common.StorageDirs;
import com.ls.iris.engines.soundprocessing.storage.wav.WavFile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Recordings made as the app makes them (WavFile, then AudioManagementService), and waiting helpers. */
final class Recordings {

    static final int RATE = 8000;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Writes a WAV of a 200 Hz tone in Recordings, registers and saves it; returns its MediaStore uri. */
    static Uri record(String title, int seconds) throws Exception {
        File file = new File(StorageDirs.getFolder(FolderType.RECORDINGS), title + ".wav");
        file.getParentFile().mkdirs();
        WavFile wav = WavFile.open(file, RATE, 1);
        wav.open();
        byte[] pcm = new byte[RATE * 2 * seconds];
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = (short) (12000 * Math.sin(2 * Math.PI * 200 * i / RATE));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        wav.write(pcm);
        wav.close();
        AudioManagementService.registerRecording(app(), file, file.getName(), 0L);
        runServices();
        Cursor c = app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{file.getAbsolutePath()}, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        AudioManagementService.saveRecording(app(), id, title, seconds * 1000L, file.length());
        runServices();
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), uri),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return uri;
    }

    /** Runs the AudioManagementService requests sent so far, as the device runs an IntentService. */
    static void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (AudioManagementService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(AudioManagementService.class, intent).create().handleIntent();
            }
        }
    }

    /** Creates the playback service that binds of the player screen and the tags drawer reach. */
    static MediaPlaybackService playbackService() {
        MediaPlaybackService service = Robolectric.setupService(MediaPlaybackService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MediaPlaybackService.class), service.onBind(null));
        return service;
    }

    static String title(Uri uri) {
        Cursor c = app().getContentResolver().query(uri, new String[]{"title"}, null, null, null);
        String title = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return title;
    }

    /** Runs the main looper until the condition holds (loaders and tasks finish on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }
}
