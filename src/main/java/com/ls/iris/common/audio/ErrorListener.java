/*
 * Handles player errors by giving up audio focus and broadcasting the what and extra codes within
 * the app, where a bound screen can report them.
 */
package com.ls.iris.common.audio;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;

class ErrorListener implements MediaPlayer.OnErrorListener {

	final MediaPlaybackServiceBase service;
	
	ErrorListener(MediaPlaybackServiceBase service) {
		this.service = service;
	}
	
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		service.audioManager.abandonAudioFocus(service.focusListener);
		final Intent intent = new Intent("com.ls.iris.apps.recorder.audio.ACTION_PLAYBACK_ERROR");
		intent.putExtra("EXTRA_ERROR_WHAT", what);
		intent.putExtra("EXTRA_ERROR_EXTRA", extra);
		LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(intent);
		// Returning true marks the error as handled, so the player does not also call its
		// completion listener.
		return true;
	}
}
