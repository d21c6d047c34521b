/*
 * Query projection holding only the media _ID, so getMediaId reads column 0.
 */
package com.ls.iris.apps.hearingaid.dialogs;

import android.provider.MediaStore;

interface RecordingProjection {
    final String[] projection = new String[]{
            MediaStore.Audio.Media._ID
    };

}
