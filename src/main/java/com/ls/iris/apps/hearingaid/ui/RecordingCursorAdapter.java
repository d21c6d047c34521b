/*
 * Binds recording rows from a cursor into grid items for the library activity and serves each
 * item's overflow menu. Cell values go through RecordingViewBinder, each new view gets a light
 * Roboto title font, and getView adds a select indicator tied to the list's checked state. The
 * item's position is stored on its menu button, so the click handler can build a popup and pass
 * the chosen rename, delete or share, with that position, to the activity.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ls.iris.apps.hearingaid.dialogs.Analytics;
import com.ls.iris.apps.hearingaid.dialogs.UserAction;
import com.ls.iris.common.logging.Toaster;
import com.ls.soundamplifier.R;

class RecordingCursorAdapter extends SimpleCursorAdapter implements View.OnClickListener
{
    final LibraryActivity activity;

    public RecordingCursorAdapter(LibraryActivity activity, Context context, String[] from, int[] to, Cursor c)
    {
        // Registers a content observer on the cursor. The binder set next formats the date,
        // duration and wave colour cells.
        super(context, R.layout.grid_item_recording, c, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
        this.activity = activity;
        this.setViewBinder(new RecordingViewBinder(context));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View view = super.newView(context, cursor, parent);
        TextView title = (TextView) view.findViewById(R.id.grid_item_recording_textview_title);
        // The font is loaded from assets for each newly built view; recycled views keep the one
        // set here.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "Roboto-Light.ttf");
        title.setTypeface(typeface);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        super.bindView(view, context, cursor);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        RecordingViewHolder holder;

        view = super.getView(position, convertView, parent);

        // A null convertView means the superclass just built a fresh view, so its holder is
        // created and cached in the tag. Recycled views reuse the holder they already carry.
        if (convertView == null)
        {
            holder = new RecordingViewHolder();
            holder.selectIndicator = view.findViewById(R.id.grid_item_recording_select_indicator);
            holder.menuButton = view.findViewById(R.id.grid_item_recording_imageview_menu);
            view.setTag(holder);
        }
        else
        {
            holder = (RecordingViewHolder) view.getTag();
        }
        // The indicator follows the list's checked state. The action mode calls
        // notifyDataSetChanged, so this reruns on every check.
        holder.selectIndicator.setVisibility(activity.listView.isItemChecked(position) ? View.VISIBLE : View.INVISIBLE);
        // The position is tagged again on every bind because recycled views move between rows.
        holder.menuButton.setTag(position);
        holder.menuButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.grid_item_recording_imageview_menu:
                Analytics.track(activity, UserAction.OPEN_MENU_OVERFLOW_RECORDING);
                PopupMenu popup = new PopupMenu(mContext, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.activity_library_item_popup, popup.getMenu());
                // Reads back the position tagged in getView; it is captured as final for the popup
                // listener.
                final int position = (Integer) v.getTag();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        boolean result;
                        switch (item.getItemId())
                        {
                            case R.id.action_rename:
                                result = activity.rename(item, position);
                                break;

                            case R.id.action_delete:
                                result = activity.delete(item, position);
                                break;

                            case R.id.action_share:
                                result = activity.share(item, position);
                                break;

                            default:
                                Toaster.showNotImplemented(mContext);
                                result = false;
                                break;
                        }
                        return result;
                    }
                });
                popup.show();
                break;
        }
    }
}
