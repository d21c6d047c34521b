/*
 * Turns MediaStore audio ids into content uris and hands them to the system share chooser, so
 * receiving apps read the files through MediaStore rather than by path.
 */
package com.ls.iris.apps.hearingaid.dialogs;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ls.soundamplifier.R;

import java.util.ArrayList;

/**
 * Sends recordings, given by their MediaStore ids, through the system share chooser.
 */
public final class ShareHelper {

    /**
     * One recording goes as ACTION_SEND, several as ACTION_SEND_MULTIPLE; each file is passed as
     * its MediaStore content uri.
     */
    public static void shareRecordings(Context context, long[] ids) {
        ArrayList<Uri> uris = new ArrayList<Uri>(ids.length);
        for (long id : ids) {
            uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
        }
        Intent intent;
        // An empty id array also takes the multiple branch and sends an empty list.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // The wildcard audio type lets every app that accepts audio offer itself, whatever the
        // recordings' exact format.
        intent.setType("audio/*");
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.Share)));
    }
}
