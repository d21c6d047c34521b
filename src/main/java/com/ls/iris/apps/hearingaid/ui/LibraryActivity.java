/*
 * Shows the recordings through a CursorLoader that queries MediaStore audio rows whose path lies
 * under the Recordings folder, newest first, and feeds them to a RecordingCursorAdapter. A tap
 * opens PlayerActivity with the row's content uri. Rename, delete and share come in two forms: one
 * takes a grid position from the item popup, the other the action mode's checked items. Both forms
 * reach AudioManagementService or ShareHelper, so every change happens in MediaStore and reaches
 * the grid through the loader.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ls.iris.apps.hearingaid.audio.AudioManagementService;
import com.ls.iris.apps.hearingaid.dialogs.ShareHelper;
import com.ls.iris.common.FolderType;
import com.ls.iris.common.StorageDirs;
import com.ls.iris.common.logging.Dialogs;
import com.ls.iris.common.logging.InputCallback;
import com.ls.soundamplifier.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the recordings in the Recordings folder, as the MediaStore lists them. A tap opens the
 * player; the item popup and the multi-select action mode rename, delete and share them.
 */
public class LibraryActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * FROM and TO pair up by index: title, date_added, duration and bookmark go to the title,
     * date, time and soundwave views, so both arrays must keep the same length and order.
     */
    private static final String[] FROM = {
            MediaStore.Audio.Media.TITLE, "date_added", MediaStore.Audio.Media.DURATION, "bookmark"
    };
    private static final int[] TO = {
            R.id.grid_item_recording_textview_title, R.id.grid_item_recording_textview_date,
            R.id.grid_item_recording_textview_timemodified, R.id.grid_item_recording_imageview_soundwave
    };

    GridView listView;
    private RecordingCursorAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LibraryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        setTitle(R.string.Library);
        listView = (GridView) findViewById(R.id.activity_library_gridview);
        // Starts with no cursor; onLoadFinished swaps one in once the query completes.
        adapter = new RecordingCursorAdapter(this, this, FROM, TO, null);
        listView.setAdapter(adapter);
        listView.setMultiChoiceModeListener(new LibraryActionModeCallback(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LibraryActivity.this, PlayerActivity.class);
                intent.setData(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
                startActivity(intent);
            }
        });
        // Loader id 0 is the only loader here; initLoader reuses an existing loader after a
        // configuration change instead of querying again.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String folder = StorageDirs.getFolder(FolderType.RECORDINGS).getAbsolutePath();
        // The pattern matches any path that starts with the folder and a slash, so files in
        // subfolders are listed too: with folder /sdcard/Recordings, both /sdcard/Recordings/a.m4a
        // and /sdcard/Recordings/x/b.m4a match.
        return new CursorLoader(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ProjectionColumns.COLUMNS,
                MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{folder + "/%"}, "date_added DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its cursor before the loader closes it, so the grid never reads a
        // closed cursor.
        adapter.swapCursor(null);
    }

    private String titleAt(int position) {
        // The adapter's item is cast to a Cursor and read at its current row, which is the row for
        // the given position.
        Cursor c = (Cursor) adapter.getItem(position);
        return c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
    }

    private List<Integer> checkedPositions() {
        List<Integer> positions = new ArrayList<Integer>();
        // Unchecked items can stay in this array with the value false, so only true entries are
        // kept; the keys come out in ascending position order.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                positions.add(checked.keyAt(i));
            }
        }
        return positions;
    }

    boolean rename(MenuItem item, int position) {
        // The id is read before the dialog opens, so the rename still targets this row if the grid
        // reloads while the user types.
        final long id = adapter.getItemId(position);
        Dialogs.showInputDialog(this, getString(R.string.Rename), getString(R.string.Rename_audio_record),
                titleAt(position), new InputCallback() {
                    @Override
                    public void onInput(DialogInterface dialog, int which, String input) {
                        // Only the positive button sends the new title to the service.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            AudioManagementService.renameRecording(LibraryActivity.this, id, input);
                        }
                    }
                });
        return true;
    }

    boolean delete(MenuItem item, int position) {
        List<Integer> positions = new ArrayList<Integer>();
        positions.add(position);
        confirmDelete(positions, null);
        return true;
    }

    boolean share(MenuItem item, int position) {
        ShareHelper.shareRecordings(this, new long[]{adapter.getItemId(position)});
        return true;
    }

    void rename(ActionMode mode, MenuItem item) {
        // With several items selected, only the lowest checked position is renamed, and the mode
        // ends at once, before the user answers the dialog.
        rename(item, checkedPositions().get(0));
        mode.finish();
    }

    void delete(ActionMode mode, MenuItem item) {
        // The action mode is handed to the confirmation, which finishes it only after the
        // deletions have been sent.
        confirmDelete(checkedPositions(), mode);
    }

    void share(ActionMode mode, MenuItem item) {
        // Reads the checked ids directly rather than positions; these are only valid when the
        // adapter reports stable ids.
        ShareHelper.shareRecordings(this, listView.getCheckedItemIds());
        mode.finish();
    }

    void selectAll(ActionMode mode, MenuItem item) {
        // Checks every item one call at a time, so the action mode's listener sees each change.
        for (int i = 0; i < listView.getCount(); i++) {
            listView.setItemChecked(i, true);
        }
    }

    /**
     * Asks once for the recordings at the positions; on Delete each file and its MediaStore entry
     * go, and the action mode, if any, ends.
     */
    private void confirmDelete(List<Integer> positions, final ActionMode mode) {
        // Ids and titles are read while the dialog is built, so the deletion acts on those rows
        // even if positions shift before the user confirms; two rows titled A and B give the names
        // "A, B".
        final long[] ids = new long[positions.size()];
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            ids[i] = adapter.getItemId(positions.get(i));
            names.append(i == 0 ? "" : ", ").append(titleAt(positions.get(i)));
        }
        String message = String.format(getString(R.string.Do_you_really_want_to_delete_s_audio_record_), names);
        Dialogs.showConfirmDialog(this, getString(R.string.Delete_audio_record), message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // One service intent per recording; the service handles them one after
                        // another on its worker thread.
                        for (long id : ids) {
                            AudioManagementService.deleteRecording(LibraryActivity.this, id);
                        }
                        if (mode != null) {
                            mode.finish();
                        }
                    }
                });
    }
}
