/*
 * Builds a row of vertical seek bars as an equalizer: an optional dB scale column, an optional
 * "All" master bar, then one bar per band frequency. Band values are ints between lowerBound and
 * upperBound, in hundredths of a dB, and map linearly onto each bar's progress.
 * BandSeekBarListener edits bandValues and masterValue directly through package-visible fields.
 * The master value is kept as the lowest band value. Every structural change goes through rebuild.
 * Three horizontal guide lines are drawn behind the bars. setBandFrequencies sets the band count
 * and must precede setBandValues.
 */
package com.ls.iris.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * UI view to represent vertical seekbar equalizer.
 */
public class EqualizerView extends LinearLayout {

  private Paint linePaint;
  /**
   * Package-visible so BandSeekBarListener can map progress to values with the same bounds.
   */
  int upperBound;
  int lowerBound;
  private int bandCount;
  int[] bandValues;
  private int[] bandFrequencies;
  private int bandGap;
  private boolean showMaster;
  private boolean showLabels;
  private boolean showScale;
  /**
   * Lowest of the band values, capped at upperBound, and recomputed by updateMasterValue.
   */
  int masterValue;
  private SeekBar[] bandSeekBars;
  private SeekBar masterSeekBar;
  private View scaleView;

  private TextView upperLabel;
  private TextView lowerLabel;
  private int scaleWidth;
  OnBandChangeListener bandChangeListener;

  public EqualizerView(Context context) {
    super(context);
    init(null, 0);
  }

  public EqualizerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs, 0);
  }

  public EqualizerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs, defStyle);
  }

  private void addScaleView() {
    if (showScale) {
      scaleView = inflate(getContext(), LayoutRes.view_scale, null);
      upperLabel = (TextView) scaleView.findViewById(IdRes.view_scale_textview_upperbound);
      lowerLabel = (TextView) scaleView.findViewById(IdRes.view_scale_textview_lowerbound);
      setLabelText(upperLabel, upperBound);
      setLabelText(lowerLabel, lowerBound);
      LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
      addView(scaleView, params);
    }
  }

  private void rebuild(int bandCount, int[] frequencies) {
    // Clears every child first, so a second rebuild replaces the scale, master and band views
    // instead of adding more; they are re-added left to right in that order.
    removeAllViews();
    addScaleView();
    addMasterBand();
    addBands(bandCount, frequencies);
  }

  private void init(AttributeSet attrs, int defStyle) {
    setWillNotDraw(false);
    final TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableRes.EqualizerView, defStyle, 0);
    Resources resources = getResources();
    linePaint = new Paint();
    linePaint.setColor(a.getColor(StyleableRes.EqualizerView_scaleLineColor, resources.getColor(ColorRes.default_scale_line_color)));
    linePaint.setStyle(Paint.Style.FILL);
    linePaint.setStrokeWidth(resources.getDimension(DimenRes.default_scale_line_width));

    // Resource defaults are read first and then overridden by any values set in XML.
    upperBound = resources.getInteger(IntegerRes.default_band_value_max);
    lowerBound = resources.getInteger(IntegerRes.default_band_value_min);
    upperBound = a.getInt(StyleableRes.EqualizerView_upperBound, upperBound);
    lowerBound = a.getInt(StyleableRes.EqualizerView_lowerBound, lowerBound);
    bandGap = a.getDimensionPixelSize(StyleableRes.EqualizerView_bandGap, getResources().getDimensionPixelSize(DimenRes.default_eq_band_gap_width));
    showMaster = a.getBoolean(StyleableRes.EqualizerView_showMaster, true);
    showLabels = a.getBoolean(StyleableRes.EqualizerView_showLabels, true);
    showScale = a.getBoolean(StyleableRes.EqualizerView_showScale, true);
    a.recycle();
    // Outside edit mode no frequencies exist yet, so rebuild runs with zero bands and a null array
    // until setBandFrequencies is called.
    if (isInEditMode()) {
      //add default InEditMode layout
      bandFrequencies = new int[] {30000, 120000, 460000, 1000000, 7000000};
      bandValues = new int[bandFrequencies.length];
      updateMasterValue();
      bandCount = bandFrequencies.length;
    }
    rebuild(bandCount, bandFrequencies);
  }

  private void applyGap(View view) {
    // Changes the margins in place, so the view must already hold LinearLayout params, either from
    // addView or from its inflated layout.
    LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
    layoutParams.setMargins(bandGap, 0, bandGap, 0);
  }

  private void setSeekBarValue(SeekBar seekBar, int value) {
    // Does nothing for a null bar, which is what masterSeekBar stays when showMaster is false.
    if (seekBar != null) {
      // For example, bounds -1500 and 1500, max 100 and value 0 give (0 + 1500) / 3000 * 100 = 50.
      int progress = (int) ((value - (float) lowerBound) / (upperBound - lowerBound) * seekBar.getMax());
      seekBar.setProgress(progress);
    }
  }

  private void setLabelText(TextView label, int value) {
    // Integer division truncates, so 1550 shows as 15 db.
    label.setText(String.valueOf(value / 100) + " db");
  }

  private void addMasterBand() {
    if (showMaster) {
      View band = inflate(getContext(), LayoutRes.view_band, null);
      TextView label = (TextView) band.findViewById(IdRes.view_band_textview_freq);
      masterSeekBar = (SeekBar) band.findViewById(IdRes.view_band_seekbar_band);
      setSeekBarValue(masterSeekBar, masterValue);
      masterSeekBar.setOnSeekBarChangeListener(new BandSeekBarListener(this));
      // Tag -1 marks the master bar for BandSeekBarListener; band bars carry their index instead.
      masterSeekBar.setTag(-1);
      if (showLabels) {
        label.setText("All");
        if (label.getVisibility() != VISIBLE) {
          label.setVisibility(VISIBLE);
        }
      } else {
        label.setVisibility(GONE);
      }
      LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
      addView(band, layoutParams);
      applyGap(band);
      // A fixed-width separator follows the master bar and gets the same band gap on both sides.
      View view = inflate(getContext(), LayoutRes.view_separator, null);
      int width = getResources().getDimensionPixelSize(DimenRes.default_eq_band_master_gap_width);
      addView(view, new LayoutParams(width, LayoutParams.MATCH_PARENT));
      applyGap(view);
    }
  }

  private void addBands(int bandCount, int[] frequencies) {
    // Replaced on every rebuild, so its length matches the band count passed in.
    bandSeekBars = new SeekBar[bandCount];
    for (int i = 0; i < bandCount; i++) {
      ViewGroup band = (ViewGroup) inflate(getContext(), LayoutRes.view_band, null);
      // Every band, a single one too, gets a wired seek bar.
      if (i >= 0 && bandCount > 0 && i < bandCount) {
        SeekBar seekBar = (SeekBar) band.findViewById(IdRes.view_band_seekbar_band);
        // bandValues needs at least bandCount entries; setBandFrequencies and edit mode both size
        // it from the frequency array.
        setSeekBarValue(seekBar, bandValues[i]);
        seekBar.setTag(i);
        applyGap(seekBar);
        seekBar.setOnSeekBarChangeListener(new BandSeekBarListener(this));
        bandSeekBars[i] = seekBar;
      }
      TextView label = (TextView) band.findViewById(IdRes.view_band_textview_freq);
      if (showLabels) {
        if (label.getVisibility() != VISIBLE) {
          label.setVisibility(VISIBLE);
        }
        if (i < frequencies.length) {
          // Frequencies are divided down for the label: 7000000 gives 7 with the KHz string,
          // 120000 gives 120 with the Hz string, and values below 1000 are shown as they are with
          // mHz.
          if (frequencies[i] >= 1000000) {
            label.setText(String.valueOf(frequencies[i] / 1000000) + getContext().getString(StringRes.KHz));
          } else {
            if (frequencies[i] >= 1000) {
              label.setText(String.valueOf(frequencies[i] / 1000) + getContext().getString(StringRes.Hz));
            } else {
              label.setText(String.valueOf(frequencies[i]) + "mHz");
            }
          }
        } else {
          // A band with no matching entry in the frequency array is labelled N/A.
          label.setText("N/A");
        }
      } else {
        label.setVisibility(GONE);
      }
      addView(band, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }
  }

  final void syncBandProgress() {
    for (int i = 0; i < bandValues.length; i++) {
      // Progress is computed as in setSeekBarValue and only set when it differs, so bars already
      // in place aren't touched.
      int progress = (int) ((bandValues[i] - (float) lowerBound) / (upperBound - lowerBound) * bandSeekBars[i]
        .getMax());
      if (bandSeekBars[i].getProgress() != progress) {
        bandSeekBars[i].setProgress(progress);
      }
    }
  }

  final void updateMasterValue() {
    // Starting from upperBound caps the master at upperBound, and with no bands the master is
    // upperBound itself. For example, values -300, 200 and 0 give -300.
    int min = upperBound;
    for (int i = 0; i < bandValues.length; i++) {
      min = Math.min(bandValues[i], min);
    }
    masterValue = min;
    setSeekBarValue(masterSeekBar, masterValue);
  }

  private void setScaleLowerBound(int lower) {
    this.lowerBound = lower;
    setLabelText(lowerLabel, lower);
  }

  private void setScaleUpperBound(int upper) {
    this.upperBound = upper;
    setLabelText(upperLabel, upper);
  }

  public void setScaleRange(int lower, int upper) {
    // The labels exist only when the scale is shown, so with showScale false the bounds stay as
    // they are. Bar positions aren't recomputed here.
    if (showScale) {
      setScaleUpperBound(upper);
      setScaleLowerBound(lower);
    }
  }

  public int[] getBandValues() {
    // Returns a copy, so writing to the result doesn't change the view.
    return bandValues.clone();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Needs at least one band seek bar to place the three lines; with no bands only the children
    // are drawn.
    if (bandSeekBars.length == 0) {
      super.onDraw(canvas);
      return;
    }
    // All three lines are placed from the first band bar's top, bottom and thumb offset.
    int seekBarTop = bandSeekBars[0].getTop();
    int seekBarBottom = bandSeekBars[0].getBottom();
    int offset = bandSeekBars[0].getThumbOffset();
    int startX, endX;
    if (showScale) {
      // With the scale shown, the lines start to the right of the scale column, whose width is
      // recorded in onLayout, and stop half a bar short of the right edge.
      startX = scaleWidth + offset;
      endX = getWidth() - bandSeekBars[0].getWidth() / 2;
    } else {
      startX = 0;
      endX = getWidth();
    }
    // The top and bottom lines are inset from the bar's edges by the thumb offset.
    canvas.drawLine(startX, seekBarTop + offset, endX, seekBarTop + offset, linePaint);
    // The middle line runs through the seek bar's center.
    canvas.drawLine(startX, seekBarTop + (seekBarBottom - seekBarTop) / 2, endX, seekBarTop + (seekBarBottom - seekBarTop) / 2, linePaint);
    canvas.drawLine(startX, seekBarBottom - offset, endX, seekBarBottom - offset, linePaint);
    // Children are drawn after onDraw, so the lines sit behind the bars.
    super.onDraw(canvas);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (scaleView != null) {
      // Stored for onDraw, which runs after layout.
      scaleWidth = scaleView.getWidth();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public void setBandFrequencies(int[] frequencies) {
    // Resets every band value to zero and rebuilds all child views, so values set earlier are
    // lost.
    bandCount = frequencies.length;
    bandFrequencies = frequencies;
    bandValues = new int[bandFrequencies.length];
    rebuild(bandCount, bandFrequencies);
  }

  /**
   * Set new bandValues
   *
   * @param values bandValues
   */
  public void setBandValues(int[] values) {
    if (values.length != bandCount) {
      throw new IllegalArgumentException("Unexpected number of values." + " Expected: " + bandCount
                                         + ", received: " + values.length);
    }
    // The copy keeps later changes to the caller's array out of the view.
    bandValues = values.clone();
    // The master is recomputed after the bars are synced, as the lowest of the new values.
    masterValue = 0;
    syncBandProgress();
    updateMasterValue();
  }

  public void setOnBandChangeListener(OnBandChangeListener listener) {
    this.bandChangeListener = listener;
  }
}
