/*
 * Announces within the app, by a local broadcast with no extras, that the player has finished
 * preparing its source.
 */
package com.ls.iris.common.audio;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;

class PreparedListener implements MediaPlayer.OnPreparedListener {
	
	final MediaPlaybackServiceBase service;
	
	PreparedListener(MediaPlaybackServiceBase service) {
		this.service = service;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		Intent i = new Intent("com.ls.iris.apps.recorder.audio.ACTION_PLAYBACK_PREPARED");
		// Sent through the application context rather than the service itself.
		LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(i);
	}
}
