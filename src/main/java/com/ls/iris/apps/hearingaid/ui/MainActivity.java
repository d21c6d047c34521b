/*
 * Runs the main screen, which switches one fragment container between a connect-headset prompt and
 * the amplify/record fragment. The choice follows two flags: a wired one set by a broadcast
 * receiver and a Bluetooth one set by an A2DP receiver and by an A2DP profile proxy. Both
 * receivers are registered in onStart, and the proxy is requested there too; onStop unregisters
 * the receivers and closes the proxy. The two flags survive recreation through the saved instance
 * state. A first-run disclaimer gates startup and keeps the record fragment from being shown. The
 * license check and the offer check run only when the disclaimer was already accepted at creation.
 * A tune drawer on the end edge and the options menu handle the other user actions.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ls.iris.apps.hearingaid.dialogs.AppEvent;
import com.ls.iris.apps.hearingaid.dialogs.AppSettings;
import com.ls.iris.apps.hearingaid.dialogs.Analytics;
import com.ls.iris.apps.hearingaid.dialogs.DisclaimerListener;
import com.ls.iris.apps.hearingaid.dialogs.LicenseVerifier;
import com.ls.iris.apps.hearingaid.dialogs.LicenseListener;
import com.ls.iris.apps.hearingaid.dialogs.MigrationHelper;
import com.ls.iris.apps.hearingaid.dialogs.PurchaseDialogs;
import com.ls.iris.apps.hearingaid.dialogs.PurchaseListener;
import com.ls.iris.apps.hearingaid.dialogs.RatePrompt;
import com.ls.iris.apps.hearingaid.dialogs.Screen;
import com.ls.iris.apps.hearingaid.dialogs.ScreenProvider;
import com.ls.iris.apps.hearingaid.dialogs.UserAction;
import com.ls.iris.common.logging.Browser;
import com.ls.iris.common.logging.Dialogs;
import com.ls.iris.common.logging.Logger;
import com.ls.iris.engines.soundprocessing.receivers.BluetoothA2dpConnStateReceiver;
import com.ls.soundamplifier.R;
import com.urbanairship.richpush.RichPushManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements FragmentCallback, ScreenProvider {

    final static String LOG_TAG = Logger.getTag(MainActivity.class);

    /**
     * A new instance is made on every onCreate. showConnectHeadsetFragment puts it into the
     * container under the tag "fragment_amplify".
     */
    private Fragment connectHeadsetFragment;
    /**
     * Either the instance the fragment manager restored under "fragment_insert_headset" or a new
     * one. onBackPressed, onPrepareOptionsMenu and onNewIntent use it without a null check, so
     * initFragments must run before them.
     */
    AmplifyFragment recordFragment;
    TuneFragment tuneFragment;
    /**
     * Assigned in initLicenseChecker, which onCreate calls before checkLicense can use it.
     */
    LicenseVerifier licenseChecker;

    private DrawerLayout drawerLayout;
    private BluetoothA2dpConnStateReceiver a2dpReceiver;
    private HeadsetPlugReceiver wiredHeadsetReceiver;
    /**
     * Either flag being true selects the record fragment. Both are written to the saved state and
     * read back in onCreate.
     */
    private boolean wiredHeadsetConnected;
    private boolean wirelessHeadsetConnected;
    /**
     * Non-null from a successful initBluetoothA2dp until closeBluetoothProxy. A null value tells a
     * late proxy callback that the activity has already stopped.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set only when the proxy callback arrives, so it can still be null when closeBluetoothProxy
     * passes it on.
     */
    BluetoothProfile a2dpProfile;
    boolean hasSeenWelcome;
    /**
     * Read from AppSettings in onCreate and set to true in onAccepted. showRecordFragment refuses
     * to run while it is false.
     */
    boolean disclaimerAccepted;
    /**
     * Not saved in onSaveInstanceState, so a recreated activity can show the microphone warning
     * again.
     */
    private boolean micWarningShown;

    @Override
    public Screen getScreen() {
        return Screen.MAIN;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, so drawerLayout and tuneFragment are already set when the drawer is
        // opened here.
        super.onPostCreate(savedInstanceState);

        // The flag is only read in this code, so the drawer opens and closes on every create until
        // AppSettings reports the tune notice as seen.
        hasSeenWelcome = AppSettings.isTuneNoticed(this);
        if (!hasSeenWelcome) {
            // Open the tune drawer once, then close it after a delay.
            openTuneDrawer();
            closeTuneDrawerDelayed(1000);
        }

        initRatingPrompt();
    }

    private void initRatingPrompt() {
        RatePrompt.showRatePrompt(this);
    }

    private void initLicenseChecker() {
        // The callbacks refer to licenseChecker itself. They can do so because checkLicense is
        // called only after this assignment has finished.
        licenseChecker = new LicenseVerifier(this) {
            @Override
            protected void onLicenseValid() {

            }

            @Override
            protected void onLicenseInvalid() {
                // An invalid license is logged first. The error dialog then offers two choices:
                // exit, which finishes the activity, or download, which opens the store listing
                // and logs the action after the call.
                Analytics.logEvent(MainActivity.this, AppEvent.LICENSE_INVALID);

                licenseChecker.showLicenseError(new LicenseListener() {
                    @Override
                    public void onExit() {
                        Analytics.logAction(MainActivity.this, UserAction.EXIT);
                        finish();
                    }

                    @Override
                    public void onDownload() {
                        Browser.openUrl(MainActivity.this, "market://details?id=com.ls.soundamplifier");
                        Analytics.logAction(MainActivity.this, UserAction.OPEN_FULL_VERSION_IN_PLAYSTORE);
                    }
                });
            }
        };
    }

    /**
     * Either flag true shows recordFragment under tag "fragment_insert_headset"; both false shows
     * connectHeadsetFragment. Each show method does nothing if its tag is already present, so
     * repeated receiver callbacks cause no extra transactions.
     */
    final void updateHeadsetFragment() {
        if (wiredHeadsetConnected || wirelessHeadsetConnected) {
            showRecordFragment();
        }
        else if (!wiredHeadsetConnected && !wirelessHeadsetConnected) {
            showConnectHeadsetFragment();
        }
    }

    private void openTuneDrawer() {
        drawerLayout.openDrawer(Gravity.END);

        // The drawer opens regardless, but the title is taken from the tune fragment only when
        // that fragment is attached.
        if (tuneFragment.isAdded()) {
            setTitle(tuneFragment.getTitle());
        }
    }

    final void closeTuneDrawer() {
        drawerLayout.closeDrawer(Gravity.END);
    }

    private void closeTuneDrawerDelayed(long delay) {
        // The Runnable runs on the UI thread once the delay has passed. onPostCreate uses a delay
        // of 1000 ms.
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeTuneDrawer();
            }
        }, delay);
    }

    protected boolean isTuneDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.END);
    }

    /**
     * Logs HEADSET_CONNECTED or HEADSET_DISCONNECTED with the parameter bluetooth=false and the
     * mic state. It then stores the wired flag and refreshes the container. For example, plugging
     * in a headset with a microphone logs {bluetooth:false, hasmic:true}, shows the record
     * fragment and raises the warning once.
     */
    protected void onWiredHeadsetChanged(boolean isConnected, boolean hasMic) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bluetooth", "false");
        params.put("hasmic", String.valueOf(hasMic));

        if (isConnected) {
            Analytics.logEvent(this, AppEvent.HEADSET_CONNECTED, params);
        }
        else {
            Analytics.logEvent(this, AppEvent.HEADSET_DISCONNECTED, params);
        }

        wiredHeadsetConnected = isConnected;
        updateHeadsetFragment();

        // The warning appears only while the headset is connected with a microphone. Unplugging
        // does not reset micWarningShown.
        if (wiredHeadsetConnected && hasMic) {
            if (!micWarningShown) {
                Dialogs.showAlertFragmentById(this, // context
                        R.string.Headset_microphone_detected, // title
                        R.string.It_is_discouraged_to_use_this_application_with_headset_microphone_, // body
                        android.R.string.ok);
                micWarningShown = true;
            }
        }
    }

    protected void initDrawer() {
        drawerLayout = (DrawerLayout)findViewById(R.id.activity_main_drawerlayout);
        // Drawer open and close events are handled by MainDrawerListener, which is given this
        // activity.
        drawerLayout.setDrawerListener(new MainDrawerListener(this));
    }

    @Override
    public void onDismiss() {
        // Dismissal sets the title to the Recording string whatever the current fragment is.
        setTitle(getString(R.string.Recording_));
    }

    @Override
    public void onBackPressed() {
        // While recording, back press does not leave the screen and asks instead. The positive
        // button stops the recording, which is the Save choice, and the negative button discards
        // it. The activity stays open after either choice; only another button value falls through
        // to the default back handling.
        if (recordFragment.isRecording()) {
            Dialogs.showAlertFragmentByIdWithListener(
                    this, // context
                    R.string.Discard_recording, // title
                    R.string.Do_you_want_to_save_recording_, // body
                    R.string.Save, // confirm
                    R.string.Discard, // cancel
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    recordFragment.stopRecording();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    recordFragment.discardRecording();
                                    break;

                                default:
                                    MainActivity.super.onBackPressed();
                                    break;
                            }
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfirm() {
        // The title comes from the record fragment only when it is attached; otherwise the app
        // name is used.
        if (recordFragment.isAdded()) {
            setTitle(recordFragment.getTitleText());
        }
        else {
            setTitle(R.string.app_name);
        }
    }

    /**
     * Both fragments are created on every onCreate, but the first add happens only on a fresh
     * start; after recreation the fragment manager restores the container itself, and a restored
     * recordFragment is kept. tuneFragment comes from the layout and is used without a null check
     * by the drawer methods.
     */
    protected void initFragments(Bundle savedInstanceState) {
        connectHeadsetFragment = new ConnectHeadsetFragment();
        // The same tag is used in showRecordFragment, so after recreation the restored record
        // fragment is reused and not replaced by a new one.
        recordFragment = (AmplifyFragment) getSupportFragmentManager().findFragmentByTag("fragment_insert_headset");
        if (recordFragment == null) {
            recordFragment = new AmplifyFragment();
        }

        // The initial add needs both a layout that has the container and a fresh start.
        if (findViewById(R.id.activity_main_fragment_container) != null) {
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_main_fragment_container, connectHeadsetFragment)
                    .commit();
            }
        }

        tuneFragment = (TuneFragment) getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment_drawer_tune);
    }

    protected void initReceivers() {
        // The A2DP receiver reports through a MainActivityListener bound to this activity, while
        // the wired receiver is given the activity directly.
        a2dpReceiver = new BluetoothA2dpConnStateReceiver(new MainActivityListener(this));
        wiredHeadsetReceiver = new HeadsetPlugReceiver(this);
    }

    protected void checkLicense() {
        licenseChecker.checkLicense();
    }

    protected void showUsageOnce() {
        // The usage flag is set after the guide is shown, so the guide appears on one launch only,
        // even across process restarts.
        if (!AppSettings.isUsageShown(this)) {
            AppSettings.showUsage(this);
            AppSettings.setUsageShown(this, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Drawer and fragments are set up before anything that can call openTuneDrawer or
        // updateHeadsetFragment.
        initDrawer();
        initFragments(savedInstanceState);

        if (savedInstanceState != null) {
            // The flags are restored before the receivers can report anything, since receivers are
            // registered in onStart.
            wiredHeadsetConnected = savedInstanceState.getBoolean(KEY_HEADSET_WIRED_CONNECTED);
            wirelessHeadsetConnected = savedInstanceState.getBoolean(KEY_HEADSET_WIRELESS_CONNECTED);
        }

        initReceivers();
        initLicenseChecker();

        disclaimerAccepted = AppSettings.isDisclaimerAccepted(this);
        // Until the disclaimer is accepted, only the dialog runs. onAccepted does not call
        // checkLicense or checkUserOffers, so both wait for a later creation.
        if (!disclaimerAccepted) {
            AppSettings.showDisclaimerDialog(this, new DisclaimerListener() {
                @Override
                public void onDeclined() {
                    // Declining finishes the activity and logs the choice; nothing is stored, so
                    // the dialog returns on the next launch.
                    finish();
                    Analytics.logAction(MainActivity.this, UserAction.DISCLAIMER_REJECTED);
                }

                @Override
                public void onAccepted() {
                    AppSettings.setDisclaimerAccepted(MainActivity.this);
                    Analytics.logAction(MainActivity.this, UserAction.DISCLAIMER_ACCEPTED);
                    disclaimerAccepted = true;

                    showUsageOnce();
                    runMigration();
                    // Headset events that arrived while the dialog was open could not show the
                    // record fragment, so the container is refreshed here.
                    updateHeadsetFragment();
                }
            });
        }
        else {
            showUsageOnce();
            runMigration();
            checkLicense();
            checkUserOffers();
        }
    }

    protected void runMigration() {
        // The migration starts at most once per install, because the triggered flag is set right
        // after startMigration.
        if (!MigrationHelper.isMigrationTriggered(this)) {
            // trigger migration and set flag of migration
            MigrationHelper.startMigration(this);
            MigrationHelper.setMigrationTriggered(this);
        }
        else {
            Logger.info(LOG_TAG, "Migration already had been triggered. Skipped.");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The library item is hidden while a recording runs or the tune drawer is open. The buy
        // item is always visible.
        boolean result = super.onPrepareOptionsMenu(menu);

        if (recordFragment.isRecording() || isTuneDrawerOpen()) {
            menu.findItem(R.id.action_library).setVisible(false);
        }
        else {
            menu.findItem(R.id.action_library).setVisible(true);
        }

        menu.findItem(R.id.action_buy).setVisible(true);

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; unknown ids fall through to the superclass result.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_tune: {
                toggleTune();
                break;
            }

            case R.id.action_library: {
                openLibrary();
                break;
            }

            case R.id.action_settings: {
                openSettings();
                break;
            }

            case R.id.action_help: {
                openUsageGuide();
                break;
            }

            case R.id.action_feedback: {
                sendFeedback();
                break;
            }

            case R.id.action_buy: {
                buyFullVersion();
                break;
            }

            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }

        }

        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent reaches the record fragment only while it is attached; otherwise it is
        // ignored.
        if (recordFragment.isAdded()) {
            recordFragment.showFullVersionIfNeeded(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Bundle keys for the two headset flags written in onSaveInstanceState and read in onCreate.
     */
    private static final String KEY_HEADSET_WIRED_CONNECTED = "headset_wired_connected";
    private static final String KEY_HEADSET_WIRELESS_CONNECTED = "headset_wireless_connected";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_HEADSET_WIRED_CONNECTED, wiredHeadsetConnected);
        outState.putBoolean(KEY_HEADSET_WIRELESS_CONNECTED, wirelessHeadsetConnected);
    }

    protected void registerReceivers() {
        // Registered here and unregistered in onStop. unregisterReceiver throws for a receiver
        // that is not registered, so the two calls must stay paired.
        registerReceiver(this.wiredHeadsetReceiver, wiredHeadsetReceiver.createHeadsetFilter());
        registerReceiver(this.a2dpReceiver, a2dpReceiver.createFilter());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The receivers are registered before the proxy request, so both sources can update the
        // flags during the same start.
        registerReceivers();
        initBluetoothA2dp();
    }

    protected void unregisterReceivers() {
        unregisterReceiver(this.wiredHeadsetReceiver);
        unregisterReceiver(this.a2dpReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The proxy is closed after the receivers are unregistered, which ends all headset updates
        // until the next onStart.
        unregisterReceivers();
        closeBluetoothProxy();
    }

    /**
     * closeProfileProxy is called only while an adapter is held, so a stop after the
     * disabled-Bluetooth branch does nothing.
     */
    protected void closeBluetoothProxy() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
            // A proxy that answers after this is closed as it arrives.
            bluetoothAdapter = null;
        }
    }

    /**
     * getProfileProxy answers asynchronously through the listener. If the request returns false,
     * only an error is logged and the wireless flag keeps its old value.
     */
    protected void initBluetoothA2dp() {
        boolean result;

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // the default adapter is null on devices without Bluetooth
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {

            // try get proxy to obtain additional data
            result = bluetoothAdapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {

                @Override
                public void onServiceDisconnected(int profile) {
                }

                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    // A null adapter means closeBluetoothProxy already ran, so the proxy that
                    // arrives late is closed at once and nothing else is updated.
                    if (bluetoothAdapter == null) {
                        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                        return;
                    }
                    Logger.debug(LOG_TAG, "Bluetooth [OK] " + profile);

                    a2dpProfile = proxy;

                    List<BluetoothDevice> devices = proxy.getConnectedDevices();
                    // With connected devices, the first bonded one sets the wireless flag to true.
                    // If none of them is bonded, the method returns at the inner return and the
                    // flag is left unchanged. For example, two connected devices that are both
                    // unbonded change nothing.
                    if (devices.size() != 0) {
                        for (BluetoothDevice device : devices) {
                            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                Logger.debug(LOG_TAG, "Connected to Bluetooth device " + device.getName() + " (" + device.getAddress() + ")");
                                onWirelessHeadsetChanged(true);
                                return;
                            }
                        }
                        return;
                    }

                    Logger.debug(LOG_TAG, "A2DP Bluetooth devices not available");
                    onWirelessHeadsetChanged(false);
                }

            }, BluetoothProfile.A2DP);

            if (!result) {
                Logger.error(LOG_TAG, "Bluetooth [Failed]");
            }
        }
        else {
            // When Bluetooth is off or absent, the wireless headset is reported as disconnected.
            // The adapter is cleared so that closeBluetoothProxy skips the close.
            onWirelessHeadsetChanged(false);
            bluetoothAdapter = null;
        }

    }

    /**
     * Works like onWiredHeadsetChanged, but logs bluetooth=true and hasmic=unknown and never shows
     * the microphone warning.
     */
    public void onWirelessHeadsetChanged(boolean isConnected) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bluetooth", "true");
        params.put("hasmic", "unknown");

        if (isConnected) {
            Analytics.logEvent(this, AppEvent.HEADSET_CONNECTED, params);
        }
        else {
            Analytics.logEvent(this, AppEvent.HEADSET_DISCONNECTED, params);
        }

        wirelessHeadsetConnected = isConnected;
        updateHeadsetFragment();
    }

    protected void sendFeedback() {
        // Each menu handler from here to toggleTune logs its user action before carrying out the
        // action.
        Analytics.logAction(this, UserAction.SEND_FEEDBACK);
        AppSettings.sendFeedback(this);
    }

    protected void openUsageGuide() {
        Analytics.logAction(this, UserAction.OPEN_USAGE);
        AppSettings.showUsage(this);
    }

    protected void openSettings() {
        Analytics.logAction(this, UserAction.OPEN_SETTINGS);
        SettingsActivity.start(this);
    }

    protected void openLibrary() {
        Analytics.logAction(this, UserAction.OPEN_LIBRARY);
        LibraryActivity.start(this);
    }

    protected void toggleTune() {
        if (isTuneDrawerOpen()) {
            Analytics.logAction(this, UserAction.CLOSE_TUNE);
            closeTuneDrawer();
        } else {
            Analytics.logAction(this, UserAction.OPEN_TUNE);
            openTuneDrawer();
        }
    }

    protected void buyFullVersion() {
        // Each dialog outcome is logged as its own action. Only onConfirm opens the store listing.
        Analytics.logAction(this, UserAction.BUY_FULL_VERSION);

        PurchaseDialogs.showBuyFullVersionDialog(this, new PurchaseListener() {

            @Override
            public void onDecline() {
                Analytics.logAction(MainActivity.this, UserAction.NO_THANKYOU);
            }

            @Override
            public void onDismiss() {
                Analytics.logAction(MainActivity.this, UserAction.CANCEL);
            }

            @Override
            public void onConfirm() {
                Analytics.logAction(MainActivity.this, UserAction.BUY);
                Browser.openUrl(
                        MainActivity.this,
                        "market://details?id=com.ls.iris.apps.hearingaid");
            }

        });
    }

    // opens the offer screen when the rich push inbox has messages
    private void checkUserOffers() {

        // Called only from onCreate when the disclaimer was already accepted, so a first run never
        // opens the offer screen.
        if (com.urbanairship.richpush.i.a()) {

            com.urbanairship.richpush.i user = RichPushManager.a()
                    .b();

            Logger.info(LOG_TAG, "User id: " + user.f());

            com.urbanairship.richpush.a collection = user.e();
            // OfferActivity repeats this same check on the collection and takes its first message.
            if (collection.b() > 0) {
                OfferActivity.start(this);
            }
        }
        else {
            Logger.info(LOG_TAG, "User is not registered");
        }
    }

    protected void showConnectHeadsetFragment() {
        // No fragment transaction is started once the activity is finishing.
        if (isFinishing()) return;

        FragmentManager fm = getSupportFragmentManager();
        // An existing fragment under "fragment_amplify" means the prompt is already shown, so
        // repeated disconnect reports add nothing.
        Fragment current = fm.findFragmentByTag("fragment_amplify");
        if (current == null) {
            FragmentTransaction ft = fm.beginTransaction();
            // No enter animation is used; the outgoing fragment slides down.
            ft.setCustomAnimations(0, R.anim.slide_down);
            ft.replace(R.id.activity_main_fragment_container, connectHeadsetFragment, "fragment_amplify");
            // commitAllowingStateLoss lets the swap proceed even after the state has been saved;
            // such a change can be lost if the activity is recreated.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Blocked until the disclaimer is accepted, so the container keeps connectHeadsetFragment while
     * the disclaimer dialog is open. onAccepted calls updateHeadsetFragment to catch up on what was
     * ignored.
     */
    protected void showRecordFragment() {
        if (isFinishing() || !disclaimerAccepted) return;

        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentByTag("fragment_insert_headset");
        if (current == null) {
            // The record fragment slides up on entry, with no exit animation for the prompt.
            FragmentTransaction ft = fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_up, 0)
                    .replace(R.id.activity_main_fragment_container, recordFragment, "fragment_insert_headset");
            ft.commitAllowingStateLoss();
        }
    }

}
