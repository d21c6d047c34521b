/*
 * Checks the recordings library. setUp stores two recordings through Recordings, opens
 * LibraryActivity and waits until its list shows both. Each test then drives the list as a user
 * would, through item views, their popup menus or the multi-choice action mode. Results are
 * checked in the media store through Recordings.title, on disk, and in the list count. The list
 * reloads asynchronously, so tests poll with Recordings.waitFor.
 */
package com.ls.iris.apps.hearingaid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ls.iris.common.FolderType;
import com.ls.iris.common.StorageDirs;
import com.ls.iris.host.HostStandIns;
import com.ls.soundamplifier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    private Uri kitchen;
    private Uri hall;
    private LibraryActivity library;

    @Before
    public void setUp() throws Exception {
        HostStandIns.install();
        // The second argument sets the length in seconds, as the grid shows: 2 becomes 00:02 and
        // 65 becomes 01:05.
        kitchen = Recordings.record("Kitchen", 2);
        hall = Recordings.record("Hall", 65);
        library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // The list fills asynchronously, so setUp waits until both rows are present.
        Recordings.waitFor(() -> library.listView.getCount() == 2);
    }

    private int position(Uri uri) {
        // Finds a recording's row by matching its media id against each item id, so the tests
        // don't depend on list order; -1 when the recording is absent.
        for (int i = 0; i < library.listView.getCount(); i++) {
            if (library.listView.getItemIdAtPosition(i) == ContentUris.parseId(uri)) {
                return i;
            }
        }
        return -1;
    }

    private View item(Uri uri) {
        // Builds a fresh row view from the adapter, so it reflects the current data rather than an
        // old view on screen.
        return library.listView.getAdapter().getView(position(uri), null, library.listView);
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void gridShowsTitleDateAndDurationAndTapOpensThePlayer() {
        View item = item(hall);
        assertEquals("Hall", text(item, R.id.grid_item_recording_textview_title));
        assertEquals("01:05", text(item, R.id.grid_item_recording_textview_timemodified));
        assertFalse(text(item, R.id.grid_item_recording_textview_date).isEmpty());
        assertEquals("00:02", text(item(kitchen), R.id.grid_item_recording_textview_timemodified));

        // Tapping a row opens PlayerActivity with the recording's URI as its data.
        library.listView.performItemClick(item, position(hall), ContentUris.parseId(hall));
        Intent open = shadowOf(library).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(hall, open.getData());
    }

    @Test
    public void itemPopupRenamesSharesAndDeletes() throws Exception {
        item(kitchen).findViewById(R.id.grid_item_recording_imageview_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener menu = shadowOf(popup).getOnMenuItemClickListener();

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.action_rename));
        // Recordings.confirm answers the open dialog. Rename changes the media title at once, and
        // the row follows once the list reloads.
        Recordings.confirm("Porch");
        assertEquals("Porch", Recordings.title(kitchen));
        Recordings.waitFor(() -> "Porch".equals(text(item(kitchen), R.id.grid_item_recording_textview_title)));

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.action_share));
        Intent send = Recordings.shared(library);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(kitchen, send.getParcelableExtra(Intent.EXTRA_STREAM));

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.action_delete));
        // Deleting removes both the media entry and the WAV file from the recordings folder.
        Recordings.confirm(null);
        assertNull(Recordings.title(kitchen));
        assertFalse(new File(StorageDirs.getFolder(FolderType.RECORDINGS), "Kitchen.wav").exists());
        Recordings.waitFor(() -> library.listView.getCount() == 1);
    }

    @Test
    public void actionModeCountsSelectsAllSharesAndDeletes() throws Exception {
        library.listView.setItemChecked(0, true);
        // The action mode and its callback are private fields of AbsListView, read by reflection;
        // the mode's title shows the checked count.
        ActionMode mode = ReflectionHelpers.getField(library.listView, "mChoiceActionMode");
        AbsListView.MultiChoiceModeListener actions = ReflectionHelpers.getField(library.listView, "mMultiChoiceModeCallback");
        assertEquals("1", mode.getTitle().toString());

        actions.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_select_all));
        assertEquals("2", mode.getTitle().toString());
        // Rename applies to a single recording, so it is hidden once two are selected.
        assertFalse(mode.getMenu().findItem(R.id.action_rename).isVisible());

        actions.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_share));
        Intent send = Recordings.shared(library);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(streams.contains(kitchen) && streams.contains(hall));

        // Both rows are checked again and the mode is read afresh before the delete.
        library.listView.setItemChecked(0, true);
        library.listView.setItemChecked(1, true);
        mode = ReflectionHelpers.getField(library.listView, "mChoiceActionMode");
        actions.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_delete));
        Recordings.confirm(null);
        assertNull(Recordings.title(kitchen));
        assertNull(Recordings.title(hall));
        Recordings.waitFor(() -> library.listView.getCount() == 0);
    }
}
