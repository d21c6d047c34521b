/*
 * Shows the tags of one recording, read from the tag file for audioId through a TagCursorLoader.
 * Each finished load is turned into a TagList, which the TagsListAdapter displays. setAudioUri
 * picks the recording and starts loading, and reloadTags reads the file again. Rename and delete
 * change tagList and then write the whole list back with SaveFileTask. The host activity must
 * implement TagSelectListener, a MediaPlaybackService is bound from onCreate to onDestroy, and
 * TagsUpdateHandler updates run while the fragment is resumed.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ls.iris.apps.hearingaid.audio.MediaPlaybackService;
import com.ls.iris.apps.hearingaid.dialogs.Analytics;
import com.ls.iris.apps.hearingaid.dialogs.Screen;
import com.ls.iris.apps.hearingaid.dialogs.ScreenReportable;
import com.ls.iris.apps.hearingaid.dialogs.UserAction;
import com.ls.iris.common.logging.Dialogs;
import com.ls.iris.common.logging.InputCallback;
import com.ls.iris.engines.soundprocessing.tags.AudioFileUtils;
import com.ls.iris.engines.soundprocessing.tags.Tag;
import com.ls.iris.engines.soundprocessing.tags.TagCursorLoader;
import com.ls.iris.engines.soundprocessing.tags.TagList;
import com.ls.soundamplifier.R;

import java.io.File;

/**
 * Lists tags for audioId using loader id 2. Id 2 is the only id onCreateLoader, onLoadFinished and
 * onLoaderReset handle.
 */
public class TagsListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, ScreenReportable{

	/**
	 * Holds the tags currently loaded. It is replaced on each finished load, changed by delete and
	 * rename, and set to null when loader 2 resets.
	 */
	TagList tagList;
	TagsListAdapter tagsAdapter;
	private TagsUpdateHandler tagsObserver;
	/**
	 * Holds the host activity, cast in onAttach. It is null again after onDetach.
	 */
	private TagSelectListener callbacks;
	/**
	 * Parsed from the URI in setAudioUri, it selects which tag file onCreateLoader reads.
	 */
	long audioId;
	private TagsServiceConnection serviceConnection;
	MediaPlaybackService playbackService;

	/**
	 * BIND_AUTO_CREATE creates the service if it is not running. The connection is kept in
	 * serviceConnection so onDestroy can unbind the same object.
	 */
	private final void bindPlaybackService() {
		this.serviceConnection = new TagsServiceConnection(this);
		Intent playbackServiceIntent = new Intent(getActivity(), MediaPlaybackService.class);

        getActivity().bindService(playbackServiceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The adapter is created and attached only on the first load. Later loads hand the new TagList
	 * to that same adapter.
	 */
	private void updateTags(Cursor cursor) {
		tagList = AudioFileUtils.fromCursor(cursor);
		if(tagsAdapter==null) {
			tagsAdapter = new TagsListAdapter(this);
			setListAdapter(tagsAdapter);
		}
		tagsAdapter.setTags(tagList);
		setListShown(true);
	}

	void selectTag(AdapterView<?> parent, int position) {
		Analytics.trackAction(this, UserAction.SELECT_TAG);
		Tag t = (Tag) parent.getItemAtPosition(position);
		// callbacks is null after onDetach(), so the listener is skipped then, but the highlighted row
		// still moves.
		if(callbacks!=null)
			callbacks.onTagSelected(t);
		// Moves the highlight to the clicked row and redraws the list.
		tagsAdapter.selectedIndex = position;
		tagsAdapter.notifyDataSetChanged();
	}

	public void reloadTags() {
		// restartLoader drops any existing loader 2 and its data, so the tag file is read again
		// even after a finished load. The initLoader call in startTagsLoader reuses the existing
		// loader instead.
		getLoaderManager().restartLoader(2, null, this);
	}
	
	public void startObserving() {
		tagsObserver.requestUpdate();
	}
	
	public void stopObserving() {
		tagsObserver.cancelUpdates();
	}

	@Override
	public Screen getScreen() {
		return Screen.TAGS;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		// Any other id returns null.
		if(id==2) {
			File tagFile = AudioFileUtils.tagFileFor(getActivity(), audioId);
			loader = new TagCursorLoader(getActivity(), tagFile);
		}
		return loader;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement TagSelectListener.
		callbacks = (TagSelectListener) activity;
	}
	
	public void setAudioUri(Uri uri) {
		// A last path segment that is not an int, or is null, throws NumberFormatException. The
		// int is widened into the long audioId.
		audioId = Integer.parseInt(uri.getLastPathSegment());
		startTagsLoader();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts with an empty list so tagList is not null before the first load finishes.
		tagList = new TagList();
		tagsObserver =  new TagsUpdateHandler(this);
		setMenuVisibility(true);
		bindPlaybackService();
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if(loader.getId() == 2)
			tagList = null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if(loader.getId() == 2) {
			// On a null cursor tagList is left as it was. A fresh TagsListAdapter becomes
			// tagsAdapter and goes to setListAdapter instead.
			if(cursor!=null)
				updateTags(cursor);
			else
				setListAdapter(tagsAdapter = new TagsListAdapter(this));
		}
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		ListView lv = getListView();
		lv.setDrawSelectorOnTop(true);
		// Touches on rows go to TagItemClickListener.
		lv.setOnItemClickListener(new TagItemClickListener(this));
	}

	/**
	 * Reads the tag at position from tagList before the dialog opens, so position must be a valid
	 * index. The dialog's listener removes that entry and saves the whole list. Returns true so
	 * the menu event counts as handled.
	 */
	protected boolean deleteTag(MenuItem item, final int position) {
		Analytics.trackAction(this, UserAction.DELETE_TAG);
		final Tag t = tagList.get(position);

		Dialogs.showConfirmDialog(getActivity(), getString(R.string.Delete), String.format(getString(R.string.Delete_tag_s_),t.getLabel()),
				new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tagList.removeAt(position);
						SaveFileTask saveTask = new SaveFileTask(TagsListFragment.this,tagList);
						saveTask.execute();
					}
				});
		return true;
	}

	public CharSequence getTitle() {
		return getString(R.string.Tags);
	}
	
	public void setSelectedTag(int position) {
		// Before the first load finishes there is no adapter, so the call is ignored.
		if(tagsAdapter != null)
			tagsAdapter.updateSelection(position);
	}

	/**
	 * Takes the tag from the adapter and pre-fills the dialog with its current label. On confirm
	 * it relabels that Tag object, refreshes the rows and saves tagList. Always returns true.
	 */
	protected boolean renameTag(MenuItem item, int position) {
		Analytics.trackAction(this, UserAction.RENAME_TAG);
		final Tag t = (Tag) tagsAdapter.getItem(position);
		String labelString = t.getLabel();
		
		InputCallback renameCallback = new InputCallback() {
			
			@Override
			public void onInput(DialogInterface dialog, int which, String enteredText) {
				// Cancel passes no text and leaves the label as it is.
				if (which != DialogInterface.BUTTON_POSITIVE)
					return;
				t.setLabel(enteredText);
				tagsAdapter.notifyDataSetChanged();
				SaveFileTask saveTask = new SaveFileTask(TagsListFragment.this, tagList);
				saveTask.execute();
			}
		};
		
		Dialogs.showInputDialog(getActivity(), getString(R.string.Rename), getString(R.string.Enter_new_label_), labelString, renameCallback);
		return true;
	}

	public void startTagsLoader() {
		getLoaderManager().initLoader(2, null, this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}
	
	@Override
	public void onActivityCreated(Bundle saveInstanceState) {
		super.onActivityCreated(saveInstanceState);
		// This text shows when the adapter has no rows.
		setEmptyText(getString(R.string.drawer_tags_no_items));
	}
   
	@Override
	public void onStart() {
		super.onStart();
		Analytics.reportScreenStart(this);
	}
	   
	@Override
	public void onStop() {
		super.onStop();
		Analytics.reportScreenStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// requestUpdate here is paired with cancelUpdates in onPause().
		tagsObserver.requestUpdate();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with requestUpdate in onResume, so updates run only while the fragment is
		// resumed.
		tagsObserver.cancelUpdates();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the connection bound in onCreate(Bundle). serviceConnection is set only there.
		getActivity().unbindService(serviceConnection);
	}
	
}
