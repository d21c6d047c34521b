package com.ls.iris.apps.hearingaid.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.Button;

import com.ls.soundamplifier.R;

public class ButtonReplay extends Button
{
	public ButtonReplay(Context context)
	{
		super(context);
		init(context);
	}


	public ButtonReplay(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}


	public ButtonReplay(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}


	private void init(Context context)
	{
		// Set the font
		if (!isInEditMode())
		{
			Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Regular.ttf");
			setTypeface(tf);
		}

		// Style the text
		Spannable span = buildSecondLineSpan(getText().toString());
		// Only text present at construction is styled here. Later text must go through
		// setTextStyled, because a plain setText skips the span.
		if (span != null)
		{
			super.setText(span);
		}
	}


	/**
	 * Second line styling
	 *
	 * @param text text to style
	 * @return the styled text
	 */
	protected Spannable buildSecondLineSpan(String text)
	{
		// If second line not found then can't built style
		int start = text.indexOf('\n');
		// The span runs from the first newline to the end of the text, so the newline and
		// everything after it get the second-line size.
		int end = text.length();
		if (start == -1)
		{
			// Null means single-line text, and callers then fall back to the plain string.
			return null;
		}

		// Build feature spans
		Spannable span = new SpannableString(text);

		span.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen
				.fragment_amplify_button_replay_textsize_line2)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return span;
	}


	/**
	 * Styles text and calls {@link #setText(CharSequence)}
	 *
	 * @param text text to set after styling is added
	 */
	public void setTextStyled(String text)
	{
		// Apply the style then set it
		Spannable span = buildSecondLineSpan(text);
		if (span != null)
		{
			super.setText(span);
		}
		else
		{
			super.setText(text);
		}
	}
}
