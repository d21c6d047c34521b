/*
 * Edits one sound processing profile: its name, noise and echo reduction flags and five equalizer
 * bands. onCreate loads all profiles off the main thread, then loadProfile either builds and
 * stores a new default profile (ADD) or looks one up by ID and copies it as a baseline (EDIT).
 * While started the fragment binds to the sound processing service, and checkbox and band changes
 * go both to the edited profile and, in place, to the service's active profile, which is then
 * marked loaded. Each pause saves the edited profile in the background, and isBusy compares it
 * with the baseline copy.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ls.iris.apps.hearingaid.audio.SoundProcessingServiceImpl;
import com.ls.iris.apps.hearingaid.dialogs.Analytics;
import com.ls.iris.apps.hearingaid.dialogs.Screen;
import com.ls.iris.apps.hearingaid.dialogs.UserAction;
import com.ls.iris.common.logging.Dialogs;
import com.ls.iris.common.logging.InputCallback;
import com.ls.iris.common.logging.Logger;
import com.ls.iris.common.logging.Toaster;
import com.ls.iris.engines.soundprocessing.ServiceBinder;
import com.ls.iris.engines.soundprocessing.profile.BandValues;
import com.ls.iris.engines.soundprocessing.profile.Profile;
import com.ls.iris.engines.soundprocessing.profile.ProfileManager;
import com.ls.iris.view.EqualizerView;
import com.ls.iris.view.OnBandChangeListener;
import com.ls.soundamplifier.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ProfileFragment extends BaseHearingFragment
        implements ServiceConnection,
        AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener,
        PopupMenu.OnMenuItemClickListener {
    protected static final String TAG = Logger.getTag(ProfileFragment.class);

    protected EqualizerView equalizer;
    protected CheckBox reduceNoiseBox;
    protected CheckBox reduceEchoBox;
    protected Spinner engineSpinner;

    /**
     * The profile being edited; the checkboxes, band listener and rename dialog write to it, and
     * every pause saves it.
     */
    protected Profile profile;
    /**
     * Stays null in ADD mode, so isBusy reports a new profile as busy.
     */
    protected Profile originalProfile;
    TextView titleText;
    /**
     * Null until onCreate finds a profile id or loadProfile runs.
     */
    private ProfileEditMode mode;
    private ProfileFragmentListener listener;
    /**
     * Null when the arguments carry no extra.profile.id; a null value selects ADD mode in
     * loadProfile.
     */
    private UUID profileId;
    /**
     * Created in onCreate before the loader task starts, because the task fills this manager on a
     * background thread.
     */
    ProfileManager engine;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected.
     */
    SoundProcessingServiceImpl soundService;

    public ProfileFragment() {
        // Retaining the instance keeps the edited profile and its baseline across configuration
        // changes.
        setRetainInstance(true);
    }

    public ProfileEditMode getMode() {
        return mode;
    }

    @Override
    public Screen getScreen() {
        return Screen.PROFILE;
    }

    @Override
    public boolean isBusy() {
        // Busy when there is no baseline copy (a new profile, or loading not yet finished) or when
        // the edited profile is not equal to the baseline.
        return (originalProfile != null && !originalProfile.equals(profile))
                || originalProfile == null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, null);
        initViews(view);
        return view;
    }

    /**
     * Sends the edited profile, new or existing, to the service.
     */
    public void applyProfile() {
        // soundService is set only in onServiceConnected, so this call needs the service to be
        // bound.
        this.soundService.setProfile(profile);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement ProfileFragmentListener, or attaching fails with
            // a ClassCastException.
            listener = (ProfileFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are turned into an intent only to test for the extra; UUID.fromString
        // throws on a malformed id string.
        if (SinglePaneActivity.argumentsToIntent(getArguments()).hasExtra("extra.profile.id")) {
            profileId = UUID.fromString(getArguments().getString("extra.profile.id"));
            mode = ProfileEditMode.EDIT;
        }

        // Must run before the loader task, whose background step reads fragment.engine.
        this.engine = new ProfileManager(getActivity());

        // onPostExecute runs on the main thread, so loadProfile and its view updates happen only
        // after loading completes.
        new ProfileLoaderTask(this){
            @Override
            protected void onPostExecute(Object result) {
                loadProfile((ProfileManager) result);
            }

            protected void loadProfile(ProfileManager profileManager) {
                ProfileFragment.this.loadProfile(profileManager);
            }
        }.execute(new Void[0]);
    }

    /**
     * Wires clicks, checkboxes and the spinner to this fragment and sets up an empty, disabled
     * five-band equalizer.
     */
    protected void initViews(View view) {
        view.findViewById(R.id.fragment_profile_profilename_root).setOnClickListener(new ProfileClickListener(this));
        titleText = (TextView) view.findViewById(R.id.fragment_profile_edittext_title);

        reduceNoiseBox = (CheckBox) view.findViewById(R.id.fragment_profile_checkbox_reducenoise);
        reduceNoiseBox.setOnCheckedChangeListener(this);

        reduceEchoBox = (CheckBox) view.findViewById(R.id.fragment_profile_checkbox_reduceecho);
        reduceEchoBox.setOnCheckedChangeListener(this);

        engineSpinner = (Spinner) view.findViewById(R.id.fragment_profile_spinner_processingengine);
        engineSpinner.setOnItemSelectedListener(this);

        // The number of frequencies fixes the equalizer to five bands, matching the five-zero band
        // arrays used for new and reset profiles.
        int[] bandFrequencies = {30000, 120000, 460000, 1000000, 7000000};
        equalizer = (EqualizerView) view.findViewById(R.id.fragment_profile_equalizerview_eq);
        equalizer.setBandFrequencies(bandFrequencies);
        equalizer.setBandValues(new int[bandFrequencies.length]);
        equalizer.setScaleRange(-1500, 1500);
        // Kept disabled until loadProfile has a profile to show.
        equalizer.setEnabled(false);
        view.findViewById(R.id.fragment_profile_imagebutton_eqoverflow).setOnClickListener(new ProfileClickListener(this));
    }

    /**
     * Runs on the main thread once the manager has loaded all profiles.
     */
    protected void loadProfile(final ProfileManager manager) {
        if (profileId == null) {
            // new profile
            mode = ProfileEditMode.ADD;
            profile = new Profile();
            String nameFormat = getString(R.string.Profile_d);
            // The default name fills the format with the stored count plus one; with three saved
            // profiles the new one gets 4.
            String name = String.format(nameFormat, manager.getProfileCount()+1);
            profile.setName(name);
            profile.setEngineType(1);
            profile.setEqConfig(new BandValues(new int[]{0, 0, 0, 0, 0}));

            // The new profile is handed to the manager at once, and the following task, built
            // without a profile, only calls writePendingProfiles in the background.
            engine.saveProfile(profile);
            new SaveProfileTask(this).execute(new Void[0]);
        } else {
            mode = ProfileEditMode.EDIT;
            if (engine != null) {
                profile = engine.getProfile(profileId);
                // An unknown id closes the activity; returning here leaves the equalizer disabled
                // and the views unfilled.
                if (profile == null) {
                    Toast.makeText(getActivity(), "Unknown profile ID", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                    return;
                }
                // This copy is the baseline for isBusy.
                originalProfile = new Profile(profile);
            }
        }

        equalizer.setEnabled(true);
        updateViews();
    }

    /**
     * setChecked calls onCheckedChanged when the state changes, so filling the boxes also pushes
     * the reduction flags to the service's active profile if the service is connected.
     */
    protected void updateViews() {
        titleText.setText(profile.getName());
        reduceEchoBox.setChecked(profile.isEchoReductionEnabled());
        reduceNoiseBox.setChecked(profile.isNoiseReductionEnabled());
        equalizer.setBandValues(profile.getEqConfig().getBands());
    }

    /**
     * Item clicks come back to onMenuItemClick.
     */
    protected void showEqualizerMenu(View view) {
        Analytics.logEvent(this, UserAction.OPEN_MENU_OVERFLOW_EQUALIZER);

        PopupMenu popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.fragment_profile_eq_overflow, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    public Profile getProfile() {
        return profile;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Renaming changes only the in-memory profile and title. It is persisted by the save started
     * in onPause().
     */
    public void onRenameClick(View v) {
        Analytics.logEvent(this, UserAction.RENAME_PROFILE);

        Dialogs.showRenameDialogById(getActivity(),
                  R.string.Rename_profile,
                  R.string.New_profile_name,
                  profile.getName(),
                  new InputCallback() {
                      @Override
                      public void onInput(DialogInterface dialog, int which, String input) {
                          // Only the positive button applies the input, as entered; the negative
                          // button and any other value only log a cancel.
                          switch(which) {
                              case DialogInterface.BUTTON_POSITIVE:
                                  Analytics.logEvent(ProfileFragment.this, UserAction.RENAME);
                                  profile.setName(input);
                                  titleText.setText(input);
                                  break;
                              case DialogInterface.BUTTON_NEGATIVE:
                              default:
                                  Analytics.logEvent(ProfileFragment.this, UserAction.CANCEL);
                                  break;
                          }
                      }
                  });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before binding and cleared in onStop() before unbinding, so the flag tracks the visible
        // span.
        SoundProcessingServiceImpl.uiVisible = true;
        // BIND_AUTO_CREATE starts the service if it is not running.
        getActivity().bindService(new Intent(getActivity(), SoundProcessingServiceImpl.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();

        SoundProcessingServiceImpl.uiVisible = false;
        // The stop-if-idle request is made only when the activity is not finishing and the service
        // is bound.
        if (!getActivity().isFinishing())
            if (this.soundService != null) {
                this.soundService.stopIfIdle();
            }

        // Pairs with the bindService call in onStart().
        getActivity().unbindService(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
        switch (checkbox.getId()) {
            case R.id.fragment_profile_checkbox_reducenoise:
                // Only the noise box logs an analytics event, with its new state as a "true" or
                // "false" parameter.
                Map<String, String> p = new HashMap<String, String>();
                p.put("checked", isChecked ? "true" : "false");
                Analytics.logEvent(this, UserAction.CHANGE_REDUCE_NOICE, p);
                profile.setNoiseReductionEnabled(isChecked);

                if(soundService != null){
                    Profile activeProfile = soundService.getProfile();
                    if(activeProfile != null) {
                        activeProfile.setNoiseReductionEnabled(isChecked);
                        soundService.setProfileLoaded();
                    }
                }
                break;
            case R.id.fragment_profile_checkbox_reduceecho:
                profile.setEchoReductionEnabled(isChecked);
                if(soundService != null){
                    Profile activeProfile = soundService.getProfile();
                    if(activeProfile != null) {
                        activeProfile.setEchoReductionEnabled(isChecked);
                        soundService.setProfileLoaded();
                    }
                }
                break;
            default:
                Toaster.showNotImplemented(getActivity());
                break;

        }
    }

    /**
     * Spinner selections have no effect on the profile.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.action_eq_reset:
                Analytics.logEvent(this, UserAction.RESET_EQUALIZER);

                // Sets the view's five bands to zero; this method does not touch profile or the
                // service's active profile.
                equalizer.setBandValues(new int[]{0, 0, 0, 0, 0});
                consumed = true;
                break;
            default:
                Toaster.showNotImplemented(getActivity());
                break;
        }

        // True only for the reset item, so other items are reported as not consumed.
        return consumed;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinderService) {
        // Binding a service whose binder is not a ServiceBinder wrapping
        // SoundProcessingServiceImpl makes these casts throw ClassCastException.
        ServiceBinder b = (ServiceBinder)iBinderService;
        this.soundService = (SoundProcessingServiceImpl)b.getService();
        // The band listener is installed only once the service connects, so band changes before
        // that are not stored by this code.
        equalizer.setOnBandChangeListener(new OnBandChangeListener() {
            @Override
            public void onBandChanged(EqualizerView equalizer, int bandNumber, int bandValue) {
                Logger.debug(TAG, "OnBandChanged " + bandNumber + " = " + bandValue);

                if(profile != null) {
                    // bandNumber indexes the bands array in place; dragging band 2 to 300 sets
                    // bands[2] to 300 in the edited and in the active profile.
                    profile.getEqConfig().getBands()[bandNumber] = bandValue;
                }

                Profile activeProfile = soundService.getProfile();
                if(activeProfile != null) {
                    activeProfile.getEqConfig().getBands()[bandNumber] = bandValue;
                    // Marks the changed active profile as loaded after its band is written.
                    soundService.setProfileLoaded();
                }
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        this.soundService = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        //save profile
        new SaveProfileTask(this, profile).execute(new Void[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
