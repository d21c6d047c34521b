/*
 * Re-exports the generated resource ids of the app's R class, so views can read their MediaButton
 * and JbTimeView attributes without importing that R class. Each index constant is the position of
 * its attribute inside the matching array. A TypedArray obtained with that array is therefore read
 * at that index. The values change with each resource build, so they are copied from R rather than
 * written as numbers.
 */
package com.ls.iris.apps.hearingaid;

import com.ls.soundamplifier.R;

/**
 * Styleable attribute arrays of MediaButton and JbTimeView, with the indexes they read (the
 * generated R.styleable values, declared in res/values/attrs.xml).
 */
public final class Styleable
{
	/**
	 * Pass this array to obtainStyledAttributes and read the result with the four MediaButton
	 * indexes below; they mean nothing against another array.
	 */
	public static final int[] MediaButton = R.styleable.MediaButton;
	public static final int MediaButton_buttonIcon = R.styleable.MediaButton_buttonIcon;
	public static final int MediaButton_recordText = R.styleable.MediaButton_recordText;
	public static final int MediaButton_pausedText = R.styleable.MediaButton_pausedText;
	public static final int MediaButton_runningText = R.styleable.MediaButton_runningText;

	/**
	 * The ten JbTimeView indexes below are valid only in a TypedArray obtained with this array.
	 */
	public static final int[] JbTimeView = R.styleable.JbTimeView;
	public static final int JbTimeView_valueTextSize = R.styleable.JbTimeView_valueTextSize;
	public static final int JbTimeView_labelTextSize = R.styleable.JbTimeView_labelTextSize;
	public static final int JbTimeView_itemGap = R.styleable.JbTimeView_itemGap;
	public static final int JbTimeView_hourLabel = R.styleable.JbTimeView_hourLabel;
	public static final int JbTimeView_minuteLabel = R.styleable.JbTimeView_minuteLabel;
	public static final int JbTimeView_secondLabel = R.styleable.JbTimeView_secondLabel;
	public static final int JbTimeView_suffixTextSize = R.styleable.JbTimeView_suffixTextSize;
	public static final int JbTimeView_suffix = R.styleable.JbTimeView_suffix;
	public static final int JbTimeView_time = R.styleable.JbTimeView_time;
	public static final int JbTimeView_timeFormat = R.styleable.JbTimeView_timeFormat;
}
