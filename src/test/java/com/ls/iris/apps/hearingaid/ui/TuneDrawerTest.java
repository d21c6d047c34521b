/*
 * Drives MainActivity's tune drawer against a bound sound service: the drawer's one-time peek, the
 * balance bar, the name-sorted profile list and the choice of profile, and adding, editing and
 * deleting profiles. Profiles are written through ProfileManager before launch or while the screen
 * runs, and the list is read from the fragment's cursor, which reloads when the stored profiles
 * change. With animation frames paused, the frames helper draws the window itself as the clock
 * moves so the drawer can slide. The static waitFor here is also used by the profile editor test.
 */
package com.ls.iris.apps.hearingaid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.ls.iris.apps.hearingaid.audio.SoundProcessingServiceImpl;
import com.ls.iris.apps.hearingaid.dialogs.AppSettings;
import com.ls.iris.apps.hearingaid.profiles.ProfileManagementService;
import com.ls.iris.engines.soundprocessing.profile.BandValues;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** The tune drawer: peek, balance, profile list and choice, add, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class TuneDrawerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<SoundProcessingServiceImpl> serviceController;
    private SoundProcessingServiceImpl service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private TuneFragment tune;

    @Before
    public void setUp() {
        // Frames wait for the test's clock, or the headset screen's endless animations never let it idle.
        ShadowChoreographer.setPaused(true);
        // Marks the disclaimer, usage and migration flags as done, committing synchronously before
        // any launch reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("disclaimer_accepted", true).putBoolean("usage_shown", true)
                .putBoolean("migration_triggered", true).commit();
        serviceController = HostStandIns.bindSoundService();
        service = serviceController.get();
    }

    @After
    public void tearDown() {
        // Both tests call launch, so a controller always exists here.
        controller.pause().stop().destroy();
        serviceController.destroy();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Steps of 10 ms of clock, up to 500 tries, allow at most 5 s of clock before the test
        // fails.
        Recordings.waitFor(10, 500, condition);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws frames as the clock moves on: the host draws nothing itself, so the drawer would not slide. */
    private void frames(long millis) {
        // One 480×800 bitmap is reused for every frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // One draw per 16 ms of clock: 400 ms gives 25 frames.
        for (long t = 0; t < millis; t += 16) {
            idleFor(16);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private void launch() {
        // Starts MainActivity with the package's launcher intent, as the home screen would.
        controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        activity = controller.get();
        tune = activity.tuneFragment;
    }

    private int rows() {
        // -1 means no usable cursor, so a wait for a row count cannot pass before the first load
        // or while a cursor is closed.
        return tune.profilesCursor == null || tune.profilesCursor.isClosed() ? -1 : tune.profilesCursor.getCount();
    }

    private static UUID store(String name, int[] bands, boolean noiseReduction) throws Exception {
        ProfileManager manager = new ProfileManager(RuntimeEnvironment.getApplication());
        Profile profile = new Profile();
        profile.setName(name);
        profile.setEqConfig(new BandValues(bands));
        profile.setNoiseReductionEnabled(noiseReduction);
        // saveProfile returns the new profile's UUID; writePendingProfiles then puts it on disk,
        // so the next screen launched finds it.
        UUID id = manager.saveProfile(profile);
        manager.writePendingProfiles();
        return id;
    }

    @Test
    public void drawerPeeksOnceBalancePansAndChoiceLoadsProfile() throws Exception {
        UUID home = store("Home", new int[5], false);
        UUID street = store("Street", new int[]{300, -300, 600, 0, 900}, true);
        launch();
        // After 400 ms, the first launch has slid the drawer open for its peek; after 1500 ms
        // more, it has closed again.
        frames(400);
        assertTrue(activity.isTuneDrawerOpen());
        frames(1500);
        assertFalse(activity.isTuneDrawerOpen());
        // Dragging the drawer marks the tune drawer as noticed in the app settings, which stops
        // later peeks.
        new MainDrawerListener(activity).onDrawerStateChanged(DrawerLayout.STATE_DRAGGING);
        assertTrue(AppSettings.isTuneNoticed(app));

        // The list is sorted by name; with no stored choice the first row is checked.
        waitFor(() -> rows() == 2);
        assertEquals(home.toString(), tune.selectedProfileId);
        assertTrue(tune.profilesList.isItemChecked(0));

        SeekBar balance = tune.getView().findViewById(R.id.fragment_tune_seekbar_balance);
        balance.setProgress(75);
        assertEquals(0.5f, (float) ReflectionHelpers.getField(service, "pan"), 0.001f);

        ListAdapter adapter = tune.profilesList.getAdapter();
        RadioButton streetButton = adapter.getView(1, null, tune.profilesList)
                .findViewById(R.id.item_drawer_profile_radiobutton);
        assertEquals("Street", streetButton.getText().toString());
        streetButton.performClick();
        // Choosing a profile stores its UUID in the activity's preferences under profile.id, which
        // the next launch reads to check that row.
        assertEquals(street.toString(), activity.getPreferences(0).getString("profile.id", null));
        waitFor(() -> service.getProfile() != null && street.equals(service.getProfile().getUuid()));
        // Read each time: the restarted worker makes its equalizer after it loads the profile.
        waitFor(() -> ReflectionHelpers.<Equalizer>getField(service, "equalizer") != null
                && ReflectionHelpers.<Equalizer>getField(service, "equalizer").getBandLevel((short) 4) == 900);

        // Once dragged, the next launch does not open the drawer.
        controller.pause().stop().destroy();
        launch();
        assertFalse(activity.isTuneDrawerOpen());
        waitFor(() -> rows() == 2);
        // The stored choice, Street, checks the second row on this launch.
        assertTrue(tune.profilesList.isItemChecked(1));
    }

    @Test
    public void addEditAndDeleteProfiles() throws Exception {
        launch();
        // No profile yet: a default one is created.
        waitFor(() -> rows() == 1);
        tune.profilesCursor.moveToFirst();
        // Column 2 of the profiles cursor holds the name and column 1 the UUID.
        assertEquals("Profile 1", tune.profilesCursor.getString(2));
        UUID first = UUID.fromString(tune.profilesCursor.getString(1));

        ListAdapter adapter = tune.profilesList.getAdapter();
        // The adapter's last row is the Add entry; tapping it opens the editor without a profile
        // id extra, that is, for a new profile.
        adapter.getView(adapter.getCount() - 1, null, tune.profilesList).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), add.getComponent().getClassName());
        assertFalse(add.hasExtra("extra.profile.id"));

        // Editing passes the profile's UUID as a string extra.
        tune.editProfile(null, first);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(first.toString(), edit.getStringExtra("extra.profile.id"));

        // A second profile written elsewhere shows up; with two, Add asks to buy instead.
        UUID second = store("Second", new int[5], false);
        waitFor(() -> rows() == 2);
        tune.addProfile();
        // Running the pending transactions lets the dialog fragment be found by its tag, the
        // Full_version_required string.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(
                activity.getString(R.string.Full_version_required)));

        tune.deleteProfile(null, second, "Second");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.Delete_profile_), shadowOf(confirm).getTitle());
        // Confirming queues a delete request to ProfileManagementService; the idle lets the
        // click's work run first.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(400);
        Intent delete;
        // Start requests for other services are skipped until the profile service's request is
        // found.
        do {
            delete = shadowOf(app).getNextStartedService();
        } while (!ProfileManagementService.class.getName().equals(delete.getComponent().getClassName()));
        assertEquals(ProfileManagementService.ACTION_PROFILE_DELETE, delete.getAction());
        // Running the request removes the profile's file, and the list's cursor then drops to one
        // row.
        Robolectric.buildIntentService(ProfileManagementService.class, delete).create().handleIntent();
        assertFalse(new File(new ProfileManager(app).getProfilesDir(), second.toString()).exists());
        waitFor(() -> rows() == 1);
    }
}
