/*
 * Holds the MediaStore audio query projection: row ID, duration, title and data path, in that
 * order.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.provider.BaseColumns;
import android.provider.MediaStore;

interface AudioColumns {
    String[] PROJECTION = new String[]{
            BaseColumns._ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA
    };
}
