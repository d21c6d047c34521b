/*
 * Shades the view from the left edge up to progress/max of its width and strokes a vertical line
 * at that edge, but only while active. layout supplies the size, and init builds both paints from
 * style attributes with resource defaults. Only setProgress requests a redraw.
 */
package com.ls.iris.view;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class PlayPositionMarker extends WaveformLayer
{
	private Paint strokePaint, fillPaint;
	private int viewWidth, viewHeight;
	/**
	 * The division is done in float, so a max of 0 throws nothing.
	 */
	private int max = 100, progress = 0;
	private boolean active;
	
	PlayPositionMarker(ViewHost host)
	{
		super(host);
	}
	/**
	 * There is no clamping, so progress above max draws past the right edge.
	 */
	public void setProgress(int progress)
	{
		this.progress = progress;
		invalidateHost();
	}
	@Override
	protected void measure(int widthMeasureSpec, int heightMeasureSpec)
	{
		
	}
	@Override
	protected void draw(Canvas canvas)
	{
		if(active)
		{
			// A width of 400 with progress 25 of 100 gives progressX = 100.
			float progressX = viewWidth * ((float)progress/max);
			canvas.drawRect(0, 0, progressX, viewHeight, fillPaint);
			canvas.drawLine(progressX, 0, progressX, viewHeight, strokePaint);
		}
	}

	@Override
	protected void init(AttributeSet attrs, int defStyle)
	{
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		
		Resources res = hostContext().getResources();
		TypedArray a = hostContext().obtainStyledAttributes(attrs, StyleableRes.WaveformView, defStyle, 0);
	    int dimensionPixelSize = res.getDimensionPixelSize(DimenRes.default_waveform_play_pos_marker_stroke_width);
	    strokePaint.setStrokeWidth(a.getDimensionPixelSize(StyleableRes.WaveformView_playPositionStrokeWidth, dimensionPixelSize));
		int color = res.getColor(ColorRes.waveform_play_pos_marker_stroke_color);
		strokePaint.setColor(a.getColor(StyleableRes.WaveformView_playPositionStrokeColor, color));
		
		color = res.getColor(ColorRes.waveform_play_pos_marker_shade_color);
		fillPaint.setColor(a.getColor(StyleableRes.WaveformView_playPositionShadeColor, color));
		
		a.recycle();
	}
	/**
	 * No redraw is requested, so the change shows on the next invalidation.
	 */
	public void setActive(boolean active)
	{
		this.active = active;
	}
	
	@Override
	protected void layout(boolean changed, int left, int top, int right,
			int bottom) {
		viewWidth = right - left;
		viewHeight = bottom - top;
	}
	public void setMax(int max)
	{
		this.max = max;
	}
	public int getProgress() {
		return progress;
	}
	public int getMax() {
		return max;
	}
	public boolean isActive() {
		return active;
	}
}
