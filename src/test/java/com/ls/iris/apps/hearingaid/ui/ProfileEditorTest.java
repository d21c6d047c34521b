/*
 * Drives the profile editor screen against a bound sound processing service. It checks that each
 * edit reaches both the fragment's profile and the service's active profile at once, and that
 * leaving the screen writes the profile to its UUID-named file. Each test starts the editor from a
 * plain host activity through ProfileActivity's static starters, then polls with the shared
 * waitFor, which advances the main looper's clock in 10 ms steps and sleeps between tries so
 * background work can finish. Private service fields are read by reflection to see when the
 * restarted worker has made its effect and equalizer.
 */
package com.ls.iris.apps.hearingaid.ui;

import static com.ls.iris.apps.hearingaid.ui.TuneDrawerTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.ls.iris.apps.hearingaid.audio.SoundProcessingServiceImpl;
import com.ls.iris.engines.soundprocessing.profile.Profile;
import com.ls.iris.engines.soundprocessing.profile.ProfileManager;
import com.ls.soundamplifier.R;

import com.ls.iris.host.HostStandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The profile editor: name, reductions, bands, master, reset, live service updates and saving. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<SoundProcessingServiceImpl> serviceController;
    private SoundProcessingServiceImpl service;

    @Before
    public void setUp() {
        // A new service is bound before each test and destroyed after it, so each test works
        // against its own service instance.
        serviceController = HostStandIns.bindSoundService();
        service = serviceController.get();
    }

    @After
    public void tearDown() {
        serviceController.destroy();
    }

    /**
     * Advances the main looper's clock by the given time and runs the messages that come due,
     * without polling any condition.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the editor the way the drawer does, through ProfileActivity's own starters. */
    private ActivityController<ProfileActivity> editor(UUID id) {
        // The host activity only starts the editor; its recorded start intent goes to
        // buildActivity, so the editor gets exactly the extras the starter put in, and setup takes
        // it through create, start and resume.
        Activity drawerHost = Robolectric.setupActivity(Activity.class);
        // A null id asks for a new profile, which the test below expects to open in ADD mode.
        if (id == null) {
            ProfileActivity.startNew(drawerHost);
        } else {
            ProfileActivity.startEdit(drawerHost, id);
        }
        return Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(drawerHost).getNextStartedActivity()).setup();
    }

    /**
     * Gathers every SeekBar under the view depth first, in child order, so the list follows the
     * layout; views that are neither bars nor groups are skipped.
     */
    private static void collect(View view, List<SeekBar> bars) {
        if (view instanceof SeekBar) {
            bars.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), bars);
            }
        }
    }

    /**
     * Returns the first view of the type found depth first, checking the view itself before its
     * children, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void drag(SeekBar bar, float fraction) {
        // x is the fraction of the track between the paddings: for 0.6 on a bar 200 wide with 10
        // of padding on each side, x = 10 + 0.6 × 180 = 118.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, reach the bar as one tap there, so the
        // change goes through its touch handling rather than through setProgress.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void newProfileIsEditedLiveAndSavedOnLeaving() throws Exception {
        ActivityController<ProfileActivity> controller = editor(null);
        ProfileFragment fragment = (ProfileFragment) controller.get().getFragment();
        // Both the profile and the service link are filled in asynchronously after setup, so the
        // test waits before reading either.
        waitFor(() -> fragment.getProfile() != null && fragment.soundService != null);
        assertEquals(ProfileEditMode.ADD, fragment.getMode());
        UUID id = fragment.getProfile().getUuid();
        // A new profile is written at once to a file named by its UUID in the profiles folder, and
        // the same file is read back after pausing.
        File file = new File(new ProfileManager(app).getProfilesDir(), id.toString());
        waitFor(file::exists);
        // The first new profile gets the default name.
        assertEquals("Profile 1", fragment.titleText.getText().toString());

        // The edited profile is made the sound service's active one.
        fragment.applyProfile();
        waitFor(() -> service.getProfile() != null && id.equals(service.getProfile().getUuid()));
        // The restarted worker loads the profile before it makes its effect; the loop's first
        // pass clears profileLoaded after the effect is made and the profile applied.
        waitFor(() -> !(boolean) ReflectionHelpers.getField(service, "profileLoaded")
                && !(boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(service, "effect"), "smoothing"));
        // Taken only after the wait, so it is the effect made by the restarted worker; the
        // reduction toggles below are expected to set its smoothing flag.
        Object gain = ReflectionHelpers.getField(service, "effect");

        controller.get().findViewById(R.id.fragment_profile_profilename_root).performClick();
        // Lets the dialog fragment's transaction run, so its dialog exists before it is looked up
        // by tag.
        idleFor(100);
        DialogFragment rename = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("rename");
        AlertDialog dialog = (AlertDialog) rename.getDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Kitchen");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the title time to take the new name before it is checked.
        idleFor(400);
        assertEquals("Kitchen", fragment.titleText.getText().toString());

        fragment.reduceNoiseBox.performClick();
        fragment.reduceEchoBox.performClick();
        // Each toggle reaches the service's active profile straight away, without a save.
        assertTrue(service.getProfile().isNoiseReductionEnabled());
        assertTrue(service.getProfile().isEchoReductionEnabled());
        waitFor(() -> (boolean) ReflectionHelpers.getField(gain, "smoothing"));

        // Scale, master, then the five bands (30 Hz .. 7 kHz).
        List<SeekBar> bars = new ArrayList<>();
        collect(fragment.equalizer, bars);
        assertEquals(6, bars.size());
        // The assertions tie bar 2 to the second band, bar 5 to the fifth and bar 0 to a shift of
        // all bands; the expected levels, 600 at progress 70 and 900 at progress 80, both equal
        // (progress − 50) × 30.
        bars.get(2).setProgress(70);
        assertArrayEquals(new int[]{0, 600, 0, 0, 0}, fragment.getProfile().getEqConfig().getBands());
        assertArrayEquals(new int[]{0, 600, 0, 0, 0}, service.getProfile().getEqConfig().getBands());
        Equalizer equalizer = ReflectionHelpers.getField(service, "equalizer");
        // The device equalizer is set after the profile changes, so its band level is polled
        // rather than asserted.
        waitFor(() -> equalizer.getBandLevel((short) 1) == 600);

        // The master bar moves every band by the same amount.
        drag(bars.get(0), 0.6f);
        int[] moved = service.getProfile().getEqConfig().getBands();
        assertTrue(moved[0] > 0);
        // Every band moves by the same positive amount, so the second band keeps its 600 lead over
        // the others.
        assertArrayEquals(new int[]{moved[0], moved[0] + 600, moved[0], moved[0], moved[0]}, moved);

        controller.get().findViewById(R.id.fragment_profile_imagebutton_eqoverflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's item is passed straight to the fragment's handler instead of being clicked.
        fragment.onMenuItemClick(popup.getMenu().findItem(R.id.action_eq_reset));
        // Reset sets all five bands to zero, clearing the master shift as well.
        assertArrayEquals(new int[5], service.getProfile().getEqConfig().getBands());
        // After the reset, progress 80 on the last band bar gives 900 on band 4 only, as the saved
        // file shows.
        bars.get(5).setProgress(80);

        // Pausing the editor writes the profile. The file is polled until it carries the new name,
        // since a read during the write throws and an earlier copy still has the old name.
        controller.pause();
        Gson gson = new Gson();
        waitFor(() -> {
            try (FileReader reader = new FileReader(file)) {
                return "Kitchen".equals(gson.fromJson(reader, Profile.class).getName());
            } catch (Exception e) {
                return false;
            }
        });
        Profile saved;
        // Read once more outside the poll, so the assertions see one complete copy.
        try (FileReader reader = new FileReader(file)) {
            saved = gson.fromJson(reader, Profile.class);
        }
        assertTrue(saved.isNoiseReductionEnabled());
        assertTrue(saved.isEchoReductionEnabled());
        assertArrayEquals(new int[]{0, 0, 0, 0, 900}, saved.getEqConfig().getBands());
        controller.stop().destroy();
    }

    @Test
    public void unknownProfileShowsToastAndCloses() throws Exception {
        // A random UUID matches no stored profile.
        ActivityController<ProfileActivity> controller = editor(UUID.randomUUID());
        waitFor(() -> controller.get().isFinishing());
        assertEquals("Unknown profile ID", ShadowToast.getTextOfLatestToast());
        // The activity has already finished itself, but the controller still steps it through the
        // remaining lifecycle calls.
        controller.pause().stop().destroy();
    }
}
