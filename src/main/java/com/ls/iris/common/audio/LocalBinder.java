/*
 * Returned from onBind so clients in the same process can reach the service object and call it
 * directly.
 */
package com.ls.iris.common.audio;

import android.os.Binder;

public final class LocalBinder extends Binder {

	final MediaPlaybackServiceBase service;

	public LocalBinder(MediaPlaybackServiceBase service) {
		this.service = service;
	}

	public MediaPlaybackServiceBase getService() {
		return this.service;
	}
}
