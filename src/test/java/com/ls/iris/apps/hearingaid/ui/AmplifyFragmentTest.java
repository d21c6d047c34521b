package com.ls.iris.apps.hearingaid.ui;

import static com.ls.iris.apps.hearingaid.ui.Recordings.runServices;
import static com.ls.iris.apps.hearingaid.ui.Recordings.waitFor;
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
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.ls.iris.apps.hearingaid.audio.SoundProcessingServiceImpl;
import com.ls.iris.apps.hearingaid.dialogs.AmplifyPrefs;
import com.ls.iris.apps.hearingaid.dialogs.ReplayTask;
import com.ls.iris.apps.hearingaid.ui.view.TextSeekBar;
import com.ls.iris.common.FolderType;
import com.ls.iris.common.StorageDirs;
import com.ls.iris.engines.soundprocessing.tags.AudioFileUtils;
import com.ls.iris.host.HostStandIns;
import com.ls.iris.host.ToneMicrophone;
import com.ls.iris.host.VisualizerShadow;
import com.ls.soundamplifier.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The amplify screen: headset switch, live amplification, background, record, tags, replay. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VisualizerShadow.class)
public class AmplifyFragmentTest {
    private static final int RATE = 11025;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<SoundProcessingServiceImpl> serviceController;
    private SoundProcessingServiceImpl service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ToneMicrophone microphone;

    @Before
    public void setUp() {
        HostStandIns.install();
        microphone = ToneMicrophone.install(1000);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("disclaimer_accepted", true).putBoolean("usage_shown", true)
                .putBoolean("migration_triggered", true).putBoolean("tune_noticed", true)
                .putString("sound_quality_list", String.valueOf(RATE)).commit();
        serviceController = Robolectric.buildService(SoundProcessingServiceImpl.class).create();
        service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SoundProcessingServiceImpl.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        if (service.isRecording()) {
            service.stopRecording();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        idle();
        serviceController.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        activity = controller.get();
        idle();
    }

    private void plugHeadset(int state) {
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        idle();
    }

    /** Launches with a headset in and waits until the service is bound and amplifying. */
    private AmplifyFragment amplify() throws Exception {
        launch();
        plugHeadset(1);
        AmplifyFragment fragment = fragment("fragment_insert_headset");
        waitFor(() -> fragment.service != null && service.isLooping());
        return fragment;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(String tag) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static AlertDialog dialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && title.equals(String.valueOf(shadowOf(d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private void startRecording(AmplifyFragment fragment) throws Exception {
        fragment.recordButton.performClick();
        waitFor(() -> "Stop".contentEquals(fragment.recordButton.getText()));
        runServices();
    }

    private static File recordingFile(int n) {
        return new File(StorageDirs.getFolder(FolderType.RECORDINGS), "Recording " + n + ".wav");
    }

    private long mediaId(File file) {
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{file.getAbsolutePath()}, null);
        long id = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        return id;
    }

    private static TextSeekBar slider(Fragment fragment) {
        return (TextSeekBar) fragment.getView().findViewById(R.id.fragment_amplify_seekbar_amplification);
    }

    private static void end(android.view.animation.Animation animation) {
        Transformation t = new Transformation();
        animation.getTransformation(0, t);
        animation.getTransformation(60000, t);
    }

    @Test
    public void headsetPlugSwitchesScreensAndAnimationsAlternate() throws Exception {
        launch();
        ConnectHeadsetFragment connect = (ConnectHeadsetFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_fragment_container);
        assertEquals(View.VISIBLE, connect.jackImage.getVisibility());
        assertEquals(View.INVISIBLE, connect.bluetoothImage.getVisibility());
        end(connect.jackAnimation);
        assertEquals(View.INVISIBLE, connect.jackImage.getVisibility());
        assertEquals(View.VISIBLE, connect.bluetoothImage.getVisibility());
        assertTrue(connect.bluetoothImage.getAnimation() == connect.bluetoothAnimation);
        end(connect.bluetoothAnimation);
        assertEquals(View.VISIBLE, connect.jackImage.getVisibility());

        plugHeadset(1);
        assertTrue(fragment("fragment_insert_headset") instanceof AmplifyFragment);
        plugHeadset(0);
        assertTrue(fragment("fragment_amplify") instanceof ConnectHeadsetFragment);
    }

    @Test
    public void bluetoothButtonOpensSettingsOrToastsWhenThereAreNone() {
        launch();
        View button = activity.findViewById(R.id.fragment_insert_headphones_button_bluetooth);
        button.performClick();
        assertEquals("com.android.settings.bluetooth.BluetoothSettings",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).checkActivities(true);
        button.performClick();
        assertEquals("Unable to open Bluetooth settings", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boundServiceAmplifiesWithTheChosenQualityAndSliderValueIsKept() throws Exception {
        launch();
        plugHeadset(1);
        AmplifyFragment fragment = fragment("fragment_insert_headset");
        waitFor(() -> fragment.service != null);
        assertTrue(fragment.recordButton.isEnabled());
        assertEquals(RATE, service.getAudioConfig().getSampleRate());
        waitFor(service::isLooping);

        slider(fragment).setProgress(80);
        assertEquals(0.8f, service.getVolume(), 0.001f);
        controller.pause();
        assertEquals(0.8f, AmplifyPrefs.getAmplifyRate(app), 0.001f);
        controller.resume();
        plugHeadset(0);
        plugHeadset(1);
        assertEquals(80, slider(fragment("fragment_insert_headset")).getProgress());
    }

    @Test
    public void leavingStopsAmplificationAndTheNotificationLeadsToTheBuyDialog() throws Exception {
        amplify();
        controller.pause().stop();
        idle();
        assertFalse(service.isLooping());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(2);
        assertEquals("Background mode disabled", shadowOf(notification).getContentTitle());

        PendingIntent pending = notification.contentIntent;
        controller.newIntent(shadowOf(pending).getSavedIntent());
        controller.restart().resume();
        idle();
        assertNotNull(dialog("Buy full version"));
        assertNull(shadowOf(nm).getNotification(2));
        waitFor(service::isLooping);
    }

    @Test
    public void recordThenSaveWritesACompleteWavAndUpdatesItsEntry() throws Exception {
        AmplifyFragment fragment = amplify();
        startRecording(fragment);
        assertTrue(recordingFile(1).exists());
        waitFor(() -> "0:00:01".contentEquals(fragment.getView().<android.widget.TextView>findViewById(
                R.id.fragment_amplify_textview_recordtime).getText()));
        assertTrue(fragment.getView().<android.widget.TextView>findViewById(
                R.id.fragment_amplify_textview_remaining).getText().toString().startsWith("Remaining: "));

        fragment.recordButton.performClick();
        idle();
        assertTrue(service.isPaused());
        DialogFragment save = fragment("save_dialog");
        click((AlertDialog) save.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Recording has been saved", ShadowToast.getTextOfLatestToast());
        runServices();

        File file = recordingFile(1);
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "duration", "_size"}, "_data=?",
                new String[]{file.getAbsolutePath()}, null);
        assertTrue(c.moveToFirst());
        assertEquals("Recording 1.wav", c.getString(0));
        assertTrue(c.getLong(1) >= 1000);
        assertEquals(file.length(), c.getLong(2));
        c.close();

        byte[] header = new byte[44];
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.readFully(header);
        }
        ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(file.length() - 8, h.getInt(4));
        assertEquals(1, h.getShort(22));
        assertEquals(RATE, h.getInt(24));
        assertEquals(16, h.getShort(34));
        assertEquals(file.length() - 44, h.getInt(40));
        assertEquals("Record", fragment.recordButton.getText().toString());
    }
}
