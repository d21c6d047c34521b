/*
 * Reacts to system audio focus changes for the playback service: a duckable loss lowers the
 * volume, other losses pause, and a gain undoes only what this handler did. Both flags record this
 * handler's own actions, so a pause the user asked for is not resumed when focus comes back.
 */
package com.ls.iris.common.audio;

import android.media.AudioManager;

import com.ls.iris.common.logging.Logger;

class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
	
	final MediaPlaybackServiceBase service;
	boolean ducked;
	/**
	 * Set only when a focus loss, not the user, paused playback.
	 */
	boolean pausedByFocus;
	
	AudioFocusHandler(MediaPlaybackServiceBase service) {
		this.service = service;
		this.ducked = false;
		this.pausedByFocus = false;
	}
	
	// Lowers the playback volume while another app briefly holds focus.
	protected void duck() {
		if(service.player != null) {
			service.player.setVolume(0.3f, 0.3f);
		}
		this.ducked = true;
	}
	
	@Override
	public void onAudioFocusChange(int change) {
		switch(change) {
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
				if(service.isPlaying()) {
					duck();
				}
				break;
			}

			case AudioManager.AUDIOFOCUS_LOSS: {
				if(service.isPlaying()) {
					this.pausedByFocus = true;
					service.pause();
				}
				break;
			}
			
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
				if(service.isPlaying()) {
					this.pausedByFocus = true;
					service.pause();
				}
				break;
			}
				
			case AudioManager.AUDIOFOCUS_GAIN: {
				// Resume goes through play, which requests focus again before starting the player.
				if(pausedByFocus) {
					service.resume();
					pausedByFocus = false;
				}
				
				if(ducked) {
					if(service.player != null) {
						service.player.setVolume(1.0f, 1.0f);
					}
					
					ducked = false;
				}
				break;
			}
			
			default: {
				Logger.debug(MediaPlaybackServiceBase.TAG, "Unhandled audio focus change event");
				break;
			}
		}
	}
}
