/*
 * Base service that owns one MediaPlayer and wraps its play, pause, seek and stop around audio
 * focus. onCreate builds the player and wires the listener classes and the focus handler back to
 * this service, and onDestroy releases the player. Callers set a data source, which prepares the
 * player synchronously, before calling play. Each state change is announced as a local broadcast
 * carrying a PlaybackState, and focus is abandoned on pause and stop.
 */
package com.ls.iris.common.audio;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ls.iris.common.logging.Logger;

import java.io.IOException;

public abstract class MediaPlaybackServiceBase extends Service {
	
	static final String TAG = Logger.getTag(MediaPlaybackServiceBase.class);
	
	AudioFocusHandler focusListener;
	AudioManager audioManager;
	/**
	 * Kept from the last play call that passed one; resume passes null, so the stored intent
	 * stays.
	 */
	protected PendingIntent mediaButtonIntent;
	protected Uri dataSource;
	MediaPlayer player;
	
	private void broadcastPaused() {
		Intent i = new Intent("com.ls.iris.apps.recorder.audio.ACTION_PLAYBACK_STATE_CHANGED");
		i.putExtra("EXTRA_PLAYBACK_STATE", PlaybackState.PAUSED);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
	}

	private void broadcastStarted() {
		Intent i = new Intent("com.ls.iris.apps.recorder.audio.ACTION_PLAYBACK_STATE_CHANGED");
		i.putExtra("EXTRA_PLAYBACK_STATE", PlaybackState.STARTED);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
	}

	private void broadcastStopped() {
		Intent i = new Intent("com.ls.iris.apps.recorder.audio.ACTION_PLAYBACK_STATE_CHANGED");
		i.putExtra("EXTRA_PLAYBACK_STATE", PlaybackState.STOPPED);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
	}
	
	protected void notifyStarted() {
		broadcastStarted();
	}
	
	public void seek(int position) {
		player.seekTo(position);
	}
	
	public void play(PendingIntent mediaButtonIntent) {
		// Transient focus is requested on every play, including resumes started by the focus
		// handler.
		final int audioFocus = this.audioManager.requestAudioFocus(focusListener,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		
		// If focus is refused, the player is not started and no broadcast is sent.
		if(audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			if(mediaButtonIntent != null) {
				this.mediaButtonIntent = mediaButtonIntent;
			}
				
			player.start();
			notifyStarted();
		}
	}
	
	public void setDataSource(Uri dataSource) throws IOException {
		this.dataSource = dataSource;
		// Back to idle, so a second source can follow the first on the same player.
		player.reset();
		player.setDataSource(this, dataSource);
		// Synchronous prepare blocks until the player can start; if it throws, the new source is
		// still recorded in dataSource.
		player.prepare();
		Logger.debug(TAG, "Data source set: " + dataSource);
	}
	
	protected void stop() {
		this.audioManager.abandonAudioFocus(focusListener);
		broadcastStopped();
		// True also removes the foreground notification.
		stopForeground(true);
	}
	
	protected void notifyPaused() {
		this.audioManager.abandonAudioFocus(focusListener);
		broadcastPaused();
	}
	
	public void resume() {
		play(null);
	}
	
	public void pause() {
		if(player != null) {
			player.pause();
			notifyPaused();
		}
	}
	
	public int getPosition() {
		return this.player.getCurrentPosition();
	}
	
	public boolean isPlaying() {
		// Reports false once the player has been released, which keeps the focus handler from
		// acting.
		return this.player != null ? this.player.isPlaying() : false;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// A new binder on each bind, and every one returns this same service.
		return new LocalBinder(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		audioManager =
				(AudioManager) getSystemService(Context.AUDIO_SERVICE);
		focusListener = new AudioFocusHandler(this);
		player = new MediaPlayer();
		player.setOnCompletionListener(new CompletionListener(this));
		player.setOnInfoListener(new InfoListener(this));
		player.setOnErrorListener(new ErrorListener(this));
		player.setOnPreparedListener(new PreparedListener(this));
		Logger.debug(TAG, "Service Started [OK]");
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	player.release();
    	// The null checks in pause, isPlaying and the focus handler depend on this reset.
    	player = null;
    	Logger.debug(TAG, "Service Stopped [OK]");
    }
}
