/*
 * Watches one path for modifications and asks the player activity to refresh on the UI thread.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.os.FileObserver;

class PlayerFileObserver extends FileObserver
{
    final PlayerActivity activity;

    public PlayerFileObserver(PlayerActivity activity, String path)
    {
        super(path, FileObserver.MODIFY);
        this.activity = activity;
    }

    @Override
    public void onEvent(int event, String path)
    {
        switch (event)
        {
            case FileObserver.MODIFY:
                // FileObserver delivers events on its own thread, so the refresh is posted to the
                // UI thread.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        activity.refresh();
                    }
                });
                break;
        }
    }
}
