/*
 * Lists the audio columns queried for recordings; date_added and bookmark are given as literal
 * names.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.provider.MediaStore;

interface ProjectionColumns
{
    public static final String[] COLUMNS = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, "date_added",
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, "bookmark"
    };
}
