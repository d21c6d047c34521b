/*
 * Shows one recording: the player fragment loads the audio named by the intent's MediaStore uri,
 * the tags fragment gets the same uri, and selecting a tag seeks the player to that tag's time. A
 * file observer on the recording's tag file is given this activity and watches only between
 * onStart and onStop, and refresh reloads the tags in both fragments. Both fragments come from the
 * layout, so setContentView must run before they are looked up.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.ls.iris.engines.soundprocessing.tags.AudioFileUtils;
import com.ls.iris.engines.soundprocessing.tags.Tag;
import com.ls.soundamplifier.R;

/**
 * Plays the recording whose MediaStore uri is the intent's data, with its tags in the end drawer.
 * Changes to the recording's tag file reload the tags in both.
 */
public class PlayerActivity extends BaseActivity implements NameCallback, TagSelectListener {

    RecordingPlayerFragment playerFragment;
    TagsListFragment tagsFragment;
    boolean tagsNoticed;
    private PlayerFileObserver tagFileObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        playerFragment = (RecordingPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.activity_player_fragment_player);
        tagsFragment = (TagsListFragment) getSupportFragmentManager().findFragmentById(R.id.activity_player_fragment_drawer_tags);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.activity_player_drawerlayout);
        drawerLayout.setDrawerListener(new PlayerDrawerListener(this));

        // The uri's last segment must be a numeric id, because ContentUris.parseId reads it to
        // locate the tag file.
        Uri uri = getIntent().getData();
        playerFragment.loadAudio(uri);
        tagsFragment.setAudioUri(uri);
        tagFileObserver = new PlayerFileObserver(this,
                AudioFileUtils.tagFileFor(this, ContentUris.parseId(uri)).getAbsolutePath());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopWatching in onStop, so tag file changes are seen only while the activity
        // is started.
        tagFileObserver.startWatching();
    }

    @Override
    protected void onStop() {
        super.onStop();
        tagFileObserver.stopWatching();
    }

    /**
     * The tag file changed: both the waveform marks and the drawer's list load it again.
     */
    void refresh() {
        playerFragment.restartTagLoader();
        tagsFragment.reloadTags();
    }

    @Override
    public void onResult(String name) {
        setTitle(name);
    }

    @Override
    public void onTagSelected(Tag selected) {
        playerFragment.seekTo(selected.getTime());
    }
}
