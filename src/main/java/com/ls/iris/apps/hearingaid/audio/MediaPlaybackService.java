package com.ls.iris.apps.hearingaid.audio;

import com.ls.iris.common.audio.MediaPlaybackServiceBase;

/**
 * The app's player of recordings. Playback, audio focus and the playback-state broadcasts are the
 * base service's; the player screen and the tags drawer bind to this one.
 */
public class MediaPlaybackService extends MediaPlaybackServiceBase {
}
