/*
 * Keeps an ordered list of time-stamped tags and draws each one over the waveform as a full-height
 * line, plus an icon and a numbered label when an icon is set. Times become x positions through
 * the SampleLayer's duration, width and mode, and this is redone on every draw. init must run
 * first, because it creates the paints and both collections. layout fills bounds, which addTag and
 * drawTag read. The list and the time-keyed map are shared state that addTag, setTags and
 * removeTag keep in step.
 */
package com.ls.iris.view;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws the tag markers (lines, icons and labels) over the waveform.
 */
public class MarkerView extends WaveformLayer
{
	/** Paint for drawing the lines. */
	private Paint linePaint;
	/** Paint for drawing the text. */
	private Paint textPaint;
	/** Bounds of the view. */
	private Rect bounds;
	/**
	 * Draw order is insertion order; setTags renumbers labels in this order.
	 */
	private List<Tag> tags;
	/**
	 * Keyed by time, so adding a second tag at the same time replaces the map entry while the list
	 * keeps both tags; removeTag then reaches only the later one.
	 */
	private Map<Long, Tag> tagsByTime;
	/**
	 * Measured from "99" in init; its height drops the label baseline below the icon.
	 */
	private Rect textBounds;
	
	private SampleLayer waveform;
	private float iconTop;
	private Drawable icon;
	private int verticalGap;


	/**
	 * Stays 0 until layout runs, and addTag leaves y at 0 (the top) while it is 0.
	 */
	private int viewHeight;

	private int iconHeight;

	private int iconWidth;

	MarkerView(ViewHost host, SampleLayer waveform)
	{
		super(host);
		this.waveform = waveform;
	}
	
	/**
	 * drawTag rewrites each tag's x, so positions always follow the waveform's current duration.
	 */
	private void drawTags(Canvas canvas)
	{
		int size = tags.size();
		for(int i = 0; i < size; i++)
		{
			drawTag(canvas, tags.get(i));
		}
	}
	private void updateTagPositions()
	{
		int size = tags.size();
		// A duration of 0 makes the float division give NaN or Infinity, which the int cast turns
		// into 0 or Integer.MAX_VALUE.
		long dataDurationMs = waveform.getDataDurationMs();
		for(int i = 0; i < size; i++)
		{
			Tag tag = tags.get(i);
			// Maps time to x proportionally. Time 500 of dataDurationMs 2000 on an 800 px width gives x
			// = 200.
			tag.x = (int) (((float)tag.time/(float)dataDurationMs)*getBoundsWidth());
		}
	}
	private void validateTags()
	{
		int size = tags.size();
		if(icon == null || size <= 1)
			return;
		
	}
	private int getBoundsWidth()
	{
		return bounds.width();
	}
	private int getBoundsHeight()
	{
		return bounds.height();
	}
	/**
	 * A time of -1 pins the tag to the data end. The returned time is the map key that removeTag
	 * expects. The label is the list size plus one, so after removals labels can repeat: removing
	 * tag 2 of 1,2,3 and adding again yields a second "3".
	 */
	protected long addTag(long time, boolean notify)
	{
		Tag tag = new Tag();
		// x position is recalculated in drawTag()
		// because x is relative to the view and not to the origin of file
		if(time == -1)
		{
			tag.time = 	waveform.getDataDurationMs();		// place at the end of view
			tag.x = getBoundsWidth();
		}
		else
		{
			tag.time = time;
		}
		
		if(icon != null && viewHeight > 0)
		{
			// Sets the icon's bottom on the vertical centre line: height 200 with a 48 px icon
			// gives y = 52.
			tag.y = (getBoundsHeight() / 2.f) - icon.getIntrinsicHeight();
		}
		tag.label = String.valueOf(tags.size() + 1);
		tags.add(tag);
		tagsByTime.put(tag.time, tag);
		// setTags passes false, so a batch load neither runs validation nor requests a redraw from
		// here.
		if(notify)
		{
			validateTags();
			invalidateHost();
		}
		return tag.time;
	}
	/**
	 * The bounds are set at the origin because drawTag translates the canvas to the tag before
	 * drawing. Tags added before this call keep y at 0.
	 */
	public void setIcon(int resId)
	{
		icon = hostContext().getResources().getDrawable(resId);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		iconWidth = icon.getIntrinsicWidth();
		iconHeight = icon.getIntrinsicHeight();
	}
	
	
	@Override
	protected void measure(int widthMeasureSpec, int heightMeasureSpec)
	{		
	}
	@Override
	protected void draw(Canvas canvas)
	{
		drawTags(canvas);
	}

	/**
	 * Initialize the paints and the tag storage.
	 */
	@Override
	protected void init(AttributeSet attrs, int defStyle)
	{
		Resources res = hostContext().getResources();
		// The TypedArray is recycled at the end, after all reads; it must not be read after
		// recycle.
		TypedArray a = hostContext().obtainStyledAttributes(attrs, StyleableRes.WaveformView, defStyle, 0);
		
		linePaint = new Paint();
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(a.getDimension(StyleableRes.WaveformView_tagStrokeWidth, res.getDimension(DimenRes.default_waveform_tag_stroke_width)));

		textPaint = new Paint();
		textPaint.setTextSize(a.getDimension(StyleableRes.WaveformView_tagTextSize, res.getDimension(DimenRes.default_waveform_tag_textsize)));
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setAntiAlias(true);
		textPaint.setColor(a.getColor(StyleableRes.WaveformView_tagTextColor, res.getColor(ColorRes.default_waveform_tag_text_color)));
		
		verticalGap = a.getDimensionPixelOffset(StyleableRes.WaveformView_tagVerticalGap, res.getDimensionPixelOffset(DimenRes.default_waveform_tag_vertical_gap));
		a.recycle();
		
		textBounds = new Rect();
		textPaint.getTextBounds("99", 0, 2, textBounds);
		
		tags = new ArrayList<Tag>();
		tagsByTime = new HashMap<Long, Tag>();
		bounds = new Rect();
	}

	/**
	 * Both collections are cleared first so they stay in step. Labels come out as 1..n in list
	 * order, and no redraw is requested.
	 */
	public void setTags(List<Long> tags_)
	{
		tags.clear();
		tagsByTime.clear();
		
		for(Long tag : tags_)
			addTag(tag, false);
	}

	/**
	 * Stores the host-given edges; the width and height it yields drive tag x and y.
	 */
	@Override
	protected void layout(boolean changed, int left, int top, int right, int bottom)
	{
		bounds.set(left, top, right, bottom);
		viewHeight = getBoundsHeight();
		if(icon != null)
			iconTop = (viewHeight - icon.getIntrinsicHeight()) / 2.f ;
		updateTagPositions();
		validateTags();
	}
	/**
	 * Needs the exact time key from addTag. It returns false when there is no match and does not
	 * renumber the remaining labels.
	 */
	public boolean removeTag(long time)
	{
		Tag tag = tagsByTime.remove(time);
		if(tag != null)
		{
			tags.remove(tag);
			invalidateHost();
			return true;
		}
		return false;
	}
	public long addTagAndUpdate(long time)
	{
		return addTag(time, true);
	}

	/**
	 * In CONTINUOUS mode, x counts back from the right edge. With dataWidth 1000 over 10 s (0.1
	 * px/ms), a duration of 20000, a tag at 15000 and an 800 px width, the tag is 5000 ms old and
	 * lands at 800 - 500 = 300.
	 */
	protected void drawTag(Canvas canvas, Tag tag)
	{
		if(waveform.getMode() == DisplayMode.CONTINUOUS)
		{
			float pxPerMSec = waveform.getDataWidth() / waveform.getDataSeconds();
			long dataDurationMs = waveform.getDataDurationMs();
			long timeStamp = dataDurationMs - (tag.time);
			tag.x = (int) (getBoundsWidth() - (pxPerMSec  / 1000) * timeStamp);
		}
		else
		{
			tag.x = (int) (((float)tag.time / (float)waveform.getDataDurationMs()) * getBoundsWidth());
		}
		
		float width = linePaint.getStrokeWidth();
		float height = 0; 
		if(icon != null)
		{
			width = icon.getIntrinsicWidth();
			height = icon.getIntrinsicHeight();
		}
		// A tag is drawn if any of it overlaps the view. The icon width, or the stroke width when
		// there is no icon, lets a tag just left of 0 still show.
		if(tag.x + width >= 0 && tag.x <= getBoundsWidth())
		{
			canvas.drawLine(tag.x, 0, tag.x, getBoundsHeight(), linePaint);
			
			if(icon != null)
			{
				// The translate moves the icon's origin-based bounds to the tag, and restore
				// undoes it so later tags start from an untranslated canvas.
				canvas.save(Canvas.MATRIX_SAVE_FLAG);
				canvas.translate(tag.x, tag.y);
				icon.draw(canvas);

				// The baseline sits below the icon: a 40 px icon with 20 px text gives 20 + 40 + 4
				// = 64 below tag.y, with x at a quarter of the icon width.
				canvas.drawText(tag.label, width / 4, textBounds.height() + height + height * 0.1f, textPaint);
				canvas.restore();
			}
		}
		
	}

}
