/*
 * Re-exports the generated styleable arrays and index constants for the waveform and equalizer
 * views, so that view code refers to them from this package. Each int array is passed to
 * obtainStyledAttributes, and each index picks one attribute out of the TypedArray that call
 * returns. An index is meaningful only with its own array. SampleLayer.init reads WaveformView
 * with the normal color, selected color and stroke width indexes.
 */
package com.ls.iris.view;

import com.ls.soundamplifier.R;

/**
 * Styleable attribute arrays of the views in this package, with the indexes their init methods
 * read (the generated R.styleable values, declared in res/values/attrs.xml).
 */
public final class StyleableRes
{
	/**
	 * Waveform attributes: stroke widths and colors for the wave, axis, tags and play position,
	 * along with axis visibility, tag text size and tag gap.
	 */
	public static final int[] WaveformView = R.styleable.WaveformView;
	public static final int WaveformView_waveStrokeWidth = R.styleable.WaveformView_waveStrokeWidth;
	public static final int WaveformView_axisStrokeWidth = R.styleable.WaveformView_axisStrokeWidth;
	public static final int WaveformView_waveColorNormal = R.styleable.WaveformView_waveColorNormal;
	public static final int WaveformView_waveColorSelected = R.styleable.WaveformView_waveColorSelected;
	public static final int WaveformView_axisColor = R.styleable.WaveformView_axisColor;
	public static final int WaveformView_axisVisible = R.styleable.WaveformView_axisVisible;
	public static final int WaveformView_tagTextColor = R.styleable.WaveformView_tagTextColor;
	public static final int WaveformView_tagTextSize = R.styleable.WaveformView_tagTextSize;
	public static final int WaveformView_tagStrokeWidth = R.styleable.WaveformView_tagStrokeWidth;
	public static final int WaveformView_tagVerticalGap = R.styleable.WaveformView_tagVerticalGap;
	public static final int WaveformView_playPositionStrokeWidth = R.styleable.WaveformView_playPositionStrokeWidth;
	public static final int WaveformView_playPositionStrokeColor = R.styleable.WaveformView_playPositionStrokeColor;
	public static final int WaveformView_playPositionShadeColor = R.styleable.WaveformView_playPositionShadeColor;

	/**
	 * Equalizer attributes: upper and lower bounds, whether the master, labels and scale are
	 * shown, band gap and scale line color.
	 */
	public static final int[] EqualizerView = R.styleable.EqualizerView;
	public static final int EqualizerView_upperBound = R.styleable.EqualizerView_upperBound;
	public static final int EqualizerView_lowerBound = R.styleable.EqualizerView_lowerBound;
	public static final int EqualizerView_showMaster = R.styleable.EqualizerView_showMaster;
	public static final int EqualizerView_showLabels = R.styleable.EqualizerView_showLabels;
	public static final int EqualizerView_bandGap = R.styleable.EqualizerView_bandGap;
	public static final int EqualizerView_scaleLineColor = R.styleable.EqualizerView_scaleLineColor;
	public static final int EqualizerView_showScale = R.styleable.EqualizerView_showScale;
}
