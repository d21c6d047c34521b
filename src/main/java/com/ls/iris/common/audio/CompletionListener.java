/*
 * Ends the service's playback session through its stop method as soon as the player reaches the
 * end of its media.
 */
package com.ls.iris.common.audio;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {

	final MediaPlaybackServiceBase service;
	
	CompletionListener(MediaPlaybackServiceBase service) {
		this.service = service;
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		service.stop();
	}
}
