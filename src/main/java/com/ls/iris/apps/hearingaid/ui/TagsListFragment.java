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
 * Lists tags for tagId using loader id 2. Id 2 is the only id onCreateLoader, onLoadFinished and
 * onLoaderReset handle.
 */
public class TagsListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, ScreenReportable{

	TagList tagList;
	TagsListAdapter tagsAdapter;
	private TagsUpdateHandler tagsObserver;
	private TagSelectListener callbacks;
	long tagId;
	private TagsServiceConnection serviceConnection;
	MediaPlaybackService playbackService;

	private final void bindPlaybackService() {
		this.serviceConnection = new TagsServiceConnection(this);
		Intent playbackServiceIntent = new Intent(j(), MediaPlaybackService.class);

        j().bindService(playbackServiceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void updateTags(Cursor cursor) {
		tagList = AudioFileUtils.fromCursor(cursor);
		// The adapter is created once. Later loads only replace its tags.
		if(tagsAdapter==null) {
			tagsAdapter = new TagsListAdapter(this);
			a(tagsAdapter);
		}
		tagsAdapter.setTags(tagList);
		a(true);
	}

	private void selectTag(AdapterView<?> parent, int position) {
		Analytics.trackAction(this, UserAction.SELECT_TAG);
		Tag t = (Tag) parent.getItemAtPosition(position);
		// callbacks is null after d(), so the listener is skipped then, but the highlighted row
		// still moves.
		if(callbacks!=null)
			callbacks.onTagSelected(t);
		tagsAdapter.selectedIndex = position;
		tagsAdapter.notifyDataSetChanged();
	}

	public void initTagsLoader() {
		q().b(2, null, this);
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
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		Loader<Cursor> loader = null;
		// Any other id gets a null loader.
		if(arg0==2) {
			File tagFile = AudioFileUtils.tagFileFor(j(), tagId);
			loader = new TagCursorLoader(j(), tagFile);
		}
		return loader;
	}

	@Override
	public void a(Activity activity) {
		super.a(activity);
		// Throws ClassCastException if the host activity does not implement TagSelectListener.
		callbacks = (TagSelectListener) activity;
	}
	
	public void setTagFromUri(Uri uri) {
		// A last path segment that is not an int, or is null, throws NumberFormatException. The
		// int is widened into the long tagId.
		tagId = Integer.parseInt(uri.getLastPathSegment());
		restartTagsLoader();
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		tagList = new TagList();
		tagsObserver =  new TagsUpdateHandler(this);
		f(true);
		bindPlaybackService();
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if(loader.k() == 2)
			tagList = null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if(loader.k() == 2) {
			// On a null cursor tagList and tagsAdapter are left as they were. A fresh
			// TagsListAdapter goes to a instead.
			if(cursor!=null)
				updateTags(cursor);
			else
				a(new TagsListAdapter(this));
		}
	}
	
	@Override
	public void a(View v, Bundle savedInstanceState) {
		super.a(v, savedInstanceState);
		ListView lv = a();
		lv.setDrawSelectorOnTop(true);
		lv.setOnItemClickListener(new TagItemClickListener(this));
	}

	protected boolean deleteTag(MenuItem item, final int position) {
		Analytics.trackAction(this, UserAction.DELETE_TAG);
		// position indexes tagList directly. It is captured when the dialog opens and used only on
		// confirm.
		final Tag t = tagList.get(position);

		Dialogs.showConfirmDialog(j(), a(R.string.Delete), String.format(a(R.string.Delete_tag_s_),t.getLabel()),
				new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list is changed in memory first. Then the whole tagList is written
						// by SaveFileTask.
						tagList.removeAt(position);
						SaveFileTask saveTask = new SaveFileTask(TagsListFragment.this,tagList);
						saveTask.execute();
					}
				});
		return true;
	}

	public CharSequence getTitle() {
		return a(R.string.Tags);
	}
	
	public void setSelectedTag(int position) {
		if(tagsAdapter != null)
			tagsAdapter.updatePosition(position);
	}

	protected boolean renameTag(MenuItem item, int position) {
		Analytics.trackAction(this, UserAction.RENAME_TAG);
		final Tag t = (Tag) tagsAdapter.getItem(position);
		String labelString = t.getLabel();
		
		InputCallback renameCallback = new InputCallback() {
			
			@Override
			public void onTextEntered(DialogInterface dialog, int which, String enteredText) {
				// The label is set on the Tag object itself. The adapter is refreshed before the
				// list is saved.
				t.setLabel(enteredText);
				tagsAdapter.notifyDataSetChanged();
				SaveFileTask saveTask = new SaveFileTask(TagsListFragment.this, tagList);
				saveTask.execute();
			}
		};
		
		Dialogs.showInputDialog(j(), a(R.string.Rename), a(R.string.Enter_new_label_), labelString, renameCallback);
		return true;
	}

	public void restartTagsLoader() {
		q().a(2, null, this);
	}

	@Override
	public void d() {
		super.d();
		callbacks = null;
	}
	
	@Override
	public void d(Bundle saveInstanceState) {
		super.d(saveInstanceState);
		a(a(R.string.drawer_tags_no_items));
	}
   
	@Override
	public void e() {
		super.e();
		Analytics.reportScreenStart(this);
	}
	   
	@Override
	public void f() {
		super.f();
		Analytics.reportScreenStop(this);
	}

	@Override
	public void s() {
		super.s();
		// requestUpdate here is paired with cancelUpdates in t().
		tagsObserver.requestUpdate();
	}

	@Override
	public void t() {
		super.t();
		tagsObserver.cancelUpdates();
	}

	@Override
	public void u() {
		super.u();
		// Releases the connection bound in a(Bundle). serviceConnection is set only there.
		j().unbindService(serviceConnection);
	}
	
}
