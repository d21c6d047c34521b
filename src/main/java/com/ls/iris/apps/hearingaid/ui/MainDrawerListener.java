/*
 * Keeps the main activity's title and options menu in step with the navigation drawer. On the
 * first drag it records that the user has noticed the tune drawer.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.ls.iris.apps.hearingaid.dialogs.AppSettings;
import com.ls.soundamplifier.R;

final class MainDrawerListener implements DrawerLayout.DrawerListener
{
    final MainActivity activity;

    MainDrawerListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDrawerStateChanged(int newState)
    {
        if (newState == DrawerLayout.STATE_DRAGGING)
        {
            // The flag is persisted through AppSettings and mirrored in the activity field, so
            // later drags skip the write.
            if (!activity.hasSeenWelcome)
            {
                AppSettings.setTuneNoticed(activity, true);
                activity.hasSeenWelcome = true;
            }
        }
    }

    @Override
    public void onDrawerOpened(View drawerView)
    {
        activity.setTitle(activity.tuneFragment.getTitle());
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset)
    {
        // noop
    }

    @Override
    public void onDrawerClosed(View drawerView)
    {
        // The title falls back to the app name when the record fragment is not attached.
        if (activity.recordFragment.isAdded())
        {
            activity.setTitle(activity.recordFragment.getTitleText());
        }
        else
        {
            activity.setTitle(R.string.app_name);
        }
        activity.invalidateOptionsMenu();
    }
}
