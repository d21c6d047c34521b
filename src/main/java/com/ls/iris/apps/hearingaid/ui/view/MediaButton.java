package com.ls.iris.apps.hearingaid.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ls.soundamplifier.R;

/**
 * Stacks an icon, two state labels and two time views, each centered horizontally; the current
 * state decides which of them are visible.
 */
public class MediaButton extends ViewGroup {
  private TextView activeLabel;
  private MediaButtonState state;
  private TextView initialLabel;
  private ImageView icon;
  private String recordText;
  private String runningText;
  private String pausedText;
  private boolean timeLeftVisible = true;
  private JbTimeView timeElapsed;
  private JbTimeView timeLeft;
  private Drawable iconDrawable;

  public MediaButton(Context context) {
    super(context);
    loadAttributes(null, 0);
  }

  public MediaButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadAttributes(attrs, 0);
  }

  public MediaButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    loadAttributes(attrs, defStyle);
  }

  @SuppressLint("NewApi")
  private void loadAttributes(AttributeSet attrs, int defStyle) {
    // Attribute indices used here: 0 icon, 1 record text, 2 paused text, 3 running text.
    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MediaButton, defStyle, 0);
    iconDrawable = a.getDrawable(0);
    if (iconDrawable == null) {
      iconDrawable = getResources().getDrawable(R.drawable.rec_start_btn_record);
    }

    recordText = a.getString(1);
    runningText = a.getString(3);
    pausedText = a.getString(2);
    a.recycle();

    // Text defaults are applied only when the attribute is absent from XML and style.
    if (recordText == null) {
      recordText = "RECORD";
    }
    if (runningText == null) {
      runningText = "PAUSE";
    }
    if (pausedText == null) {
      pausedText = "RESUME";
    }

    // Every child must exist before refreshState touches them. The addView order also sets drawing
    // order, so the time views draw over the labels and the icon.
    createIcon();
    createLabels();
    createTimeElapsed();
    createTimeLeft();
    state = MediaButtonState.INITIAL;
    refreshState();
  }

  private void refreshState() {
    switch (state) {
      case INITIAL:
        initialLabel.setText(recordText);
        activeLabel.setVisibility(INVISIBLE);
        timeElapsed.setVisibility(INVISIBLE);
        timeLeft.setVisibility(INVISIBLE);
        initialLabel.setVisibility(VISIBLE);
        break;

      case RUNNING:
        activeLabel.setText(runningText);
        activeLabel.setVisibility(VISIBLE);
        timeElapsed.setVisibility(VISIBLE);
        timeLeft.setVisibility(timeLeftVisible ? VISIBLE : INVISIBLE);
        initialLabel.setVisibility(INVISIBLE);
        // Clears the blink that PAUSED starts on the elapsed time.
        timeElapsed.setAnimation(null);
        break;

      case PAUSED:
        activeLabel.setText(pausedText);
        activeLabel.setVisibility(VISIBLE);
        timeElapsed.setVisibility(VISIBLE);
        timeLeft.setVisibility(timeLeftVisible ? VISIBLE : INVISIBLE);
        initialLabel.setVisibility(INVISIBLE);

        // Blink the elapsed time while paused
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.amimation_blink);
        // Turns the animation into hard on/off steps instead of a fade.
        animation.setInterpolator(new RoundingInterpolator());
        timeElapsed.startAnimation(animation);
        break;

      default:
        // Reached only if a state is added without a case here.
        throw new IllegalStateException("Unknown state " + state.name());
    }
    invalidate();
  }

  private void createTimeElapsed() {
    timeElapsed = (JbTimeView) inflate(getContext(), R.layout.view_media_button_time, null);
    addView(timeElapsed);
  }

  private void createTimeLeft() {
    timeLeft = (JbTimeView) inflate(getContext(), R.layout.view_media_button_time_left, null);
    addView(timeLeft);
  }

  protected void createLabels() {
    activeLabel = (TextView) inflate(getContext(), R.layout.view_media_button_statename_smaller, null);
    initialLabel = (TextView) inflate(getContext(), R.layout.view_media_button_statename, null);

    if (!isInEditMode()) {
      Typeface typeFace = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Regular.ttf");
      activeLabel.setTypeface(typeFace);
      initialLabel.setTypeface(typeFace);
    }

    addView(activeLabel);
    addView(initialLabel);
  }

  protected void createIcon() {
    icon = new ImageView(getContext());
    icon.setClickable(true);
    icon.setImageDrawable(iconDrawable);
    addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
  }

  public MediaButtonState getState() {
    return state;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // icon
    final int childW = icon.getMeasuredWidth();
    final int childH = icon.getMeasuredHeight();
    // Centers the icon. Example: height 200 and icon 120 give top 40.
    int tt = (b - t - childH) / 2;
    int ll = (r - l - childW) / 2;

    int initialLabelH = initialLabel.getMeasuredHeight();
    icon.layout(ll, tt, ll + childW, tt + childH);

    // activeLabel
    int activeLabelW = activeLabel.getMeasuredWidth();
    int activeLabelH = activeLabel.getMeasuredHeight();

    ll = (getWidth() - activeLabelW) / 2;
    tt = tt + activeLabelH;
    activeLabel.layout(ll, tt, ll + activeLabelW, tt + activeLabelH);

    // initialLabel
    int initialLabelW = initialLabel.getMeasuredWidth();
    initialLabelH = initialLabel.getMeasuredHeight();

    ll = (getWidth() - initialLabelW) / 2;
    // The elapsed time takes this same centered spot; refreshState never shows both at once.
    tt = (getHeight() - initialLabelH) / 2;
    initialLabel.layout(ll, tt, ll + initialLabelW, tt + initialLabelH);
    // "timeElapsed" centered in the place of the "RECORD" label
    int tEW = timeElapsed.getMeasuredWidth();
    int tEH = timeElapsed.getMeasuredHeight();
    ll = (getWidth() - tEW) / 2;
    tt = (getHeight() - tEH) / 2;
    timeElapsed.layout(ll, tt, ll + tEW, tt + tEH);

    // "timeLeft" under "timeElapsed"
    int tLW = timeLeft.getMeasuredWidth();
    int tLH = timeLeft.getMeasuredHeight();
    ll = (getWidth() - tLW) / 2;
    // One initial-label height below center. Example: height 200, tLH 30, initialLabelH 40 give
    // top 85 + 40 = 125.
    tt = (int) (((getHeight() - tLH) / 2) + initialLabelH * 1f);
    timeLeft.layout(ll, tt, ll + tLW, tt + tLH);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Takes the spec sizes whatever the mode; children are measured against the same specs.
    int wSize = MeasureSpec.getSize(widthMeasureSpec);
    int hSize = MeasureSpec.getSize(heightMeasureSpec);
    measureChildren(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(wSize, hSize);
  }

  public void setDuration(int duration) {
    setTimeLeft(duration);
  }

  public void setDurationSuffix(String suffix) {
    timeLeft.setSuffix(suffix);
    // The suffix changes the width of timeLeft, so layout runs again to re-center it.
    requestLayout();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    icon.setEnabled(enabled);
  }

  @Override
  public void setOnClickListener(OnClickListener l) {
    // Clicks go to the icon, the only clickable child.
    icon.setOnClickListener(l);
  }

  public void setState(MediaButtonState state) {
    // Allowed moves are INITIAL to RUNNING, PAUSED to RUNNING, and RUNNING to PAUSED or INITIAL.
    // Other requests keep the state, but refreshState still runs, so a repeated PAUSED restarts
    // the blink.
    if (this.state == MediaButtonState.INITIAL && state == MediaButtonState.RUNNING) {
      this.state = state;

    } else if (this.state == MediaButtonState.PAUSED && state == MediaButtonState.RUNNING) {
      this.state = state;

    } else if (this.state == MediaButtonState.RUNNING && (state == MediaButtonState.PAUSED || state == MediaButtonState.INITIAL)) {
      this.state = state;
    }

    refreshState();
  }

  public void setTime(long time) {
    timeElapsed.setTime(time);
  }

  public void setTimeLeft(long time) {
    timeLeft.setTime(time);
  }

  public void setTimeLeftAsHourMinute(long time) {
    // Nothing in this class switches the mode back to MINUTE_SECOND.
    timeLeft.setMode(TimeFormat.HOUR_MINUTE);
    timeLeft.setTime(time);
  }

  public void setTimeLeftVisible(boolean timeLeftVisible) {
    this.timeLeftVisible = timeLeftVisible;
  }
}
