/*
 * Keeps raw PCM bytes in a CircularBuffer sized by setInputParams and draws them as vertical lines
 * mirrored about the vertical center. appendContinuousData appends live audio, which
 * drawContinuous draws newest first from the right edge. setStaticData writes a block with a given
 * duration, and drawStatic scales the whole buffer capacity across the view width. The host
 * supplies the context, tree observer and invalidation, and calls init, layout and draw. layout
 * records the size, and a one-shot pre-draw listener turns width and buffer capacity into
 * sampleStep, the stride that both drawing paths use.
 */
package com.ls.iris.view;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.ls.iris.common.logging.CircularBuffer;
import com.ls.iris.common.logging.Logger;
import com.ls.iris.view.audio.SampleBuffer;

import java.util.Arrays;

/**
 * Layer that draws the audio samples, either as a static waveform
 * or as continuously appended data.
 */
public class SampleLayer extends WaveformLayer
{
	private static final String LOG_TAG = Logger.getTag(SampleLayer.class);
	
	/* Member variables */
	
	/** Duration of the input. */
	private long duration;
	/**
	 * Holds the raw sample bytes. Once full it overwrites the oldest data.
	 */
	private CircularBuffer samples;
	/**
	 * Together with duration, these size the buffer and are compared in setInputParams to decide
	 * whether it is rebuilt.
	 */
	private int sampleRate;
	private int sampleSize;
	/** Paint for selected portion of the waveform. */
	private Paint selectedPaint;
	/** Paint for non-selected portion of the waveform. */
	private Paint linePaint;
	/** Width of the view (stored on layout() change). */
	int width;
	/** Last clip bounds rect. */
	private Rect clipBounds;

	private int normalColor;
	
	/**
	 * One Path is reused by every draw and reset at the start of each.
	 */
	private Path path;
	/**
	 * Tracks the line paint's alpha; it is set from the color or by setAlpha.
	 */
	private int alpha;
	/**
	 * Stride, in samples, between drawn samples. It stays 0 until updateSampleStep runs, and while
	 * it is 0 getSample reads the same offset for every index and drawContinuous repeats one
	 * sample across the width.
	 */
	private int sampleStep;
	private int height;
	/**
	 * Last horizontal scale of drawStatic, kept only to log when it changes.
	 */
	private float scale;
	/**
	 * STATIC after init; appendContinuousData and setStaticData switch it.
	 */
	private DisplayMode mode;
	/** Amount of data received so far. */
	private long dataDurationMs;

	SampleLayer(ViewHost host)
	{
		super(host);
		clipBounds = new Rect();
	}

	private final short getSample(int index)
	{
		// Byte offset of the sample: with sampleSize 2 and step 4, index 10 reads the 16-bit value
		// at offset 80. Any other sampleSize reads one byte per sample.
		return sampleSize == 2 ? samples.getShort(index * sampleStep * sampleSize) : (short)samples.get(index * sampleStep);
	}
	private void drawContinuous(Canvas canvas)
	{
		float h = height;
		float halfH = h / 2;
		
		path.reset();
		// Moving to the right edge at mid height draws nothing; it only starts the path.
		path.moveTo(width, halfH);
		// Starts at the last complete sample and walks backwards, filling one pixel column at a
		// time from the right edge. Stops when pixels or data run out.
		int pos = samples.getCount() - sampleSize;
		// Because the loop needs pos above 0, the byte at offset 0 is never drawn.
		for (int i = width - 1; i >= 0 && pos > 0; i--)
		{
			short sample = sampleSize == 2 ? samples.getShort(pos) : (short) samples.get(pos);
			pos -= sampleStep * sampleSize;
			// The sample is normalized against Short.MAX_VALUE and scaled to half the height,
			// giving a vertical line symmetric about the center.
			float relSample = (float) sample / (float) Short.MAX_VALUE;
			// With height 200, a sample of 16384 is about 0.5 of full scale, so y is about 50 and
			// the line spans 50 to 150.
			float y = relSample * halfH;

			path.moveTo(i, halfH - y);
			path.lineTo(i, halfH + y);
		}
		canvas.drawPath(path, linePaint);
	}
	protected void updateSampleStep(int width)
	{
		// Steps are powers of 2. The smaller the step, the more precision;
		// the greater the step, the less precision but fewer samples to process.
		
		float ratio = samples.getCapacity() / (float) sampleSize / width;
		// Floors log2 of bytes per pixel, so the step is the largest power of two not above it.
		// For example, capacity 88200, sampleSize 2 and width 441 give ratio 100 and step 64.
		double power = Math.log(ratio) / Math.log(2);
		// The cast truncates toward zero, so a ratio above 0.5 and below 2 gives step 1. A ratio
		// of 0.5 or less gives a power of -1 or lower and a step of 0.
		sampleStep = (int) Math.pow(2, (int) power);
		Logger.debug(LOG_TAG, "Sample step: " + sampleStep);
	}

	/**
	 * Does nothing; the layer's size comes only from layout.
	 */
	@Override
	protected void measure(int widthMeasureSpec, int heightMeasureSpec)
	{
	}
	/**
	 * Must run before any data call. A rebuild discards all buffered bytes but leaves
	 * dataDurationMs as it was.
	 */
	public void setInputParams(long duration, int sampleRate, int sampleSize)
	{
		// The buffer is rebuilt only on first use or when a parameter changes. Repeating the same
		// parameters keeps the existing data.
		if(this.duration != duration || this.sampleRate != sampleRate || this.sampleSize != sampleSize || samples == null)
		{
			Logger.debug(LOG_TAG, "Changed params, Duration: " + duration + " Sample Rate: " + sampleRate + " SampleSize: " + sampleSize);
			
			this.duration = duration;
			this.sampleRate = sampleRate;
			this.sampleSize = sampleSize;
			int sampleStorageSize = SampleBuffer.storageSize(this.duration, this.sampleSize, this.sampleRate);
			this.samples = new CircularBuffer(sampleStorageSize);
			
			// Width may not be known yet, so the step is computed just before the next draw. The
			// listener removes itself and runs once; if width is still 0 the step is left
			// unchanged.
			getTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
			{
				
				@Override
				public boolean onPreDraw()
				{
					getTreeObserver().removeOnPreDrawListener(this);
					if(width != 0)
						updateSampleStep(width);
					invalidateHost();
					// Returning true lets the pending draw go ahead.
					return true;
				}
			});
		}
	}

	@Override
	protected void draw(Canvas canvas)
	{
		if (samples != null)
		{
			switch (mode)
			{
			case STATIC:
				drawStatic(canvas);
				break;
			case CONTINUOUS:
				drawContinuous(canvas);
				break;
			default:
				throw new IllegalStateException("Unknown mode " + mode.name());
			}
		}
	}

	@Override
	protected void init(AttributeSet attrs, int defStyle)
	{
		mode = DisplayMode.STATIC;
		
		path = new Path();
		
		// Set up the paint we use to draw the waveform
		linePaint = new Paint();
		// These settings form the template copied into selectedPaint below. The color is replaced
		// by the styled normal color afterwards.
		linePaint.setColor(0xff33b5e5);
		linePaint.setAntiAlias(false);
		linePaint.setStrokeWidth(2f);
		linePaint.setStrokeCap(Paint.Cap.BUTT);
		linePaint.setStyle(Paint.Style.STROKE);
		
		// initialize the selected waveform paint by cloning the
		// regular one and changing the color
		selectedPaint = new Paint(linePaint);

		Resources res = hostContext().getResources();
		// Each attribute falls back to the matching app resource when the style does not set it.
		TypedArray a = hostContext().obtainStyledAttributes(attrs, StyleableRes.WaveformView, defStyle, 0);
		
		normalColor = a.getColor(StyleableRes.WaveformView_waveColorNormal, res.getColor(ColorRes.default_waveform_color_normal));
		linePaint.setColor(normalColor);
		// Cached alpha must be refreshed whenever the line color changes, as setNormalColor does.
		alpha = linePaint.getAlpha();
		
		int selectedColor = a.getColor(StyleableRes.WaveformView_waveColorSelected, res.getColor(ColorRes.default_waveform_color_selected));
		selectedPaint.setColor(selectedColor);
		float defWaveStrokeWidth = res.getDimension(DimenRes.default_waveform_stroke_width);
		float waveStrokeWidth = a.getDimension(StyleableRes.WaveformView_waveStrokeWidth, defWaveStrokeWidth);
		linePaint.setStrokeWidth(waveStrokeWidth);
		selectedPaint.setStrokeWidth(waveStrokeWidth);
		a.recycle();
	}

	@Override
	protected void layout(boolean changed, int left, int top, int right, int bottom)
	{
		// Only the size is stored here; sampleStep is recomputed by the pre-draw listener that
		// setInputParams installs.
		this.width = right - left;
		this.height = bottom - top;
		
		if(samples == null)
		{
		}
	}

	/**
	 * If circular buffer is full, it overwrites the old data
	 */
	protected void appendData(byte[] data)
	{
		if (samples == null)
		{
			throw new IllegalStateException("Call setInputDataParams first");
		}

		samples.write(data);
		// dataDurationMs keeps growing with every append, even after the buffer wraps and drops old
		// samples.
		dataDurationMs += SampleBuffer.duration(data, sampleSize, sampleRate);
		invalidateHost();
	}
	public void appendContinuousData(byte[] data, int offset, int count)
	{
		// Every continuous append switches the mode, so a following draw uses drawContinuous.
		mode = DisplayMode.CONTINUOUS;
		// Copying the range lets the caller reuse its array; Arrays.copyOfRange pads with zeros if
		// offset plus count passes the array's end.
		appendData(Arrays.copyOfRange(data, offset, offset + count));
	}

	public void setStaticData(byte[] data, int offset, int count, int dataDurationMs)
	{
		mode = DisplayMode.STATIC;
		// Replaces dataDurationMs rather than adding to it. setInputParams must have been called first
		// so that samples exists.
		this.dataDurationMs = dataDurationMs;
		this.samples.write(Arrays.copyOfRange(data, offset, offset + count));
		invalidateHost();
	}
	
	public void setNormalColor(int color)
	{
		this.normalColor = color;
		linePaint.setColor(normalColor);
		// Taking alpha from the new color replaces any value set by setAlpha.
		alpha = linePaint.getAlpha();
		invalidateHost();
	}

	/**
	 * The "alpha" property that WaveformView animates when new static data replaces the old.
	 */
	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
		// Only the line paint changes; selectedPaint keeps its own alpha.
		linePaint.setAlpha(alpha);
		invalidateHost();
	}

	protected void drawStatic(Canvas canvas)
	{
		// save and restore keep the x scale from reaching later drawing on the same canvas.
		canvas.save();
		
		// Scales x so the whole buffer capacity fits the view width; path x values are then sample
		// indices. A data width of 800 on a 400 px view gives scale 0.5.
		float ratio = SampleBuffer.pixelWidth(samples.getCapacity(), sampleSize, sampleRate, sampleStep);
		float newScale = width / ratio;
		if (newScale != scale)
		{
			Logger.debug(LOG_TAG, "Scale: " + newScale);
			scale = newScale;
		}
		canvas.scale(scale, 1.0f);
		// The clip bounds are read after scaling, so the loop covers only visible sample indices.
		canvas.getClipBounds(clipBounds);
		
		path.reset();
		for (int i = clipBounds.left; i < clipBounds.right; i++)
		{
			// Clip bounds can begin left of zero, and such columns have no sample.
			if (i < 0)
			{
				continue;
			}

			short sample = getSample(i);

			// y1 and y2 mirror each other about the center line.
			float y1 = height / 2 + (sample / (float) Short.MAX_VALUE) * (height / 2);
			// height is an int, so height / 2 is integer division. With height 200, a sample of
			// -16384 gives y1 50 and y2 150.
			float y2 = height / 2 - (sample / (float) Short.MAX_VALUE) * (height / 2);
			path.moveTo(i, y1);
			path.lineTo(i, y2);
		}
		
		canvas.drawPath(path, linePaint);
		canvas.restore();
	}
	public long getDataDurationMs()
	{
		// The appended or given duration, which can exceed what the buffer still holds once it has
		// wrapped.
		return dataDurationMs;
	}
	public DisplayMode getMode()
	{
		return mode;
	}
	protected boolean hasData()
	{
		// Needs setInputParams to have created the buffer.
		return !samples.isEmpty();
	}
	float getDataWidth()
	{
		// Pixel width of the buffered data: 44100 bytes with sampleSize 2 and step 4 gives 5512.5.
		return samples == null ? 0 : (float)samples.getCount() / (float) sampleSize / sampleStep;						// 'px' of contained audio
	}
	float getDataSeconds()
	{
		// Buffered length in seconds: 88200 bytes with sampleSize 2 at 44100 Hz gives 1. Requires
		// samples to exist.
		return (float)samples.getCount() / (float) sampleSize / sampleRate;			// 'seconds'
	}
}
