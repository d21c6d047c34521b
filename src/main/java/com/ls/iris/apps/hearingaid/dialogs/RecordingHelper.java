/*
 * Manages recording files and their dialogs. Static methods pick the next free numbered file in
 * the recordings folder, look up a file's MediaStore audio id by its absolute path, and pass that
 * id to AudioManagementService when a recording is saved or deleted. Instance methods show the
 * no-space and save dialogs through the held activity's support fragment manager.
 */
package com.ls.iris.apps.hearingaid.dialogs;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.ls.iris.apps.hearingaid.audio.AudioManagementService;
import com.ls.iris.apps.hearingaid.ui.AmplifyFragment;
import com.ls.iris.common.FolderType;
import com.ls.iris.common.StorageDirs;
import com.ls.iris.engines.soundprocessing.output.recording.Recording;
import com.ls.soundamplifier.R;

import java.io.File;

public class RecordingHelper {
    private FragmentActivity activity;

    public RecordingHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public static final void saveRecording(Context context, Recording recording, String title) {
        // Recording is accepted where a File is expected, so the lookup uses its path; -1 is
        // passed on when no single match exists.
        long id = getMediaId(context, recording);
        AudioManagementService.saveRecording(context, id, title, recording.getDuration(), recording.length());
    }

    public static final void deleteRecording(Context context, File recording) {
        // The service is told before the file is removed; the file is deleted only if it still
        // exists.
        AudioManagementService.deleteRecording(context, getMediaId(context, recording));
        if (recording.exists()) {
            recording.delete();
        }
    }

    public static boolean isRecordOnStart(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("record_on_start", context.getResources().getBoolean(R.bool.default_record_on_launch));
    }

    private static long getMediaId(Context context, File file) {
        ContentResolver contentResolver = context.getContentResolver();

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = contentResolver.query(uri,
                RecordingProjection.projection,
                MediaStore.Audio.Media.DATA + "=?",
                new String[]{
                        file.getAbsolutePath()
                }, null
        );
        try {
            // Zero rows means the path is not indexed, and more than one means the match is
            // ambiguous; both give -1.
            if (cursor.getCount() != 1) {
                return -1;
            }
            cursor.moveToFirst();
            // Column 0 is _ID, the projection's only column.
            int idColumn = 0;
            return cursor.getLong(idColumn);
        } finally {
            cursor.close();
        }
    }


    public static File createRecordingFile(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AmplifyFragment.class.getSimpleName(), Context.MODE_PRIVATE);
        // The counter starts at 1 and lives in a private preference file named after
        // AmplifyFragment, not in the default preferences.
        int curNumber = sharedPreferences.getInt("files_num", 1);
        File file;
        StorageDirs.getFolder(FolderType.RECORDINGS).mkdirs();
        // Each pass formats the current number and then increments it: with counter 1 and numbers
        // 1 and 2 taken, the loop tries 1, 2 and 3, returns number 3 and leaves curNumber at 4.
        do {
            file = new File(
                    StorageDirs.getFolder(FolderType.RECORDINGS),
                    String.format(context.getString(R.string.Recording_d_wav), curNumber++));
        } while (file.exists());
        // The next call starts past the returned number, though the file itself is not created
        // here.
        sharedPreferences.edit().putInt("files_num", curNumber).apply();

        return file;
    }

    public void showNoSpaceDialog(NoSpaceListener listener) {
        NoSpaceDialogFragment f = new NoSpaceDialogFragment();
        f.setListener(listener);
        f.show(activity.getSupportFragmentManager(), "no_space_dialog");
    }

    public final void showSaveDialog(String defaultFileName, SaveListener listener) {
        SaveRecordingDialog f = new SaveRecordingDialog();
        f.setCancelable(true);
        f.setListener(listener);
        f.setDefaultName(defaultFileName);
        f.show(activity.getSupportFragmentManager(), "save_dialog");

    }

}
