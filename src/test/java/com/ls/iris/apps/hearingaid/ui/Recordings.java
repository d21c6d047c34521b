/*
 * Shared helpers for the recording, tag and playback tests. They make real recordings by writing a
 * WAV and passing it through AudioManagementService's register and save requests, run queued
 * service intents by hand, set up the playback service and player screen, and answer dialogs.
 * Robolectric only records started services, so each step that sends a request is followed by
 * runServices. The waitFor helpers alternate advancing the main looper's clock with short real
 * sleeps, since loaders and save tasks finish on other threads and post back.
 */
package com.ls.iris.apps.hearingaid.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.ls.iris.apps.hearingaid.audio.AudioManagementService;
import com.ls.iris.apps.hearingaid.audio.MediaPlaybackService;
import com.ls.iris.common.FolderType;
import com.ls.iris.common.StorageDirs;
import com.ls.iris.engines.soundprocessing.storage.wav.WavFile;
import com.ls.iris.engines.soundprocessing.tags.AudioFileUtils;
import com.ls.iris.engines.soundprocessing.tags.Tag;
import com.ls.iris.engines.soundprocessing.tags.TagList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Recordings made as the app makes them (WavFile, then AudioManagementService), and waiting helpers. */
final class Recordings {

    /**
     * Sample rate in Hz for both the WAV header and the tone, so one second is 8000 mono samples.
     */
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
        // Two bytes per 16-bit mono sample: 3 seconds gives 8000 × 2 × 3 = 48000 bytes, or 24000
        // samples.
        byte[] pcm = new byte[RATE * 2 * seconds];
        for (int i = 0; i < pcm.length / 2; i++) {
            // An amplitude of 12000 stays inside the 16-bit range; each sample is stored low byte
            // first, as WAV data is little-endian.
            short s = (short) (12000 * Math.sin(2 * Math.PI * 200 * i / RATE));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        wav.write(pcm);
        wav.close();
        // Registering only queues a request; running it creates the MediaStore row that the query
        // below finds by the file's path.
        AudioManagementService.registerRecording(app(), file, file.getName(), 0L);
        runServices();
        Cursor c = app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{file.getAbsolutePath()}, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        // The duration is passed in milliseconds and the size in bytes, taken from the finished
        // file.
        AudioManagementService.saveRecording(app(), id, title, seconds * 1000L, file.length());
        runServices();
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        // Gives the shadow media player this uri's duration in milliseconds and no preparation
        // delay, so a player opened on it can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), uri),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return uri;
    }

    /** Runs the AudioManagementService requests sent so far, as the device runs an IntentService. */
    static void runServices() {
        Intent intent;
        // Drains every queued start request; requests for any other service are taken off the
        // queue and dropped.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (AudioManagementService.class.getName().equals(intent.getComponent().getClassName())) {
                // Each request runs synchronously on a new service instance, one intent per call.
                Robolectric.buildIntentService(AudioManagementService.class, intent).create().handleIntent();
            }
        }
    }

    /**
     * Creates the playback service that the player screen's and the tags drawer's binds reach. Frames
     * wait for the test's clock: otherwise each waveform animation frame moves the clock on and playback
     * runs to its end while the screen starts.
     */
    static MediaPlaybackService playbackService() {
        ShadowChoreographer.setPaused(true);
        MediaPlaybackService service = Robolectric.setupService(MediaPlaybackService.class);
        // Later bindService calls for MediaPlaybackService connect to this instance's binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MediaPlaybackService.class), service.onBind(null));
        return service;
    }

    /** Starts the player for the recording, as the library's tap does. */
    static ActivityController<PlayerActivity> openPlayer(Uri uri) {
        return Robolectric.buildActivity(PlayerActivity.class, new Intent(app(), PlayerActivity.class).setData(uri)).setup();
    }

    /** Types the text, if any, into the latest dialog, presses its positive button and runs the requests it sent. */
    static void confirm(String typed) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (typed != null) {
            ((EditText) shadowOf(dialog).getView()).setText(typed);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The short idle lets the click's posted work run before the requests it sent are handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        runServices();
    }

    /** The intent that the share chooser, the last activity started, offers. */
    static Intent shared(Activity activity) {
        // Takes the chooser off the activity's started intents, consuming it, and returns the
        // intent wrapped inside.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** A tag list from time and label pairs. */
    static TagList tags(Object... timesAndLabels) {
        TagList list = new TagList();
        // Arguments alternate an Integer time and a String label; other types fail the casts, and
        // an odd count runs past the end of the array.
        for (int i = 0; i < timesAndLabels.length; i += 2) {
            Tag tag = new Tag((Integer) timesAndLabels[i]);
            tag.setLabel((String) timesAndLabels[i + 1]);
            list.add(tag);
        }
        return list;
    }

    /** The tags in the file; none while it is missing or being written. */
    static TagList stored(File tagFile) {
        TagList tags = null;
        try {
            // Any read failure, such as a missing or half-written file, counts as no tags, so a
            // caller polling with waitFor simply tries again.
            tags = AudioFileUtils.readTags(tagFile);
        } catch (Exception e) {
            // not there yet
        }
        return tags != null ? tags : new TagList();
    }

    static String title(Uri uri) {
        Cursor c = app().getContentResolver().query(uri, new String[]{"title"}, null, null, null);
        // Null when the uri has no row.
        String title = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return title;
    }

    /**
     * Runs the main looper, a millisecond of its clock at a time, until the condition holds (loaders
     * and tasks finish on other threads).
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 tries of 1 ms give the looper's clock up to half a second, with up to about 5 s of
        // real sleep in total.
        waitFor(1, 500, condition);
    }

    /** Runs the main looper, stepMillis of its clock per try, until the condition holds. */
    static void waitFor(long stepMillis, int tries, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            // The condition is checked only after the clock moves, so even a condition that
            // already holds costs one step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            if (condition.getAsBoolean()) {
                return;
            }
            // A real sleep, unlike the looper idle, gives other threads time to finish and post
            // their results.
            Thread.sleep(10);
        }
        fail("condition not reached");
    }
}
