/*
 * Forwards a tag list item click to the fragment with the list and position; the row view and id
 * are not used.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.view.View;
import android.widget.AdapterView;

class TagItemClickListener implements AdapterView.OnItemClickListener {
    final TagsListFragment fragment;

    TagItemClickListener(TagsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.selectTag(parent, position);
    }
}
