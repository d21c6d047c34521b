package com.ls.iris.apps.hearingaid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ls.iris.apps.hearingaid.audio.MediaPlaybackService;
import com.ls.iris.apps.hearingaid.ui.view.MediaButtonState;
import com.ls.iris.engines.soundprocessing.tags.AudioFileUtils;
import com.ls.iris.engines.soundprocessing.tags.TagList;
import com.ls.iris.host.HostStandIns;
import com.ls.soundamplifier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private Uri uri;
    private MediaPlaybackService service;
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity player;
    private RecordingPlayerFragment fragment;

    @Before
    public void setUp() throws Exception {
        HostStandIns.install();
        uri = Recordings.record("Kitchen", 3);
        service = Recordings.playbackService();
        controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(Recordings.app(), PlayerActivity.class).setData(uri)).setup();
        player = controller.get();
        fragment = player.playerFragment;
        Recordings.waitFor(() -> "Kitchen".equals(String.valueOf(player.getTitle())) && fragment.waveformLoaded
                && (boolean) ReflectionHelpers.callInstanceMethod(
                        ReflectionHelpers.getField(fragment.waveformView, "waveDrawer"), "hasData"));
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The media button's elapsed (3) or total (4) time, in seconds. */
    private long time(int child) {
        return ReflectionHelpers.getField(fragment.playButton.getChildAt(child), "currentTime");
    }

    private void pressPlayButton() {
        fragment.playButton.getChildAt(0).performClick();
        idleFor(10);
    }

    private static void confirm(String typed) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (typed != null) {
            ((EditText) shadowOf(dialog).getView()).setText(typed);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Recordings.runServices();
    }

    @Test
    public void playsPausesResumesAndCompletesThroughTheService() {
        assertTrue(service.isPlaying());
        assertEquals(MediaButtonState.RUNNING, fragment.playButton.getState());
        assertEquals(3, time(4));
        idleFor(1100);
        assertEquals(1, time(3));

        pressPlayButton();
        assertFalse(service.isPlaying());
        assertEquals(MediaButtonState.PAUSED, fragment.playButton.getState());
        pressPlayButton();
        assertTrue(service.isPlaying());
        assertEquals(MediaButtonState.RUNNING, fragment.playButton.getState());

        idleFor(2500);
        assertEquals(MediaButtonState.INITIAL, fragment.playButton.getState());
        assertEquals(player.getString(R.string.Playback_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWhilePlayingOrPausedKeepsANotification() {
        controller.pause().stop();
        assertEquals(player.getString(R.string.Playing_),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        controller.start().resume();
        assertTrue(shadowOf(service).isForegroundStopped());

        pressPlayButton();
        controller.pause().stop();
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals(player.getString(R.string.Playback_is_paused),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
    }

    @Test
    public void draggingTheWaveformSeeks() {
        pressPlayButton();
        fragment.waveformView.layout(0, 0, 300, 100);
        long now = SystemClock.uptimeMillis();
        fragment.waveformView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 50, 0));
        fragment.waveformView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 50, 0));
        assertEquals(2000, service.getPosition());
    }

    @Test
    public void addTagSavesTheTagFileAndTheFourthOpensThePurchasePrompt() throws Exception {
        File tagFile = AudioFileUtils.tagFileFor(player, ContentUris.parseId(uri));
        for (int i = 1; i <= 3; i++) {
            final int count = i;
            Recordings.waitFor(() -> player.findViewById(R.id.fragment_player_button_tag_add).isShown());
            player.findViewById(R.id.fragment_player_button_tag_add).performClick();
            confirm(i == 1 ? "Door" : null);
            Recordings.waitFor(() -> tagFile.exists() && count(tagFile) == count);
        }
        TagList tags = AudioFileUtils.readTags(tagFile);
        assertEquals("Door", tags.get(0).getLabel());
        assertEquals(player.getString(R.string.Tag_d, 2), tags.get(1).getLabel());

        player.findViewById(R.id.fragment_player_button_tag_add).performClick();
        idleFor(10);
        assertNotNull(player.getSupportFragmentManager().findFragmentByTag(player.getString(R.string.Full_version_required)));
        assertEquals(3, count(tagFile));
    }

    private static int count(File tagFile) {
        try {
            return AudioFileUtils.readTags(tagFile).size();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void menuRenamesSharesAndDeletes() {
        shadowOf(player).clickMenuItem(R.id.action_rename);
        confirm("Porch");
        assertEquals("Porch", Recordings.title(uri));

        shadowOf(player).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(player).clickMenuItem(R.id.action_delete);
        confirm(null);
        assertTrue(player.isFinishing());
        assertNull(Recordings.title(uri));
    }
}
