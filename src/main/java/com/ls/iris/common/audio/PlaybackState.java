/*
 * States carried in the service's playback state broadcasts.
 */
package com.ls.iris.common.audio;

public enum PlaybackState {
	STOPPED,
	STARTED,
	PAUSED,
}
