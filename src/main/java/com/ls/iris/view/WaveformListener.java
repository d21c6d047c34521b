package com.ls.iris.view;

/**
 * Listener for listening to events regarding user interaction with the
 * {@link WaveformView}.
 */
public interface WaveformListener
{
	/**
	 * Called when dragging on the waveform starts.
	 */
	void onDragStart(WaveformView view);

	/**
	 * Called when the progress of the waveform has been changed.
	 */
	void onProgressChanged(WaveformView view, int progress, boolean fromUser);
	
	/**
	 * Called when dragging on the waveform ends.
	 */
	void onDragEnd(WaveformView view);
}
