/*
 * Receives player info events but handles none of them.
 */
package com.ls.iris.common.audio;

import android.media.MediaPlayer;

class InfoListener implements MediaPlayer.OnInfoListener {
	final MediaPlaybackServiceBase service;
	InfoListener(MediaPlaybackServiceBase service) {
		this.service = service;
	}
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// False tells the player the event was not handled.
		return false;
	}
}
