/*
 * Handles the tags drawer of PlayerActivity. The first drag marks the tags as noticed, both in
 * AppSettings and in the activity's tagsNoticed field. Opening and closing the drawer each log an
 * analytics action and switch the title between the tags title and the recording title.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.ls.iris.apps.hearingaid.dialogs.Analytics;
import com.ls.iris.apps.hearingaid.dialogs.AppSettings;
import com.ls.iris.apps.hearingaid.dialogs.UserAction;

final class PlayerDrawerListener implements DrawerLayout.DrawerListener {
	final PlayerActivity activity;
	
	PlayerDrawerListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		// The tagsNoticed check means AppSettings is written only on the first drag and not on
		// later ones.
		if(newState == DrawerLayout.STATE_DRAGGING && !activity.tagsNoticed) {
			AppSettings.setTagsNoticed(activity, true);
			activity.tagsNoticed = true;
		}
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		Analytics.trackAction(activity, UserAction.OPEN_TAGS);
		activity.setTitle(activity.tagsFragment.getTitle());
		// Invalidating makes the options menu get rebuilt for the open drawer; onDrawerClosed does
		// the same for the closed one.
		activity.invalidateOptionsMenu();
		
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		Analytics.trackAction(activity, UserAction.CLOSE_TAGS);
		activity.setTitle(activity.playerFragment.getRecordingTitle());
		activity.invalidateOptionsMenu();
	}
}
