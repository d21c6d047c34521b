package com.ls.iris.apps.hearingaid.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ls.iris.common.logging.Logger;
import com.ls.soundamplifier.R;

import java.util.concurrent.TimeUnit;

/**
 * Draws two value/label pairs, minutes and seconds or hours and minutes, plus an optional suffix
 * aligned to the bottom.
 */
public class JbTimeView extends View
{
	private static final String TAG = Logger.getTag(JbTimeView.class);

	/**
	 * Time digits string representations
	 */
	private String hourText;
	private String minuteText;
	private String secondText;
	/**
	 * Hour Minute Second labels
	 */
	private String hourLabel;
	private String minuteLabel;
	private String secondLabel;
	private String suffix;

	/**
	 * Space between items, px
	 */
	private float gap;
	/**
	 * Digits text size, px
	 */
	private float textSize;
	private float labelTextSize;
	private Paint valuePaint;
	private Paint lightValuePaint;
	private Paint suffixPaint;
	private Paint labelPaint;

	private PointF hourValuePos;
	private Rect hourLabelBounds;
	private Rect hourTextBounds;
	private PointF hourLabelPos;
	private PointF minuteValuePos;
	private PointF minuteLabelPos;
	private PointF secondValuePos;
	private PointF secondLabelPos;
	private Rect minuteLabelBounds;
	private Rect minuteTextBounds;
	private PointF suffixPos;
	private Rect secondTextBounds;
	private Rect secondLabelBounds;
	private Rect suffixBounds;

	private TimeFormat mode = TimeFormat.MINUTE_SECOND;
	private long currentTime;

	public JbTimeView(Context context)
	{
		super(context);
		init(null, 0);
	}

	public JbTimeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs, 0);
	}

	public JbTimeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle)
	{
		Resources res = getResources();

		hourText = "0";
		minuteText = "00";
		secondText = "00";

		hourTextBounds = new Rect();
		hourLabelBounds = new Rect();
		secondTextBounds = new Rect();
		minuteLabelBounds = new Rect();
		minuteTextBounds = new Rect();
		secondLabelBounds = new Rect();

		hourValuePos = new PointF();
		minuteValuePos = new PointF();
		secondValuePos = new PointF();
		hourLabelPos = new PointF();
		minuteLabelPos = new PointF();
		secondLabelPos = new PointF();
		suffixPos = new PointF();

		// Load attributes
		final TypedArray a = getContext().obtainStyledAttributes(
				attrs, R.styleable.JbTimeView, defStyle, 0);

		textSize = a.getDimension(0,
				res.getDimension(R.dimen.default_jbtimeview_textsize));

		labelTextSize = a.getDimension(1,
				res.getDimension(R.dimen.default_jbtimeview_labelTextSiz));

		// Attribute 12 indexes TimeFormat.values() directly. A value outside the enum range
		// throws.
		mode = TimeFormat.values()[a.getInt(12, 0)];

		gap = a.getDimension(2,
				res.getDimension(R.dimen.default_jbtimeview_gap));

		suffix = a.getString(10);

		// suffixBounds is non-null exactly when suffix is non-null. onMeasure and measureWidth
		// rely on this.
		if (suffix != null)
			suffixBounds = new Rect();

		hourLabel = a.getString(6);
		minuteLabel = a.getString(7);
		secondLabel = a.getString(8);

		// By default the suffix is two-thirds of the digit size, so 48px digits give a 32px
		// suffix.
		float suffixSize = a.getDimension(9, textSize / 1.5f);

		currentTime = a.getInteger(11, 0);
		// Passing false skips the layout request while the view is being constructed.
		updateTime(currentTime, false);

		a.recycle();

		if (hourLabel == null)
			hourLabel = "h";
		if (minuteLabel == null)
			minuteLabel = "m";
		if (secondLabel == null)
			secondLabel = "s";

		// Prepare text paint with bold weight
		valuePaint = new Paint();
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(Color.WHITE);
		if (!isInEditMode())
		{
			Typeface boldTypeface =
					Typeface.createFromAsset(res.getAssets(), "Roboto-Bold.ttf");
			valuePaint.setTypeface(boldTypeface);
		}
		else
			valuePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		valuePaint.setAntiAlias(true);

		lightValuePaint = new Paint();
		lightValuePaint.setTextSize(textSize);
		lightValuePaint.setColor(Color.WHITE);
		lightValuePaint.setAntiAlias(true);
		if (!isInEditMode())
			lightValuePaint.setTypeface(Typeface.createFromAsset(res.getAssets(), "Roboto-Light.ttf"));
		else
			lightValuePaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

		suffixPaint = new Paint(lightValuePaint);
		suffixPaint.setTextSize(suffixSize);
		if (!isInEditMode())
			suffixPaint.setTypeface(Typeface.createFromAsset(res.getAssets(), "Roboto-Regular.ttf"));

		labelPaint = new Paint(lightValuePaint);
		labelPaint.setTextSize(labelTextSize);
		if (!isInEditMode())
			labelPaint.setTypeface(Typeface.createFromAsset(res.getAssets(), "Roboto-Regular.ttf"));
		else
			labelPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}

	protected float placeItem(int top, float x, float yOffset, Rect bounds, PointF pos)
	{
		// The baseline sits one bounds height below top, so the text's ink ends there. The return
		// value is the next x, one gap to the right.
		pos.set(x, top + bounds.height() + yOffset);
		return x + bounds.width() + gap;
	}

	protected float placeItemOther(int top, float x, float yOffset, Rect bounds, PointF pos)
	{
		pos.set(x, top + bounds.height() + yOffset);
		return x + bounds.width() + gap;
	}

	protected int measureHeight(Rect valueBounds, Rect valueBounds2)
	{
		// Height is the taller of minuteTextBounds and secondTextBounds plus the vertical padding.
		// Labels and suffix are not counted.
		int result = Math.round(getPaddingTop()
				+ Math.max(minuteTextBounds.height(), secondTextBounds.height()) + getPaddingBottom());
		return result;
	}

	protected int measureWidth(Rect valueBounds1, Rect labelBounds1, Rect valueBounds2, Rect labelBounds2)
	{
		// gap * 3 covers the three spaces between the four items. A suffix adds one more gap plus
		// its own width.
		int result = Math.round(getPaddingLeft()
				+ valueBounds1.width() + labelBounds1.width() + valueBounds2.width()
				+ labelBounds2.width() + getPaddingRight() + gap * 3);
		if (suffix != null)
			result += gap + suffixBounds.width();
		return result;
	}

	protected void setSuffixPosition(int bottomPadding, float x)
	{
		if (suffix != null)
			suffixPos.set(x, getHeight() - bottomPadding);
	}

	public String getSuffix()
	{
		return suffix;
	}

	public void setSuffix(String suffix)
	{
		this.suffix = suffix;
		if (this.suffix == null)
			suffixBounds = null;
		else if (suffixBounds == null)
			suffixBounds = new Rect();
		// The suffix changes the measured width, so the view is measured and laid out again.
		requestLayout();
	}

	protected void updateTime(long time, boolean invalidateAndRequestLayout)
	{
		boolean newTextSize = false;
		switch (mode)
		{
			case MINUTE_SECOND:
				// 125 s gives "02" and "05". Minutes are not capped, so 6000 s shows "100"
				// minutes.
				long minutes = TimeUnit.SECONDS.toMinutes(time);
				long seconds = time - TimeUnit.MINUTES.toSeconds(minutes);

				String minuteTxt = String.format("%02d", minutes);
				String secondTxt = String.format("%02d", seconds);

				// Width depends only on digit count, see measureValues. Layout is therefore redone
				// only when a string's length changes.
				newTextSize = (minuteTxt.length() != minuteText.length())
						|| (secondTxt.length() != secondText.length());

				minuteText = minuteTxt;
				secondText = secondTxt;
				break;
			case HOUR_MINUTE:
				// 3725 s gives hours 1 and minutes 2. Seconds are dropped in this mode.
				long hours = TimeUnit.SECONDS.toHours(time);
				minutes = TimeUnit.SECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(hours);

				String hourTxt = String.format("%d", hours);
				minuteTxt = String.format("%02d", minutes);

				newTextSize = (hourTxt.length() != hourText.length())
						|| (minuteTxt.length() != minuteText.length());

				hourText = hourTxt;
				minuteText = minuteTxt;

				break;
			default:
				// An unknown mode leaves the previous text in place.
				Logger.debug(TAG, "Unknown mode");
				break;
		}

		if (newTextSize && invalidateAndRequestLayout)
			requestLayout();

		invalidate();
	}

	protected void measureLabels(String text1, String text2, Rect bounds1, Rect bounds2)
	{
		labelPaint.getTextBounds(text1, 0, text1.length(), bounds1);
		labelPaint.getTextBounds(text2, 0, text2.length(), bounds2);
	}

	protected void measureValues(String text1, String label1, String text2, String label2,
								 Rect bounds1, Rect bounds2)
	{
		// Bounds of a single "0", with the width multiplied by the length of the text
		valuePaint.getTextBounds("0", 0, 1, bounds1);
		lightValuePaint.getTextBounds("0", 0, 1, bounds2);

		// Width is one "0" glyph times the digit count, so the view does not jitter as digits
		// change. A 20px "0" makes "05" 40px wide.
		bounds1.right *= text1.length();
		bounds2.right *= text2.length();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		PointF valuePos;
		String valueTxt;
		PointF labelPos;
		String labelTxt;
		final Paint curLabelPaint = labelPaint;

		switch (mode)
		{
			case MINUTE_SECOND:
				valueTxt = minuteText;
				valuePos = minuteValuePos;
				labelTxt = minuteLabel;
				labelPos = minuteLabelPos;
				canvas.drawText(valueTxt, valuePos.x, valuePos.y, valuePaint);
				canvas.drawText(labelTxt, labelPos.x, labelPos.y, curLabelPaint);

				valueTxt = secondText;
				valuePos = secondValuePos;
				labelTxt = secondLabel;
				labelPos = secondLabelPos;
				canvas.drawText(valueTxt, valuePos.x, valuePos.y, lightValuePaint);
				canvas.drawText(labelTxt, labelPos.x, labelPos.y, curLabelPaint);
				break;
			case HOUR_MINUTE:
				valueTxt = hourText;
				valuePos = hourValuePos;
				labelTxt = hourLabel;
				labelPos = hourLabelPos;
				canvas.drawText(valueTxt, valuePos.x, valuePos.y, valuePaint);
				canvas.drawText(labelTxt, labelPos.x, labelPos.y, curLabelPaint);

				valueTxt = minuteText;
				valuePos = minuteValuePos;
				labelTxt = minuteLabel;
				labelPos = minuteLabelPos;
				canvas.drawText(valueTxt, valuePos.x, valuePos.y, lightValuePaint);
				canvas.drawText(labelTxt, labelPos.x, labelPos.y, curLabelPaint);
				break;
		}
		if (suffix != null)
			canvas.drawText(suffix, suffixPos.x, suffixPos.y, suffixPaint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		Rect value0Bounds = null, value1Bounds = null, label0Bounds = null, label1Bounds = null;
		PointF value0Pos = null, value1Pos = null, label0Pos = null, label1Pos = null;
		float curX;
		switch (mode)
		{
			case MINUTE_SECOND:
				value0Bounds = minuteTextBounds;
				value1Bounds = secondTextBounds;
				label0Bounds = minuteLabelBounds;
				label1Bounds = secondLabelBounds;

				value0Pos = minuteValuePos;
				value1Pos = secondValuePos;
				label0Pos = minuteLabelPos;
				label1Pos = secondLabelPos;
				break;
			case HOUR_MINUTE:
				value0Bounds = hourTextBounds;
				value1Bounds = minuteTextBounds;
				label0Bounds = hourLabelBounds;
				label1Bounds = minuteLabelBounds;

				value0Pos = hourValuePos;
				value1Pos = minuteValuePos;
				label0Pos = hourLabelPos;
				label1Pos = minuteLabelPos;
				break;
		}

		// Subtracting the glyph's left bearing makes the first digit's ink start exactly at the
		// left padding.
		curX = getPaddingLeft() - value0Bounds.left;
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		float yOffset = 0;
		// In edit mode the baselines are raised by the descent, matching the height reduced by the
		// same amount in onMeasure.
		if (isInEditMode())
			yOffset -= valuePaint.getFontMetrics().descent;
		curX = placeItemOther(paddingTop, curX, yOffset, value0Bounds, value0Pos);
		curX = placeItem(paddingTop, curX, yOffset, label0Bounds, label0Pos);
		curX = placeItemOther(paddingTop, curX, yOffset, value1Bounds, value1Pos);
		curX = placeItem(paddingTop, curX, yOffset, label1Bounds, label1Pos);
		// The suffix follows the last label and sits on the bottom padding edge, not on the digit
		// baseline.
		setSuffixPosition(paddingBottom, curX);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int resultWidth = MeasureSpec.getSize(widthMeasureSpec);
		int resultHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Suffix bounds must be measured here, before measureWidth reads them.
		if (suffix != null)
			suffixPaint.getTextBounds(suffix, 0, suffix.length(), suffixBounds);

		switch (mode)
		{
			case MINUTE_SECOND:
				measureValues(minuteText, minuteLabel, secondText, secondLabel,
						minuteTextBounds, secondTextBounds);
				measureLabels(minuteLabel, secondLabel,
						minuteLabelBounds, secondLabelBounds);
				// Size is computed only for AT_MOST. EXACTLY and UNSPECIFIED keep the spec size as
				// given.
				if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST)
					resultWidth = measureWidth(minuteTextBounds, minuteLabelBounds,
							secondTextBounds, secondLabelBounds);
				if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
					resultHeight = measureHeight(minuteTextBounds, secondTextBounds);
				break;
			case HOUR_MINUTE:
				measureValues(hourText, hourLabel, minuteText, minuteLabel,
						hourTextBounds, minuteTextBounds);
				measureLabels(hourLabel, minuteLabel,
						hourLabelBounds, minuteLabelBounds);
				if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST)
					resultWidth = measureWidth(hourTextBounds, hourLabelBounds,
							minuteTextBounds, minuteLabelBounds);
				if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
					resultHeight = measureHeight(hourTextBounds, minuteTextBounds);
				break;
		}

		if (isInEditMode())
			resultHeight -= valuePaint.getFontMetrics().descent;
		setMeasuredDimension(resultWidth, resultHeight);
	}

	public void setMode(TimeFormat mode)
	{
		// updateTime fills only the new mode's strings. Fields used only by the other mode keep
		// their old values.
		if (this.mode != mode)
		{
			this.mode = mode;
			updateTime(currentTime, true);
		}
	}

	/**
	 * @param seconds the time to display, in seconds
	 */
	public void setTime(long seconds)
	{
		// The value is in seconds. It is kept so that setMode can reformat it.
		this.currentTime = seconds;
		updateTime(currentTime, true);
	}
}
