/*
 * Cursor adapter for the drawer's profile list. It observes content changes and binds each row
 * through a ProfileItemHandler that shares the same TuneFragment.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.Context;
import android.database.Cursor;

class ProfileCursorAdapter extends android.support.v4.widget.SimpleCursorAdapter {
    final TuneFragment fragment;

    public ProfileCursorAdapter(TuneFragment fragment, Context context, int layout, Cursor c,
                                String[] from, int[] to) {
        super(context, layout, c, from, to, android.widget.CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        this.fragment = fragment;
        setViewBinder(new ProfileItemHandler(fragment));
    }
}
