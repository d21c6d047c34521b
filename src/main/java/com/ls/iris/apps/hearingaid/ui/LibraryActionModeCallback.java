/*
 * Drives the multi-select action mode of the library list. It inflates the action menu, forwards
 * rename, delete, share and select-all to the library activity together with the action mode, and
 * keeps the title and menu in step with the checked count. Each check change redraws the list and
 * invalidates the mode, which leads back to onPrepareActionMode to show or hide items.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ls.iris.common.logging.Toaster;
import com.ls.soundamplifier.R;

class LibraryActionModeCallback implements AbsListView.MultiChoiceModeListener
{
    final LibraryActivity activity;

    LibraryActionModeCallback(LibraryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case R.id.action_rename:
                activity.rename(mode, item);
                break;

            case R.id.action_delete:
                activity.delete(mode, item);
                break;

            case R.id.action_share:
                activity.share(mode, item);
                break;

            case R.id.action_select_all:
                activity.selectAll(mode, item);
                break;

            default:
                // Unknown items show a not-implemented toast and report the click as unhandled.
                Toaster.showNotImplemented(activity);
                result = false;
                break;
        }

        return result;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        mode.getMenuInflater().inflate(R.menu.activity_library_actionmode, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        // ignore
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
    {
        ((BaseAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
        // Redrawing the list above lets each row refresh its select indicator. The title is the
        // number of checked rows, for example "3".
        mode.setTitle(String.valueOf(activity.listView.getCheckedItemCount()));
        mode.invalidate();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        MenuItem rename = menu.findItem(R.id.action_rename);
        MenuItem selectAll = menu.findItem(R.id.action_select_all);

        int checkedItemCount = activity.listView.getCheckedItemCount();
        int count = activity.listView.getCount();
        // Rename shows only when zero or one row is checked. Select-all hides once every row is
        // checked, for example 5 of 5.
        rename.setVisible(checkedItemCount <= 1);
        selectAll.setVisible(checkedItemCount != count);

        return false;
    }
}
