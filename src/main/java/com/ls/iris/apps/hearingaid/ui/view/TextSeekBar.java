/*
 * A percentage slider: a seek bar on the left and, to its right, a text label that shows the
 * progress as a percent and moves up and down with it. Seek bar events pass through a
 * SeekBarForwarder. It relays them to the TextSeekBarListener, rewrites the label text and
 * requests a layout so that onLayout can move the label. The label's vertical offset comes from
 * progress, max, the view's height and the thumb drawable's height.
 */
package com.ls.iris.apps.hearingaid.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ls.iris.widget.seekbar.SeekBar;
import com.ls.soundamplifier.R;

public class TextSeekBar extends ViewGroup {
  /**
   * These fields are package-private so SeekBarForwarder can read them.
   */
  SeekBar seekBar;
  TextView label;
  TextSeekBarListener listener;
  /**
   * Intrinsic height of the thumb drawable; onLayout uses it to centre the label on the thumb.
   */
  private int thumbHeight;

  public TextSeekBar(Context context) {
    super(context);
    initViews(context, null, 0);
  }

  public TextSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context, attrs, 0);
  }

  public TextSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context, attrs, defStyleAttr);
  }

  private void initViews(Context context, AttributeSet attributeSet, int defStyleAttr) {
    LayoutInflater layoutInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with this view as parent to get its layout params, but not attached; addView below
    // attaches it.
    seekBar = (SeekBar) layoutInflater.inflate(R.layout.view_seekbar_amplify, this, false);
    seekBar.setOnSeekBarChangeListener(new SeekBarForwarder(this));
    Drawable drawable = getResources().getDrawable(R.drawable.scrubber_control_normal);
    thumbHeight = drawable.getIntrinsicHeight();
    label = (TextView) layoutInflater.inflate(R.layout.view_seekbar_amplify_label, this, false);
    if (!isInEditMode()) {
      Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
      label.setTypeface(typeFace);
    }
    // The initial text reflects the seek bar's starting progress, before any change event arrives.
    label.setText(String.format("%d%%", seekBar.getProgress()));
    addView(seekBar);
    addView(label);
  }

  public int getMax() {
    return seekBar.getMax();
  }

  public int getProgress() {
    return seekBar.getProgress();
  }

  public SeekBar getSeekBar() {
    return seekBar;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // The seek bar is repositioned only when the bounds change, and it always sits at the top-left
    // corner.
    if (changed) {
      seekBar.layout(0, 0, seekBar.getMeasuredWidth(), seekBar.getMeasuredHeight());
    }
    int seekBarThumbHeight = thumbHeight;
    int progress = seekBar.getProgress();
    int max = seekBar.getMax();
    // Fraction of the range reached; float division keeps a value such as 25 of 100 from
    // truncating to 0.
    float scale = (float) progress / max;
    int trackHeight = getMeasuredHeight() - seekBarThumbHeight;
    int labelLeft = seekBar.getWidth();
    int labelRight = labelLeft + label.getMeasuredWidth();
    // Progress max puts the top at 0 and progress 0 puts it at trackHeight, so the label rises as
    // progress grows. For example, height 300, thumb 40 and progress 25 of 100 give 0.75 * 260 =
    // 195.
    int labelTopRes = (int) ((1 - scale) * trackHeight); //this one gives percent form top;
    // Centres the label on the thumb band: a 20-pixel label gets bottom 195 + 20 + 10 = 225 and
    // top 205, midway through 195 to 235.
    int labelBottom = labelTopRes + label.getMeasuredHeight() + (seekBarThumbHeight - label.getMeasuredHeight()) / 2;
    label.layout(labelLeft, labelBottom - label.getMeasuredHeight(), labelRight, labelBottom);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // super.onMeasure sets a provisional size that setMeasuredDimension below replaces.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int wMode = MeasureSpec.getMode(widthMeasureSpec);
    int hMode = MeasureSpec.getMode(heightMeasureSpec);
    int hSize = MeasureSpec.getSize(heightMeasureSpec);
    int wSize = MeasureSpec.getSize(widthMeasureSpec);
    // The seek bar may use up to the full offered width and takes the parent's height spec
    // unchanged.
    seekBar.measure(MeasureSpec.makeMeasureSpec(wSize, MeasureSpec.AT_MOST), heightMeasureSpec);
    // The width param from the label layout is used as an exact pixel width.
    label.measure(MeasureSpec.makeMeasureSpec(label.getLayoutParams().width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(hSize, MeasureSpec.AT_MOST));
    // The total width holds the seek bar plus the label to its right.
    wSize = seekBar.getMeasuredWidth() + label.getMeasuredWidth();
    setMeasuredDimension(MeasureSpec.makeMeasureSpec(wSize, wMode),
        MeasureSpec.makeMeasureSpec(hSize, hMode));
  }

  public void setMax(int max) {
    seekBar.setMax(max);
  }

  public void setOnSeekBarChangeListener(TextSeekBarListener seekBarChangeListener) {
    // SeekBarForwarder reads this field on each event, so the listener can be set after
    // construction.
    listener = seekBarChangeListener;
  }

  public void setProgress(int progress) {
    seekBar.setProgress(progress);
  }

}
