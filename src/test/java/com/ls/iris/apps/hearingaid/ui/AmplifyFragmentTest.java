/*
 * Drives the hearing-aid main screen end to end under Robolectric: each test launches MainActivity
 * against a bound SoundProcessingServiceImpl, feeds it sound from a ToneMicrophone, and checks the
 * screen and the service together. setUp marks the disclaimer, usage, migration and tune flags as
 * done, fixes the sound quality to RATE and binds the service. Tests then launch the activity
 * through launch, launchUnplugged or amplify, and tearDown undoes both in reverse order. The audio
 * runs on its own threads, so tests move the main looper's clock with idle or poll with await
 * instead of expecting a result after one step. The amplify screen is found under the tag
 * fragment_insert_headset and the headset screen under fragment_amplify.
 */
package com.ls.iris.apps.hearingaid.ui;

import static com.ls.iris.apps.hearingaid.MainActivityTest.dialog;
import static com.ls.iris.apps.hearingaid.ui.Recordings.runServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ls.iris.apps.hearingaid.audio.SoundProcessingServiceImpl;
import com.ls.iris.apps.hearingaid.dialogs.AmplifyPrefs;
import com.ls.iris.apps.hearingaid.dialogs.ReplayTask;
import com.ls.iris.apps.hearingaid.ui.view.TextSeekBar;
import com.ls.iris.common.FolderType;
import com.ls.iris.common.StorageDirs;
import com.ls.iris.engines.soundprocessing.tags.AudioFileUtils;
import com.ls.iris.engines.soundprocessing.tags.TagList;
import com.ls.iris.host.HostStandIns;
import com.ls.iris.host.ToneMicrophone;
import com.ls.iris.view.SampleLayer;
import com.ls.soundamplifier.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The amplify screen: headset switch, amplification, background, record, tags, replay. */
@RunWith(RobolectricTestRunner.class)
public class AmplifyFragmentTest {
    /**
     * Stored as the sound quality in setUp; the WAV header check expects it as the sample rate at
     * offset 24.
     */
    private static final int RATE = 11025;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can silence the input partway through with setSilent.
     */
    private ToneMicrophone microphone;
    /**
     * Created by setUp for every test and destroyed last in tearDown, after the activity is gone.
     */
    private ServiceController<SoundProcessingServiceImpl> serviceController;
    private SoundProcessingServiceImpl service;
    /**
     * Null until a test launches the activity; tearDown only shuts the activity down when it is
     * set.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        HostStandIns.install();
        microphone = ToneMicrophone.install(1000);
        // commit writes synchronously, so these values are in place before the service and the
        // activity read them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("disclaimer_accepted", true).putBoolean("usage_shown", true)
                .putBoolean("migration_triggered", true).putBoolean("tune_noticed", true)
                .putString("sound_quality_list", String.valueOf(RATE)).commit();
        serviceController = HostStandIns.bindSoundService();
        service = serviceController.get();
    }

    @After
    public void tearDown() {
        // Stops any recording a test left running before the activity and the service go away.
        if (service.isRecording()) {
            service.stopRecording();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Lets the work posted by the activity's destroy run on the main looper before the service
        // is destroyed.
        idle(400);
        serviceController.destroy();
    }

    /**
     * Advances the main looper's fake clock by millis and runs every task due by then; it does not
     * wait for the audio threads.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper and its clock until the condition holds (the audio runs on its own threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        Recordings.waitFor(20, 400, condition);
    }

    /** Frames wait for the test's clock, or the headset screen's endless animations never idle. */
    private void launchUnplugged() {
        ShadowChoreographer.setPaused(true);
        launch();
    }

    private void launch() {
        // Launches through the package's launch intent, as the home screen would; setup() takes
        // the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        activity = controller.get();
        // Gives the start's posted work and its screen transition time to run.
        idle(400);
    }

    /** Launches with a headset in and waits until the service is bound and amplifying. */
    private AmplifyFragment amplify() throws Exception {
        // The broadcast is sticky, so a receiver that MainActivity registers at start gets the
        // plugged state at once.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        launch();
        AmplifyFragment fragment = fragment("fragment_insert_headset");
        // The fragment must hold its service and the service must already be looping audio; only
        // then are the controls live.
        await(() -> fragment.service != null && service.isLooping());
        return fragment;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(String tag) {
        // The cast is unchecked: a wrong tag surfaces as a ClassCastException at the caller, and a
        // missing one as null.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Presses the dialog's real button so its listener runs, then lets the main-thread work that
     * follows settle.
     */
    private static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle(400);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private void record(AmplifyFragment fragment) throws Exception {
        fragment.recordButton.performClick();
        // The button reads Stop and is enabled only once recording has started on the service,
        // which happens off the main thread.
        await(() -> "Stop".contentEquals(fragment.recordButton.getText()) && fragment.recordButton.isEnabled());
        runServices();
    }

    private static File recordingFile(int n) {
        // Recordings are numbered from 1 in the recordings folder, so the first one in a test is
        // Recording 1.wav.
        return new File(StorageDirs.getFolder(FolderType.RECORDINGS), "Recording " + n + ".wav");
    }

    private long mediaId(File file) {
        // Looks the file up by its _data path; -1 means the media store has no entry for it.
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{file.getAbsolutePath()}, null);
        long id = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        return id;
    }

    private static TextSeekBar slider(Fragment fragment) {
        return (TextSeekBar) fragment.getView().findViewById(R.id.fragment_amplify_seekbar_amplification);
    }

    private static void runToEnd(Animation animation) {
        Transformation t = new Transformation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The first call fixes the animation's start at now. The second is a minute later, far
        // past the end, so the animation finishes and its end handling runs without the
        // choreographer.
        animation.getTransformation(now, t);
        animation.getTransformation(now + 60000, t);
    }

    /** How many pixels of each column of the view differ from the column's top pixel. */
    private static int[] columnHeights(View view) {
        // The view must already be laid out: with a width or height of 0, createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] heights = new int[bitmap.getWidth()];
        for (int x = 0; x < heights.length; x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // A column counts every pixel that differs from its top one, so over a plain
                // background the count is the height of the wave drawn there, e.g. 12 coloured
                // pixels give 12.
                heights[x] += bitmap.getPixel(x, y) != bitmap.getPixel(x, 0) ? 1 : 0;
            }
        }
        return heights;
    }

    private Menu menu(AmplifyFragment fragment) {
        // The PopupMenu only hosts a Menu and a MenuInflater, so the fragment's own create and
        // prepare steps add and hide items as the action bar would.
        PopupMenu popup = new PopupMenu(activity, fragment.getView());
        fragment.onCreateOptionsMenu(popup.getMenu(), popup.getMenuInflater());
        fragment.onPrepareOptionsMenu(popup.getMenu());
        return popup.getMenu();
    }

    @Test
    public void headsetPlugSwitchesScreensAndTheHeadsetAnimationsAlternate() throws Exception {
        // With frames paused, the headset animations can't run on their own, so runToEnd alone
        // decides when each one ends.
        launchUnplugged();
        ConnectHeadsetFragment connect = fragment("fragment_amplify");
        assertEquals(View.VISIBLE, connect.jackImage.getVisibility());
        assertEquals(View.INVISIBLE, connect.bluetoothImage.getVisibility());
        // Ending the jack animation hides the jack and shows the bluetooth image; ending that one
        // swaps them back, so the two alternate.
        runToEnd(connect.jackAnimation);
        assertEquals(View.INVISIBLE, connect.jackImage.getVisibility());
        assertEquals(View.VISIBLE, connect.bluetoothImage.getVisibility());
        runToEnd(connect.bluetoothAnimation);
        assertEquals(View.VISIBLE, connect.jackImage.getVisibility());
        assertEquals(View.INVISIBLE, connect.bluetoothImage.getVisibility());

        idle(1000); // the start's screen transition ends
        // These broadcasts are not sticky: plug state 1 switches to the amplify screen and state 0
        // switches back.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle(400);
        assertTrue(fragment("fragment_insert_headset") instanceof AmplifyFragment);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(400);
        assertTrue(fragment("fragment_amplify") instanceof ConnectHeadsetFragment);
    }

    @Test
    public void bluetoothButtonOpensTheSettingsOrToastsWhenThereAreNone() {
        launchUnplugged();
        View button = activity.findViewById(R.id.fragment_insert_headphones_button_bluetooth);
        button.performClick();
        // Without activity checks, the intent is only recorded as started, so the button's target
        // class can be read back.
        assertEquals("com.android.settings.bluetooth.BluetoothSettings",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // From here, an intent that no activity resolves fails, so the second click takes the
        // button's fallback and shows a toast.
        shadowOf(app).checkActivities(true);
        button.performClick();
        assertEquals("Unable to open Bluetooth settings", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void controlsWaitForTheServiceWhichAmplifiesAtTheChosenQualityAndFeedsTheWaveform() throws Exception {
        // 44100 replaces RATE for this test, so the service's audio config shows that the chosen
        // quality is used.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sound_quality_list", "44100").commit();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // The activity is built step by step without visible(), and the loop runs one task at a
        // time, so the fragment is caught before its service binds.
        controller = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
        activity = controller.get();
        while (fragment("fragment_insert_headset") == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        AmplifyFragment fragment = fragment("fragment_insert_headset");
        // Until the fragment binds, it holds no service, and record, slider and replay all stay
        // disabled.
        assertNull(fragment.service);
        assertFalse(fragment.recordButton.isEnabled());
        assertFalse(slider(fragment).isEnabled());
        assertFalse(fragment.getView().findViewById(R.id.fragment_amplify_button_replay).isEnabled());

        await(() -> fragment.service != null && service.isLooping());
        assertTrue(fragment.recordButton.isEnabled());
        assertTrue(slider(fragment).isEnabled());
        assertEquals(44100, service.getAudioConfig().getSampleRate());
        // waveDrawer is private to the waveform view, so it is read by reflection.
        SampleLayer wave = ReflectionHelpers.getField(fragment.waveform, "waveDrawer");
        await(() -> wave.getDataDurationMs() > 0);

        // Amplified, then not: the newest columns of the scrolling waveform are lower than older ones.
        controller.visible();
        long amplified = wave.getDataDurationMs();
        // The controller.visible() call above attaches the window, which gives the waveform the
        // size columnHeights needs. The wave then gains 300 ms of data at the current
        // amplification, and 300 ms more after the slider drops to 0.
        await(() -> wave.getDataDurationMs() > amplified + 300);
        slider(fragment).setProgress(0);
        long unamplified = wave.getDataDurationMs();
        await(() -> wave.getDataDurationMs() > unamplified + 300);
        int[] heights = columnHeights(fragment.waveform);
        int newest = heights[heights.length - 1];
        // The rightmost column is the newest; the test passes when some older column is taller,
        // e.g. a newest height of 4 against an amplified 30.
        assertTrue(Arrays.stream(heights).anyMatch(height -> height > newest));
    }

    @Test
    public void theSliderSetsTheVolumeAndIsKeptForTheNextStart() throws Exception {
        AmplifyFragment fragment = amplify();
        // Progress maps to volume as progress / 100, so 80 gives 0.8.
        slider(fragment).setProgress(80);
        assertEquals(0.8f, service.getVolume(), 0.001f);
        // By the time pause returns, the rate has been stored in AmplifyPrefs.
        controller.pause();
        assertEquals(0.8f, AmplifyPrefs.getAmplifyRate(app), 0.001f);
        controller.stop().destroy();
        // amplify() launches a new activity, and its slider starts from the stored 0.8 as progress
        // 80.
        assertEquals(80, slider(amplify()).getProgress());
    }

    @Test
    public void leavingStopsAmplificationAndItsNotificationLeadsToTheBuyDialog() throws Exception {
        amplify();
        // Stopping the screen stops amplification and posts a notification with id 2 saying that
        // background mode is off.
        controller.pause().stop();
        idle(400);
        assertFalse(service.isLooping());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(2);
        assertEquals("Background mode disabled", shadowOf(notification).getContentTitle());

        // A stored rate that the config rejects is reset as the screen comes back.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sound_quality_list", "8000").commit();
        // On restart the rejected 8000 is replaced, and 44100 is stored.
        controller.restart();
        assertEquals("44100", PreferenceManager.getDefaultSharedPreferences(app).getString("sound_quality_list", null));
        // Delivers the notification's saved content intent, as tapping it would. Resuming then
        // shows the buy dialog, cancels the notification and starts amplification again.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        controller.resume();
        idle(400);
        assertNotNull(dialog("Buy full version"));
        assertNull(shadowOf(nm).getNotification(2));
        await(service::isLooping);
    }

    @Test
    public void recordThenSaveGivesACompleteWavWithItsMediaEntry() throws Exception {
        AmplifyFragment fragment = amplify();
        record(fragment);
        File file = recordingFile(1);
        assertTrue(file.exists());
        // The pattern matches an empty text or 0:00:00, so this waits until the record time has
        // moved past zero.
        await(() -> !text(fragment, R.id.fragment_amplify_textview_recordtime).matches("|0:00:00"));
        assertTrue(text(fragment, R.id.fragment_amplify_textview_remaining).startsWith("Remaining: "));

        // A second click pauses the recording and opens save_dialog instead of stopping it at
        // once.
        fragment.recordButton.performClick();
        idle(400);
        assertTrue(service.isPaused());
        DialogFragment save = fragment("save_dialog");
        click(save.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Recording has been saved", ShadowToast.getTextOfLatestToast());
        // The button goes back to Record only once the save has finished off the main thread.
        await(() -> "Record".contentEquals(fragment.recordButton.getText()));
        runServices();

        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "duration", "_size"}, "_data=?",
                new String[]{file.getAbsolutePath()}, null);
        assertTrue(c.moveToFirst());
        assertEquals("Recording 1.wav", c.getString(0));
        // MediaStore durations are in milliseconds, so more than a second of sound was saved.
        assertTrue(c.getLong(1) >= 1000);
        // The stored size equals the file's final length, header and data included.
        assertEquals(file.length(), c.getLong(2));
        c.close();

        byte[] header = new byte[44];
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.readFully(header);
        }
        // WAV header fields are little-endian. The canonical 44-byte header puts the RIFF size at
        // 4, the channel count at 22, the sample rate at 24, the bits per sample at 34 and the
        // data size at 40.
        ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after the first 8 bytes, and the data size everything
        // after the 44-byte header. A 22094-byte file gives 22086 and 22050, which is one second
        // of 16-bit mono at 11025.
        assertEquals(file.length() - 8, h.getInt(4));
        assertEquals(1, h.getShort(22));
        assertEquals(RATE, h.getInt(24));
        assertEquals(16, h.getShort(34));
        assertEquals(file.length() - 44, h.getInt(40));
    }

    @Test
    public void cancellingTheSaveDialogResumesAndDiscardDeletesTheRecording() throws Exception {
        AmplifyFragment fragment = amplify();
        record(fragment);
        File file = recordingFile(1);
        // The media entry already exists while recording is still going.
        assertTrue(mediaId(file) > 0);

        fragment.recordButton.performClick();
        idle(400);
        // Cancelling the dialog, without pressing a button, resumes the recording.
        this.<DialogFragment>fragment("save_dialog").getDialog().cancel();
        await(() -> !service.isPaused() && fragment.recordButton.isEnabled());

        fragment.recordButton.performClick();
        idle(400);
        // The negative button discards: the file is gone at once, and the media entry is gone
        // after the services run.
        click(this.<DialogFragment>fragment("save_dialog").getDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Recording has not been saved", ShadowToast.getTextOfLatestToast());
        assertFalse(service.isRecording());
        assertFalse(file.exists());
        runServices();
        assertEquals(-1, mediaId(file));
    }

    @Test
    public void backWhileRecordingAsksToSaveOrDiscard() throws Exception {
        AmplifyFragment fragment = amplify();
        record(fragment);
        // Back does not finish the activity while a recording runs; it asks first.
        activity.onBackPressed();
        idle(400);
        assertFalse(activity.isFinishing());
        // The negative button of Discard recording drops the recording and deletes its file.
        click(dialog("Discard recording"), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(service.isRecording());
        assertFalse(recordingFile(1).exists());
    }

    /** Recreates the screen, as a rotation does, and waits for the restored fragment to bind. */
    private AmplifyFragment recreate() throws Exception {
        // recreate() destroys and rebuilds the activity like a configuration change, so a new
        // AmplifyFragment appears under the same tag and has to bind again.
        controller.recreate();
        activity = controller.get();
        AmplifyFragment restored = fragment("fragment_insert_headset");
        await(() -> restored.service != null && restored.recordButton.isEnabled());
        return restored;
    }

    @Test
    public void backAfterRecreationWhileRecordingStillAsksToSaveOrDiscard() throws Exception {
        // The recording began before recreation, yet the restored screen must still intercept
        // back.
        record(amplify());
        recreate();
        activity.onBackPressed();
        idle(400);
        assertFalse(activity.isFinishing());
        assertNotNull(dialog("Discard recording"));
    }

    @Test
    public void recreationClosesTheDialogsThatLostTheirListenerAndTheButtonStillSaves() throws Exception {
        AmplifyFragment fragment = amplify();
        record(fragment);
        // The engine's no-space broadcast makes the screen show no_space_dialog while recording.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.ls.iris.engines.soundprocessing.ACTION_NO_DISK_SPACE_LEFT"));
        idle(400);
        AmplifyFragment restored = recreate();
        // Recreation drops both dialogs instead of restoring them without listeners. The recording
        // stays paused, and the record button can still reach save_dialog.
        assertNull(fragment("no_space_dialog"));
        restored.recordButton.performClick();
        idle(400);
        assertNotNull(fragment("save_dialog"));
        restored = recreate();
        assertNull(fragment("save_dialog"));
        assertTrue(service.isPaused());
    }

    @Test
    public void noDiskSpacePausesAndAsksToKeepTheRecording() throws Exception {
        AmplifyFragment fragment = amplify();
        record(fragment);
        // The broadcast pauses the recording and asks whether to keep it; answering yes leads on
        // to save_dialog.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.ls.iris.engines.soundprocessing.ACTION_NO_DISK_SPACE_LEFT"));
        idle(400);
        assertTrue(service.isPaused());
        DialogFragment ask = fragment("no_space_dialog");
        assertEquals("No disk space left", String.valueOf(shadowOf(ask.getDialog()).getTitle()));
        click(ask.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNotNull(fragment("save_dialog"));
    }

    @Test
    public void recordOnStartRecordsAsSoonAsTheScreenBinds() throws Exception {
        // With record_on_start set, binding alone starts Recording 1, with no click needed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("record_on_start", true).commit();
        amplify();
        await(service::isRecording);
        assertEquals(recordingFile(1), service.getCurrentRecording());
    }

    @Test
    public void tagsWhileRecordingAreSavedAndTheFourthAsksForThePurchase() throws Exception {
        AmplifyFragment fragment = amplify();
        // The add-tag item stays hidden until a recording runs.
        assertFalse(menu(fragment).findItem(R.id.action_tag_add).isVisible());
        record(fragment);
        await(() -> !text(fragment, R.id.fragment_amplify_textview_recordtime).matches("|0:00:00"));
        MenuItem add = menu(fragment).findItem(R.id.action_tag_add);
        assertTrue(add.isVisible());

        fragment.onOptionsItemSelected(add);
        idle(400);
        // The first dialog is cancelled and adds nothing, so the next three tags become Tag 1 to
        // Tag 3.
        click(dialog("New tag"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Tag has not been added", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) {
            fragment.onOptionsItemSelected(add);
            idle(400);
            click(dialog("New tag"), DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals("Tag has been added", ShadowToast.getTextOfLatestToast());
        // The tags live in a file keyed by the recording's media id.
        File tagFile = AudioFileUtils.tagFileFor(app, mediaId(recordingFile(1)));
        List<String> labels = new ArrayList<>();
        // Reading may throw while the tag file is missing or half written, which counts as not
        // yet; labels is rebuilt on every poll.
        await(() -> {
            labels.clear();
            try {
                TagList tags = AudioFileUtils.readTags(tagFile);
                for (int i = 0; i < tags.size(); i++) {
                    labels.add(tags.get(i).getLabel());
                }
            } catch (Exception e) {
                return false;
            }
            return labels.size() == 3;
        });
        assertEquals("[Tag 1, Tag 2, Tag 3]", labels.toString());
        // The first tag was added after the record time passed zero, so its time is above 0.
        assertTrue(AudioFileUtils.readTags(tagFile).get(0).getTime() > 0);

        // A fourth tag opens the purchase prompt instead of the tag dialog.
        fragment.onOptionsItemSelected(add);
        idle(400);
        assertNotNull(dialog("Full version required"));
        assertNull(dialog("New tag"));

        // The next recording's time and tags start from 0, before any of its sound is written.
        click(dialog("Full version required"), DialogInterface.BUTTON_NEGATIVE);
        fragment.recordButton.performClick();
        idle(400);
        click(this.<DialogFragment>fragment("save_dialog").getDialog(), DialogInterface.BUTTON_POSITIVE);
        await(() -> "Record".contentEquals(fragment.recordButton.getText()));
        microphone.setSilent(true);
        record(fragment);
        assertEquals("0:00:00", text(fragment, R.id.fragment_amplify_textview_recordtime));
        fragment.onOptionsItemSelected(add);
        idle(400);
        click(dialog("New tag"), DialogInterface.BUTTON_POSITIVE);
        File secondTags = AudioFileUtils.tagFileFor(app, mediaId(recordingFile(2)));
        // The second recording has its own tag file, keyed by its own media id, holding one tag at
        // time 0.
        await(() -> Recordings.stored(secondTags).size() == 1);
        assertEquals(0, Recordings.stored(secondTags).get(0).getTime());
    }

    @Test
    public void replayPlaysTheLastSecondsHeardAndAmplificationResumesAtItsEnd() throws Exception {
        AmplifyFragment fragment = amplify();
        View replay = fragment.getView().findViewById(R.id.fragment_amplify_button_replay);
        // The label follows the replay_duration preference, shown here with 1 second.
        assertEquals("Replay last 1 sec", ((TextView) replay).getText().toString());
        // Back from the settings with another replay duration
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("replay_duration", 2).commit();
        // Pausing and resuming re-reads replay_duration, which updates both the label and the
        // service.
        controller.pause().resume();
        assertEquals("Replay last 2 sec", ((TextView) replay).getText().toString());
        assertEquals(2, service.getReplayDuration());
        // Waits until the service has buffered some sound to replay.
        await(() -> service.getReplayBytes() != null && service.getReplayBytes().length > 0);

        microphone.setSilent(true);
        Thread.sleep(200);
        byte[] heard = service.getReplayBytes();
        List<byte[]> played = new ArrayList<>();
        // Every buffer written to an AudioTrack is copied into played.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.add(data.clone());
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            replay.performClick();
            idle(400);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        // Some write must equal the buffer taken just before the click, so the replay plays
        // exactly the sound heard. Meanwhile amplification stops and replay is disabled.
        assertTrue(played.stream().anyMatch(data -> Arrays.equals(heard, data)));
        assertFalse(service.isLooping());
        assertFalse(replay.isEnabled());

        ReplayTask task = fragment("dialog_replay");
        // Calls the completion callback directly: the dialog closes, amplification resumes and
        // replay is enabled again.
        task.onPlaybackCompleted(null);
        idle(400);
        assertNull(fragment("dialog_replay"));
        assertTrue(service.isLooping());
        assertTrue(replay.isEnabled());
    }
}
