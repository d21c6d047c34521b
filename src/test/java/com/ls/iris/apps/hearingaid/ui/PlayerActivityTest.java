/*
 * Exercises the recording player. setUp stores a 3-second recording, gets the
 * MediaPlaybackService, opens PlayerActivity on it and waits until the title and waveform are
 * loaded, so every test starts with playback running. Tests press the media button, touch the
 * waveform or use the menu. They then check the service's state, the button's state and timers,
 * the foreground notifications and the tag file. The service and the player talk asynchronously,
 * so changes are awaited with Recordings.waitFor, and idleFor moves the main looper's clock for
 * changes driven by time.
 */
package com.ls.iris.apps.hearingaid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ls.iris.apps.hearingaid.audio.MediaPlaybackService;
import com.ls.iris.apps.hearingaid.ui.view.MediaButtonState;
import com.ls.iris.engines.soundprocessing.tags.AudioFileUtils;
import com.ls.iris.engines.soundprocessing.tags.TagList;
import com.ls.iris.host.HostStandIns;
import com.ls.soundamplifier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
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
        controller = Recordings.openPlayer(uri);
        player = controller.get();
        fragment = player.playerFragment;
        // Playback starts on its own; waiting for both the title and the waveform samples means no
        // load is still running when a test begins.
        Recordings.waitFor(() -> "Kitchen".equals(String.valueOf(player.getTitle())) && waveformHasData());
    }

    /** The waveform holds samples that WaveformLoadTask read from the WAV file. */
    private boolean waveformHasData() {
        Object wave = ReflectionHelpers.getField(fragment.waveformView, "waveDrawer");
        // samples and hasData are private to the drawer, so both are reached by reflection.
        return ReflectionHelpers.getField(wave, "samples") != null && (boolean) ReflectionHelpers.callInstanceMethod(wave, "hasData");
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The media button's elapsed (3) or total (4) time, in seconds. */
    private long time(int child) {
        // currentTime is a private field of the child view, read by reflection.
        return ReflectionHelpers.getField(fragment.playButton.getChildAt(child), "currentTime");
    }

    private void pressPlayButton() throws InterruptedException {
        // The state is captured first, so the wait ends on any change, whichever way the click
        // toggles.
        MediaButtonState before = fragment.playButton.getState();
        fragment.playButton.getChildAt(0).performClick();
        Recordings.waitFor(() -> fragment.playButton.getState() != before);
    }

    @Test
    public void playsPausesResumesAndCompletesThroughTheServiceThenPlaysTheNext() throws Exception {
        assertTrue(service.isPlaying());
        assertEquals(MediaButtonState.RUNNING, fragment.playButton.getState());
        // The 3-second recording shows 3 as its total; after 1.1 s on the clock, the elapsed time
        // reads 1.
        assertEquals(3, time(4));
        idleFor(1100);
        assertEquals(1, time(3));

        // With time left hidden, the paused button keeps child 4 invisible.
        fragment.playButton.setTimeLeftVisible(false);
        pressPlayButton();
        assertFalse(service.isPlaying());
        assertEquals(MediaButtonState.PAUSED, fragment.playButton.getState());
        assertEquals(View.INVISIBLE, fragment.playButton.getChildAt(4).getVisibility());
        pressPlayButton();
        assertTrue(service.isPlaying());
        assertEquals(MediaButtonState.RUNNING, fragment.playButton.getState());

        // 2.5 s more runs past the end of the 3 s recording, so the button returns to INITIAL and
        // a completion toast appears.
        idleFor(2500);
        Recordings.waitFor(() -> fragment.playButton.getState() == MediaButtonState.INITIAL);
        assertEquals(player.getString(R.string.Playback_completed), ShadowToast.getTextOfLatestToast());

        // The next recording opened plays on the same service, whose player acts as a device's does
        // on a call in the wrong state.
        shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "player"))
                .setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Opening another recording reuses the same service, which has to start playing again.
        Recordings.openPlayer(Recordings.record("Porch", 2));
        Recordings.waitFor(() -> service.isPlaying());
    }

    @Test
    public void leavingWhilePlayingOrPausedKeepsANotification() throws Exception {
        // Leaving while playing keeps the service in the foreground with a Playing notification;
        // coming back ends foreground, and leaving while paused shows the paused title.
        controller.pause().stop();
        assertEquals(player.getString(R.string.Playing_),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        controller.restart().resume();
        assertTrue(shadowOf(service).isForegroundStopped());

        pressPlayButton();
        controller.pause().stop();
        assertEquals(player.getString(R.string.Playback_is_paused),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
    }

    @Test
    public void leavingBeforeThePlaybackServiceConnects() {
        // The service can't be bound, so the player never connects; the test passes if pausing,
        // stopping and destroying throw nothing.
        shadowOf(Recordings.app()).declareComponentUnbindable(
                new ComponentName(Recordings.app(), MediaPlaybackService.class));
        Recordings.openPlayer(uri).pause().stop().destroy();
    }

    @Test
    public void draggingTheWaveformSeeks() throws Exception {
        pressPlayButton();
        // Laid out 300 wide, a touch at x 200 is two thirds of the 3 s recording, so the service
        // seeks to 2000 ms.
        fragment.waveformView.layout(0, 0, 300, 100);
        long now = SystemClock.uptimeMillis();
        fragment.waveformView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 50, 0));
        fragment.waveformView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 50, 0));
        Recordings.waitFor(() -> service.getPosition() == 2000);
    }

    @Test
    public void addTagSavesTheTagFileAndTheFourthOpensThePurchasePrompt() throws Exception {
        File tagFile = AudioFileUtils.tagFileFor(player, ContentUris.parseId(uri));
        // Each round waits for the tag button and adds a tag; the first is named Door and the
        // others keep their default label, e.g. Tag 2. It then waits until both the file and the
        // fragment's list hold count tags.
        for (int i = 1; i <= 3; i++) {
            final int count = i;
            if (i > 1) {
                pressPlayButton();
            }
            Recordings.waitFor(() -> player.findViewById(R.id.fragment_player_button_tag_add).isShown());
            // Kept so the wait can tell when the fragment has replaced its list after reading the
            // file back.
            TagList before = fragment.tags;
            player.findViewById(R.id.fragment_player_button_tag_add).performClick();
            Recordings.confirm(i == 1 ? "Door" : null);
            // the saved file is read back (PlayerFileObserver -> refresh), and no reload is left to replace the
            // list after the next tag is added; a user takes a moment before the next tag
            Recordings.waitFor(() -> Recordings.stored(tagFile).size() == count && fragment.tags != before
                    && fragment.tags.size() == count && !fragment.getLoaderManager().hasRunningLoaders());
            Thread.sleep(300);
            idleFor(5);
        }
        TagList tags = AudioFileUtils.readTags(tagFile);
        assertEquals("Door", tags.get(0).getLabel());
        assertEquals(player.getString(R.string.Tag_d, 2), tags.get(1).getLabel());

        // The fourth tag opens the Full version required prompt, found by that string as its tag,
        // and the file keeps its 3 tags.
        player.findViewById(R.id.fragment_player_button_tag_add).performClick();
        Recordings.waitFor(() -> player.getSupportFragmentManager()
                .findFragmentByTag(player.getString(R.string.Full_version_required)) != null);
        assertEquals(3, Recordings.stored(tagFile).size());
    }

    @Test
    public void menuRenamesSharesAndDeletes() {
        shadowOf(player).clickMenuItem(R.id.action_rename);
        Recordings.confirm("Porch");
        assertEquals("Porch", Recordings.title(uri));

        shadowOf(player).clickMenuItem(R.id.action_share);
        assertEquals(uri, Recordings.shared(player).getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(player).clickMenuItem(R.id.action_delete);
        Recordings.confirm(null);
        // Delete finishes the player once the recording is gone.
        assertTrue(player.isFinishing());
        assertNull(Recordings.title(uri));
        // destroyed as the system would, so the reload that the delete started can't reach the next test
        controller.pause().stop().destroy();
    }
}
