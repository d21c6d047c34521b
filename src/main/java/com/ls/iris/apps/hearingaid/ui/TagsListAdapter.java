/*
 * Backs a tags ListView for TagsListFragment with a TagList that must be in ascending time order.
 * updateSelection marks the last tag whose time has been reached, and getView shades that row and
 * all earlier ones and shows each time as mm:ss. Each row's menu button opens a rename/delete
 * popup handled by the fragment. selectedIndex is the state that updateSelection and getView
 * share.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ls.iris.apps.hearingaid.dialogs.Analytics;
import com.ls.iris.apps.hearingaid.dialogs.UserAction;
import com.ls.iris.common.logging.Toaster;
import com.ls.iris.engines.soundprocessing.tags.Tag;
import com.ls.iris.engines.soundprocessing.tags.TagList;
import com.ls.soundamplifier.R;

import java.util.concurrent.TimeUnit;

/**
 * Adapter used to display the list of tags.
 */
class TagsListAdapter extends BaseAdapter implements View.OnClickListener {

    final TagsListFragment fragment;
    private int upcomingColor;
    private int reachedColor;
    int selectedIndex = -1;
    private TagList tags = new TagList();

    public TagsListAdapter(TagsListFragment fragment) {
        this.fragment = fragment;
        upcomingColor = fragment.getResources().getColor(android.R.color.transparent);
        // A fixed ARGB literal, unlike upcomingColor, which is read from resources.
        reachedColor = 0xfff0f0f0;
    }

    /**
     * Selects the last tag at or before the provided time and fires a notification
     * when the selected row changes.
     */
    public void updateSelection(long currentPosition) {
        // The loop stops at the first tag later than currentPosition, so it relies on ascending
        // time order. For example, with times 0, 5000 and 12000 and a position of 7000, bestIndex
        // is 1. A position before the first tag gives -1.
        final int count = tags.size();
        int bestIndex = -1;
        for (int i = 0; i < count; i++) {
            if (currentPosition >= tags.get(i).getTime()) {
                bestIndex = i;
            } else {
                // We exceeded the current time
                break;
            }
        }

        // Redraws only when the reached row changes, so frequent position updates do not rebind
        // the list each time.
        if (selectedIndex != bestIndex) {
            selectedIndex = bestIndex;
            notifyDataSetChanged();
        }
    }

    public void setTags(TagList tags) {
        if (tags == null)
            throw new IllegalArgumentException();
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int i) {
        return tags.get(i);
    }

    @Override
    public long getItemId(int i) {
        // A tag's time serves as its row id, so two tags with the same time share an id.
        return tags.get(i).getTime();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = fragment.getLayoutInflater(fragment.getArguments());
            view = inflater.inflate(R.layout.view_tag_item, null);
            TagViewHolder holder = new TagViewHolder();
            holder.timeText = (TextView) view.findViewById(R.id.view_tag_item_textview_time);
            holder.labelText = (TextView) view.findViewById(R.id.view_tag_item_textview_label);
            holder.menuButton = view.findViewById(R.id.view_tag_item_imageview_menu);
            view.setTag(holder);
        }

        TagViewHolder holder = (TagViewHolder) view.getTag();
        Tag tag = tags.get(i);
        // Rows up to and including selectedIndex get reachedColor, and later rows get
        // upcomingColor; when selectedIndex is -1, every row is upcoming. Both branches set a
        // color because a recycled view keeps its previous one.
        if (i > selectedIndex) {
            view.setBackgroundColor(upcomingColor);
        } else {
            view.setBackgroundColor(reachedColor);
        }
        holder.labelText.setText(tag.getLabel());
        // The time is split into whole minutes and leftover seconds. For example, 125000 ms gives
        // 2 minutes and 125 - 120 = 5 seconds, shown as "02:05". Minutes above 99 print with more
        // digits.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(tag.getTime());
        long seconds = TimeUnit.MILLISECONDS.toSeconds(tag.getTime()) -
                TimeUnit.MINUTES.toSeconds(minutes);
        holder.timeText.setText(String.format("%02d:%02d", minutes, seconds));

        // The row index is set on the button at every bind because a recycled button may still
        // hold another row's index.
        holder.menuButton.setTag(i);
        holder.menuButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        Analytics.logEvent(fragment, UserAction.OPEN_MENU_OVERFLOW_TAG);
        // One of the tag's overflow menu gets clicked now.
        PopupMenu popup = new PopupMenu(fragment.getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.fragment_tags_list, popup.getMenu());

        // The position is read when the menu opens and kept, so rename or delete receives that
        // index even if the list changes meanwhile.
        final int pos = (Integer) v.getTag();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = true;
                switch (item.getItemId()) {
                    case R.id.action_rename_tag:
                        return fragment.renameTag(item, pos);
                    case R.id.action_delete_tag:
                        return fragment.deleteTag(item, pos);
                    default:
                        Toaster.showNotImplemented(fragment.getActivity());
                        handled = false;
                        break;
                }
                return handled;
            }
        });
        popup.show();
    }
}
