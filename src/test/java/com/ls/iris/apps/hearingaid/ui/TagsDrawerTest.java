/*
 * Exercises the player screen's tags drawer with a real three-second recording whose tag file
 * holds tags at 500 and 2000 ms. The playback service is bound before the player opens, so seeking
 * and the highlighted row follow actual playback positions. The drawer's loader reloads when the
 * tag file changes or the player refreshes. Rows are built fresh from the adapter each time, so
 * their text and background show its current state.
 */
package com.ls.iris.apps.hearingaid.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ls.iris.apps.hearingaid.audio.MediaPlaybackService;
import com.ls.iris.engines.soundprocessing.tags.AudioFileUtils;
import com.ls.iris.host.HostStandIns;
import com.ls.soundamplifier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TagsDrawerTest {

    private MediaPlaybackService service;
    private PlayerActivity player;
    private TagsListFragment drawer;
    private File tagFile;

    @Before
    public void setUp() throws Exception {
        HostStandIns.install();
        Uri uri = Recordings.record("Kitchen", 3);
        // The tag file is keyed by the recording's MediaStore id, taken from the end of its uri.
        tagFile = AudioFileUtils.tagFileFor(Recordings.app(), ContentUris.parseId(uri));
        AudioFileUtils.writeTags(Recordings.tags(500, "Door", 2000, "Bell"), tagFile);
        service = Recordings.playbackService();
        player = Recordings.openPlayer(uri).get();
        drawer = player.tagsFragment;
        // The loader fills the adapter asynchronously, so the tests begin only once both tags are
        // listed.
        Recordings.waitFor(() -> drawer.tagsAdapter != null && drawer.tagsAdapter.getCount() == 2);
    }

    private View row(int position) {
        // A null convert view makes the adapter build a new row, which reflects the current
        // selection.
        return drawer.tagsAdapter.getView(position, null, drawer.getListView());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void popup(int position, int action) {
        row(position).findViewById(R.id.view_tag_item_imageview_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the chosen item rather than through a click on the
        // shown menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(action));
    }

    @Test
    public void drawerListsTagsHighlightsTheReachedRowAndTapSeeks() throws Exception {
        // Times show as minutes and seconds: 500 ms shows as 00:00 and 2000 ms as 00:02.
        assertEquals("00:00", text(row(0), R.id.view_tag_item_textview_time));
        assertEquals("Door", text(row(0), R.id.view_tag_item_textview_label));
        assertEquals("00:02", text(row(1), R.id.view_tag_item_textview_time));

        // After 1.1 s of clock, playback has passed the first tag at 500 ms but not the second at
        // 2000 ms, so only row 0 is highlighted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0, drawer.tagsAdapter.selectedIndex);
        assertEquals(0xfff0f0f0, ((ColorDrawable) row(0).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) row(1).getBackground()).getColor());

        ListView list = drawer.getListView();
        // The item id passed is the second tag's time, 2000 ms; the tap seeks playback there and
        // the selection follows.
        list.performItemClick(row(1), 1, 2000);
        Recordings.waitFor(() -> service.getPosition() >= 2000);
        assertEquals(1, drawer.tagsAdapter.selectedIndex);
    }

    @Test
    public void popupRenamesAndDeletesAndAChangedFileReloads() throws Exception {
        popup(0, R.id.action_rename_tag);
        Recordings.confirm("Front door");
        // Renaming rewrites the tag file, and the other tag keeps its time and place.
        Recordings.waitFor(() -> Recordings.stored(tagFile).toString().equals("[500,Front door],[2000,Bell]"));

        popup(1, R.id.action_delete_tag);
        Recordings.confirm(null);
        Recordings.waitFor(() -> Recordings.stored(tagFile).toString().equals("[500,Front door]"));

        // A file changed outside the drawer is picked up without a refresh, by the drawer and by
        // the player's own tag list.
        AudioFileUtils.writeTags(Recordings.tags(100, "A", 200, "B", 300, "C"), tagFile);
        Recordings.waitFor(() -> drawer.tagsAdapter.getCount() == 3 && player.playerFragment.tags.size() == 3);

        // A load that finds no file empties the list; the next load that finds one fills it again.
        tagFile.delete();
        // The refresh starts a new load, which finds no file.
        player.refresh();
        Recordings.waitFor(() -> drawer.getListAdapter().getCount() == 0);
        AudioFileUtils.writeTags(Recordings.tags(400, "D"), tagFile);
        player.refresh();
        Recordings.waitFor(() -> drawer.getListAdapter().getCount() == 1);
    }

}
