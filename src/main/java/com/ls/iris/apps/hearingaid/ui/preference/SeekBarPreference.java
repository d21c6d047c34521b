/*
 * Lets the user pick an integer between a minimum and a maximum with a slider in a dialog, and
 * stores it as the preference's persisted int. The bounds and the default value are read from XML
 * attributes during construction. When the dialog view is created, the persisted value is loaded
 * into currentValue and mapped onto a zero-based seekbar range. Slider moves update currentValue
 * and its label, but only a positive close of the dialog persists the value and notifies
 * listeners.
 */
package com.ls.iris.apps.hearingaid.ui.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ls.soundamplifier.R;

/**
 * An {@link android.preference.DialogPreference} that presents the user with a
 * seekbar (slider) to adjust a value.
 */
public final class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
	private SeekBar seekBar;
	private TextView minValueView;
	private TextView maxValueView;
	private TextView currentValueView;
	private int defaultValue;
	private int minValue;
	private int maxValue;
	private int currentValue;

	/**
	 * Uses currentValue both to pick the plural form and as the number put into that pattern. It
	 * needs currentValueView, which is only bound in onCreateDialogView.
	 */
	private void updateCurrentText()
	{
		String pattern = getContext().getResources()
				.getQuantityString(R.plurals.N_seconds, currentValue);
		currentValueView.setText(String.format(pattern, currentValue));
	}

	private void readAttributes(Context context, AttributeSet attrs)
	{
		// Min and max come from the app's own namespace, with fallbacks of 2 and 10. The default
		// comes from android:defaultValue, with a fallback of 5.
		minValue = attrs
				.getAttributeIntValue("http://schemas.android.com/apk/res/com.ls.iris.apps.hearingaid", "minValue", 2);
		maxValue = attrs
				.getAttributeIntValue("http://schemas.android.com/apk/res/com.ls.iris.apps.hearingaid", "maxValue", 10);
		defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 5);
	}

	public void setMinValue(int minValue)
	{
		this.minValue = minValue;
		// The seekbar range is only derived from minValue and maxValue in onCreateDialogView, so
		// this call changes only the label and the stored bound.
		if (minValueView != null)
			minValueView.setText(String.valueOf(this.minValue));
	}

	public void setMaxValue(int maxValue)
	{
		this.maxValue = maxValue;
		if (maxValueView != null)
			maxValueView.setText(String.valueOf(this.maxValue));
	}

	@Override
	public CharSequence getSummary()
	{
		// Reads storage rather than currentValue, so the summary shows only committed values.
		int value = getPersistedInt(defaultValue);
		String pattern = getContext().getResources().getQuantityString(R.plurals.N_seconds, value);
		return String.format(pattern, value);
	}

	@Override
	protected View onCreateDialogView()
	{
		currentValue = getPersistedInt(defaultValue);
		View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_preference_slider, null);
		seekBar = (SeekBar) v.findViewById(R.id.dialog_preference_seekbar_duration);
		// The seekbar always starts at 0, so the range is shifted by minValue. With min 2 and max
		// 10, the bar's max is 8 and a stored 5 becomes progress 3.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(currentValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);
		minValueView = (TextView) v.findViewById(R.id.dialog_preference_textview_value_min);
		minValueView.setText(String.valueOf(minValue));
		maxValueView = (TextView) v.findViewById(R.id.dialog_preference_textview_value_max);
		maxValueView.setText(String.valueOf(maxValue));
		currentValueView = (TextView) v.findViewById(R.id.dialog_preference_textview_value_current);
		updateCurrentText();
		return v;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		// A cancel leaves storage untouched. The discarded currentValue is replaced from storage
		// the next time the dialog view is created.
		if (positiveResult)
		{
			if (shouldPersist())
				persistInt(currentValue);
			notifyChanged();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Reverses the offset applied in onCreateDialogView: progress 3 with a min of 2 gives 5.
		currentValue = minValue + progress;
		updateCurrentText();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

	public SeekBarPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}
}
