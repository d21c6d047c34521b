/*
 * Robolectric tests that launch the main activity through its launcher intent and drive it through
 * dialogs, the menu and the screens it opens. They check stored preferences, started activities
 * and services, and lines logged under the Analytics tag. Each test begins with frames paused and
 * the sound service bound through HostStandIns. launch idles the looper so the first dialogs
 * appear, and launchAgain presets the first-run flags so the licence dialog is what shows. Started
 * intents are popped in order, so a test must take off intents it doesn't check before looking for
 * the next one.
 */
package com.ls.iris.apps.hearingaid;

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
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import com.ls.iris.apps.hearingaid.audio.SoundProcessingServiceImpl;
import com.ls.iris.apps.hearingaid.dialogs.RatePrompt;
import com.ls.iris.apps.hearingaid.migration.MigrationService;
import com.ls.iris.apps.hearingaid.ui.ConnectHeadsetFragment;
import com.ls.iris.apps.hearingaid.ui.LibraryActivity;
import com.ls.iris.apps.hearingaid.ui.MainActivity;
import com.ls.iris.apps.hearingaid.ui.OfferActivity;
import com.ls.iris.apps.hearingaid.ui.SettingsActivity;
import com.ls.soundamplifier.R;
import com.urbanairship.richpush.RichPushManager;
import com.urbanairship.richpush.e;
import com.urbanairship.widget.RichPushMessageView;

import com.ls.iris.host.HostStandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Start-up, licence check, main menu, rate prompt, offers and analytics. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.a.a") // the rate-me stand-in reads the clock the test moves
public class MainActivityTest {
    /**
     * Default preferences of the same application, where the activity's first-run flags are read
     * back by the tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void bindSoundService() {
        ShadowChoreographer.setPaused(true); // frames only as the clock moves: the headset hint animates endlessly
        HostStandIns.bindSoundService();
    }

    @After
    public void emptyInbox() {
        for (e message : RichPushManager.a().b().e().c()) {
            message.h();
        }
    }

    private MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs creation through resume and makes the window visible. The idle then lets
        // posted work, such as showing dialogs, run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    /** A second launch: the disclaimer was accepted, the guide seen, the migration triggered. */
    private MainActivity launchAgain() {
        prefs.edit().putBoolean("disclaimer_accepted", true).putBoolean("usage_shown", true)
                .putBoolean("migration_triggered", true).putBoolean("tune_noticed", true).commit();
        return launch();
    }

    /** Runs what is due and a few frames: a shown window holds other messages until its frame. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The showing dialog with this title, or null. */
    public static AlertDialog dialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // isShowing is checked because the shown list also keeps dismissed dialogs.
            // String.valueOf turns a null title into "null" instead of throwing. The first match
            // wins.
            if (d instanceof AlertDialog && d.isShowing()
                    && title.equals(String.valueOf(shadowOf(d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static void click(AlertDialog dialog, int which) {
        // The button handler runs at once, and the idle lets any dialog or activity it posts
        // appear.
        dialog.getButton(which).performClick();
        idle();
    }

    private static boolean logged(String text) {
        // Matches a substring of any message logged under the Analytics tag so far in this test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    private Intent nextActivity() {
        // Each call takes off the oldest started activity intent not yet taken, or returns null
        // when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsDisclaimerThenConnectHeadsetScreen() {
        MainActivity activity = launch();
        AlertDialog disclaimer = dialog("Disclaimer");
        assertNotNull(disclaimer);
        // The disclaimer can't be dismissed by back or by touching outside, so a choice must be
        // made.
        assertFalse(shadowOf(disclaimer).isCancelable());

        click(disclaimer, DialogInterface.BUTTON_POSITIVE);

        assertTrue(prefs.getBoolean("disclaimer_accepted", false));
        assertNotNull(dialog("How to use"));
        assertTrue(prefs.getBoolean("usage_shown", false));
        assertTrue(prefs.getBoolean("migration_triggered", false));
        Intent service;
        // Skips other started services until the migration service's intent, leaving service null
        // if it never started.
        while ((service = shadowOf(app).getNextStartedService()) != null
                && !service.getComponent().getClassName().equals(MigrationService.class.getName())) {
        }
        assertNotNull(service);
        Fragment shown = activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_fragment_container);
        assertTrue(shown instanceof ConnectHeadsetFragment);
        // The connect-headset screen is added under the tag fragment_amplify.
        assertEquals("fragment_amplify", shown.getTag());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void declinedDisclaimerFinishesAndShowsAgain() {
        MainActivity activity = launch();
        click(dialog("Disclaimer"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(prefs.getBoolean("disclaimer_accepted", false));

        // The decline left the flag unset, so the next launch asks again.
        launch();
        assertNotNull(dialog("Disclaimer"));
    }

    @Test
    public void secondLaunchChecksLicenceWhichIsRefusedAndDownloadOpensStore() {
        launchAgain();
        // With the first-run flags preset, neither first-run dialog shows and the licence check
        // reports failure.
        assertNull(dialog("Disclaimer"));
        assertNull(dialog("How to use"));
        AlertDialog licence = dialog("License error");
        assertNotNull(licence);
        assertFalse(shadowOf(licence).isCancelable());

        click(licence, DialogInterface.BUTTON_POSITIVE);

        Intent store = nextActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ls.soundamplifier", store.getDataString());
        assertNull(nextActivity()); // empty inbox: no offer
    }

    @Test
    public void licenceExitFinishes() {
        MainActivity activity = launchAgain();
        click(dialog("License error"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainMenuOpensEachScreen() {
        MainActivity activity = launchAgain();
        click(dialog("License error"), DialogInterface.BUTTON_POSITIVE);
        // Takes the licence dialog's store intent off the queue, so each later pop gives the menu
        // item's intent.
        nextActivity();

        shadowOf(activity).clickMenuItem(R.id.action_library);
        assertEquals(LibraryActivity.class.getName(), nextActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), nextActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertNotNull(dialog("How to use"));

        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Feedback wraps a mailto send intent in a chooser.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        shadowOf(activity).clickMenuItem(R.id.action_buy);
        // Lets the buy dialog show before it is looked up by title.
        idle();
        click(dialog("Buy full version"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, nextActivity().getAction());
        assertTrue(logged("UserAction BUY on MAIN"));
    }

    @Test
    public void tuneTogglesDrawerAndLibraryIsHiddenWhileItIsOpen() {
        MainActivity activity = launchAgain();
        shadowOf(activity).clickMenuItem(R.id.action_tune);
        // Gives the drawer time to open. The menu is then built and prepared to read which items
        // are visible.
        frames(activity, 500);
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(activity.<DrawerLayout>findViewById(R.id.activity_main_drawerlayout).isDrawerOpen(Gravity.END));
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_library).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_tune);
        frames(activity, 500);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_library).isVisible());
    }

    /** The host draws nothing itself, so the drawer slides only as the test draws frames. */
    private static void frames(MainActivity activity, long millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Steps of 16 ms, one frame each. 500 ms gives 32 draws (t = 0, 16, ..., 496).
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void ratePromptShowsAfter15LaunchesAnd3DaysThen30LaunchesAnd6Days() {
        // Makes the store package appear installed for the whole test.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        MainActivity activity = launchAgain(); // launch 1
        click(dialog("License error"), DialogInterface.BUTTON_POSITIVE);

        ShadowSystemClock.advanceBy(Duration.ofDays(3));
        // After 3 days, calls 2 to 14 keep the count below 15, so no prompt shows. The next call
        // is the 15th and shows it.
        for (int launch = 2; launch < 15; launch++) RatePrompt.showRatePrompt(activity);
        assertNull(dialog("Rate this app"));
        RatePrompt.showRatePrompt(activity);
        AlertDialog rate = dialog("Rate this app");
        assertEquals("You really seem to like this app. Would you rate it?",
                shadowOf(rate).getMessage().toString());
        assertEquals("Rate!", rate.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Never", rate.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(rate, DialogInterface.BUTTON_NEUTRAL); // Later
        assertTrue(logged("UserAction REMIND on RATE_ME"));

        // Choosing Later starts a new count. 30 more calls over 5 days show nothing. One more day
        // makes 6, and the 31st call shows the prompt.
        ShadowSystemClock.advanceBy(Duration.ofDays(5));
        for (int launch = 0; launch < 30; launch++) RatePrompt.showRatePrompt(activity);
        assertNull(dialog("Rate this app")); // 30 launches, only 5 days
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        RatePrompt.showRatePrompt(activity);
        click(dialog("Rate this app"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(logged("UserAction NEVER on RATE_ME"));
    }

    @Test
    public void offerInInboxOpensOfferActivityWithMessage() {
        // The message is placed before launch so the main activity finds it and starts the offer
        // screen.
        RichPushManager.a().b().e().add(new e("Spring offer", "file:///android_asset/usage.html"));
        launchAgain();
        Intent offer;
        // Pops started activities until the offer screen's intent, or null.
        while ((offer = nextActivity()) != null
                && !offer.getComponent().getClassName().equals(OfferActivity.class.getName())) {
        }
        assertNotNull(offer);

        NotificationManager notifications =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification lets the test see that opening the offer screen clears all
        // notifications.
        notifications.createNotificationChannel(new NotificationChannel("offers", "Offers",
                NotificationManager.IMPORTANCE_DEFAULT));
        notifications.notify(1, new Notification.Builder(app, "offers").build());
        // The offer screen is built from the very intent the main activity started, carrying the
        // message.
        OfferActivity activity = Robolectric.buildActivity(OfferActivity.class, offer).setup().get();

        assertEquals("Spring offer", activity.getTitle().toString());
        RichPushMessageView view = activity.findViewById(R.id.activity_offer_browser);
        assertEquals("file:///android_asset/usage.html", shadowOf(view).getLastLoadedUrl());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void offerPageGivesThePushCredentialsOnlyToTheMessageHost() {
        RichPushManager.a().b().e().add(new e("Offer", "https://push.example.com/message/1"));
        OfferActivity activity = Robolectric.buildActivity(OfferActivity.class).setup().get();
        WebView view = activity.findViewById(R.id.activity_offer_browser);
        // A one-element array lets the anonymous handler report whether proceed or cancel ran, and
        // with which user.
        final String[] answer = new String[1];
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override public void proceed(String user, String password) { answer[0] = user; }
            @Override public void cancel() { answer[0] = "cancelled"; }
        };
        // A host other than the message's own is answered with cancel.
        shadowOf(view).getWebViewClient().onReceivedHttpAuthRequest(view, handler, "other.example.org", "r");
        assertEquals("cancelled", answer[0]);
        shadowOf(view).getWebViewClient().onReceivedHttpAuthRequest(view, handler, "push.example.com", "r");
        assertEquals("stand-in-user", answer[0]);
    }

    @Test
    public void analyticsGoToTheLogWithParameters() {
        launchAgain();
        assertTrue(logged("Screen CONNECT_HEADSET started"));
        assertTrue(logged("AppEvent LICENSE_INVALID on MAIN"));
        boolean headset = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // Both parameters must appear in the same line as the headset event.
            headset |= item.msg.startsWith("AppEvent HEADSET_DISCONNECTED on MAIN")
                    && item.msg.contains("bluetooth=true") && item.msg.contains("hasmic=unknown");
        }
        assertTrue(headset);
    }
}
