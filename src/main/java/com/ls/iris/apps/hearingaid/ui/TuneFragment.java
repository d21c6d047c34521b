/*
 * Runs the Tune screen. A seek bar sets the stereo pan on the bound SoundProcessingServiceImpl,
 * and a list shows the stored profiles, loaded by loader id 1 from the ProfileManager's profiles
 * directory. Each finished load goes through updateProfileList. That method fills the adapter and
 * checks the profile whose id is saved under "profile.id" in the activity's preferences, falling
 * back to the first row. Adding is limited by profileCount, editing opens ProfileActivity, and a
 * confirmed delete is sent to ProfileManagementService.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ls.iris.apps.hearingaid.audio.SoundProcessingServiceImpl;
import com.ls.iris.apps.hearingaid.dialogs.AppEvent;
import com.ls.iris.apps.hearingaid.dialogs.Analytics;
import com.ls.iris.apps.hearingaid.dialogs.PurchaseDialogs;
import com.ls.iris.apps.hearingaid.dialogs.Screen;
import com.ls.iris.apps.hearingaid.dialogs.UserAction;
import com.ls.iris.apps.hearingaid.profiles.ProfileManagementService;
import com.ls.iris.apps.hearingaid.profiles.ProfilesCursorLoader;
import com.ls.iris.common.logging.Logger;
import com.ls.iris.engines.soundprocessing.ServiceBinder;
import com.ls.iris.engines.soundprocessing.profile.ProfileManager;
import com.ls.soundamplifier.R;

import java.util.UUID;

public class TuneFragment extends BaseHearingFragment implements ServiceConnection, LoaderManager.LoaderCallbacks<Cursor>{

	static final String TAG = Logger.getTag(TuneFragment.class);

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected.
	 */
	private SoundProcessingServiceImpl service;
	private SeekBar balanceSeekBar;
	/**
	 * The last pan value, kept in the range -1 to 1.
	 */
	private float balance;
	private ProfileCursorAdapter profilesAdapter;
	private ProfileManager profileManager;
	/**
	 * The cursor from the latest load; onLoaderReset closes it.
	 */
	Cursor profilesCursor;
	/**
	 * The checked profile's uuid as text, which selectProfile saves to preferences.
	 */
	String selectedProfileId;
	/**
	 * The row count of the latest load; addProfile compares it with its limit of 2.
	 */
	int profileCount;
	ListView profilesList;
	/**
	 * Set by updateProfileList. Until then selectProfile saves nothing.
	 */
	boolean profileLoaded;
	
	@Override
	public Screen getScreen() {
		return Screen.TUNE;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		if(id == 1) {
			// profileManager is set in onCreate, which runs before onStart starts this loader.
			loader = new ProfilesCursorLoader(getActivity(), profileManager.getProfilesDir());
		}
		return loader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View tuneView = inflater.inflate(R.layout.fragment_tune, null);
		initViews(tuneView);
		return tuneView;
	}
	
	public CharSequence getTitle() {
		return getString(R.string.Tune);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		profileManager = new ProfileManager(getActivity());
		Intent serviceIntent = new Intent(getActivity(), SoundProcessingServiceImpl.class);
		// The service stays null until onServiceConnected, so every use checks for null. The
		// binding is released in onDestroy().
		getActivity().bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if(loader.getId() == 1) {
			// profilesAdapter.swapCursor gets null before profilesCursor is closed. Keep this order.
			profilesAdapter.swapCursor(null);
			profilesCursor.close();
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursorData) {
		if(loader.getId() == 1) {
			this.profilesCursor = cursorData;
			// Assumes a non-null cursor.
			profileCount = profilesCursor.getCount();
			updateProfileList();
		}
	}
	
	public void editProfile(MenuItem item, UUID profileId) {
		Analytics.trackAction(this, UserAction.EDIT_PROFILE);
		ProfileActivity.startEdit(getActivity(), profileId);
	}
	
	public void deleteProfile(MenuItem item, final UUID profileId, String name) {
		Analytics.trackAction(this, UserAction.DELETE_PROFILE);
		
		String format = getResources().getString(R.string.Profile_will_be_deleted_Are_you_sure);
		String message = String.format(format, name);
		
		// Only the Delete button sends the request. The UUID travels as a Serializable extra, and
		// Cancel just closes the dialog.
		new AlertDialog.Builder(getActivity()).setTitle(R.string.Delete_profile_)
			.setMessage(message)
			.setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent deleteIntent = new Intent(getActivity(),ProfileManagementService.class);
					deleteIntent.setAction("com.ls.iris.apps.hearingaid.profiles.ACTION_PROFILE_DELETE");
					deleteIntent.putExtra("extra_profile_id",profileId);
					getActivity().startService(deleteIntent);
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.create().show();
	}
	
	public void initViews(View v) {
		balanceSeekBar = (SeekBar) v.findViewById(R.id.fragment_tune_seekbar_balance);
		balanceSeekBar.setOnTouchListener(new TuneTouchListener(this));
		balanceSeekBar.setOnSeekBarChangeListener(new BalanceSeekListener(this));
		profilesList = (ListView) v.findViewById(R.id.fragment_tune_listview_profiles);
		TextView addProfileButton = (TextView) getLayoutInflater(getArguments())
				.inflate(R.layout.item_drawer_profile_add, profilesList, false);
		addProfileButton.setOnClickListener(new AddProfileClickListener(this));
		// Single choice lets setItemChecked keep at most one profile checked.
		profilesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		profilesList.addFooterView(addProfileButton);
		profilesList.setFooterDividersEnabled(true);
	}
	
	/**
	 * Maps progress onto a pan from -1 to 1. Example: with max 100, halfMax is 50 and progress 75
	 * gives 25/50 = 0.5. With an odd max such as 101, halfMax is still 50 because of integer
	 * division, so progress 101 gives 51/50 = 1.02, which the clamp below lowers to 1.
	 */
	protected void updateBalance(SeekBar seekBar, int progress, boolean fromUser) {
		float halfMax = seekBar.getMax()/2;
		float diff = (int) (progress - halfMax);
		balance = diff/halfMax;
		if(balance>1) balance = 1;
		if(balance<-1) balance = -1;
		if(service!=null)
			service.setPan(balance);
	}
	
	public void addProfile() {
		Analytics.trackAction(this, UserAction.ADD_PROFILE);
		// With two or more profiles, the limit dialog shows instead of the editor.
		if(profileCount >= 2) {
			Analytics.trackEvent(this, AppEvent.LIMIT_REACHED_PROFILES);
			PurchaseDialogs.showProfileLimitDialog(getActivity(), new PurchasePromptListener(this));
		} else {
			ProfileActivity.startNew(getActivity());
		}
	}
	
	/**
	 * Saves selectedProfileId, not the row at position, so callers set selectedProfileId first.
	 * UUID.fromString throws IllegalArgumentException on a malformed id.
	 */
	public void selectProfile(int position) {
		Analytics.trackAction(this, UserAction.CHANGE_PROFILE);
		if(profileLoaded) {
			SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
			prefs.edit().putString("profile.id", selectedProfileId).apply();
			if(service!=null) service.setProfileId(UUID.fromString(selectedProfileId));
		}
	}

	protected void updateProfileList() {
		// The name column fills the radio button and the uuid column the menu image of each row.
		String[] from = { "name", "uuid" };
		int[] to = { R.id.item_drawer_profile_radiobutton, 
				R.id.item_drawer_profile_imageview_menu };
		// The adapter is built once; later loads swap the new cursor into it.
		if (profilesAdapter==null) {
		this.profilesAdapter = new ProfileCursorAdapter(this, getActivity(), R.layout.item_drawer_profile, 
				this.profilesCursor, 
				from, to);
			profilesList.setAdapter(this.profilesAdapter);
		} else {
			this.profilesAdapter.swapCursor(profilesCursor);
		}
		profileLoaded = true;
		SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
	    String currentProfileId = prefs.getString("profile.id", null);
	    boolean profileSet = true;
	    // With no saved id the first row's uuid is used. With no rows, profileSet becomes false
	    // and nothing is checked.
	    if(currentProfileId==null) {
	    	// set the first item as active
	    	if(profilesCursor.moveToFirst()) {
	    		int index = profilesCursor.getColumnIndex("uuid");
	    		currentProfileId = profilesCursor.getString(index);
	    	} else {
	    		profileSet = false;
	    	}
	    }
	    if(currentProfileId!=null) {	
		    boolean match = false;
		    // Rewinds to before the first row so the loop visits every row. Cursor positions match
		    // list positions because the list has only a footer, no header.
		    profilesCursor.moveToPosition(-1);
		    int idIndex = profilesCursor.getColumnIndex("uuid");
		    while(profilesCursor.moveToNext()) {
		    	String id = profilesCursor.getString(idIndex);
		    	if(id.equals(currentProfileId)) {
		    		match = true;
		    		selectedProfileId = currentProfileId;
		    		profilesList.setItemChecked(profilesCursor.getPosition(), true);
		    		break;
		    	}
		    }
		    if(!match) {
		    	// lets clear any preference
		    	getActivity().getPreferences(Context.MODE_PRIVATE).edit().remove("profile.id").apply();
		    	
		    	// only if profiles available
				if(profileSet && profileCount >= 1) {
					// Here the list has at least one row. The first row's uuid becomes selected
					// and is saved through selectProfile(0). Example: a saved id that is no longer
					// among the rows is removed, then row 0 is checked and saved.
					profilesCursor.moveToFirst();
					int cursorIndex = profilesCursor.getColumnIndex("uuid");
					currentProfileId = profilesCursor.getString(cursorIndex);
					selectedProfileId = currentProfileId;
					selectProfile(0);
					profilesList.setItemChecked(0, true);
					profilesAdapter.notifyDataSetChanged();
				}
		    }
	    }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// On later starts initLoader reuses the existing loader, which delivers its current cursor
		// to onLoadFinished again.
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder; otherwise the cast throws ClassCastException.
		this.service = (SoundProcessingServiceImpl) ((ServiceBinder) service).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.service = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate.
		getActivity().unbindService(this);
	}
}
