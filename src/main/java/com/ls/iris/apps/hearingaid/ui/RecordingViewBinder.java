/*
 * Formats single cells of a recording grid item for a SimpleCursorAdapter. The sound-wave image is
 * tinted by a category colour from the cursor, the date cell shows a long localized date, and the
 * duration cell shows minutes and seconds, plus hours when there are any. Colours and the date
 * format are read once from resources in the constructor. Returning false for any other view
 * leaves it to the adapter's default binding.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ls.soundamplifier.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

class RecordingViewBinder implements SimpleCursorAdapter.ViewBinder
{
    private DateFormat dateFormat;
    private int uncategorizedBackgroundColor;
    private int waveFilterColor;
    private int waveFilterUncategorizedColor;

    public RecordingViewBinder(Context context)
    {
        this.dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
        Resources resources = context.getResources();
        this.uncategorizedBackgroundColor = resources.getColor(R.color.bg_record_uncategorized);
        this.waveFilterColor = resources.getColor(R.color.wave_filter_color);
        this.waveFilterUncategorizedColor = resources.getColor(R.color.wave_filter_color_uncategorized);
    }

    /**
     * Takes whole seconds and splits them into hours, remaining minutes and remaining seconds. For
     * 3725, hours is 1, minutes is 62 - 60 = 2 and seconds is 3725 - 120 - 3600 = 5, giving
     * 1:02:05. For 125, hours is 0, so the result is 02:05.
     */
    private String formatDuration(long duration)
    {
        long hours = TimeUnit.SECONDS.toHours(duration);
        long minutes = TimeUnit.SECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = duration - TimeUnit.MINUTES.toSeconds(minutes) - TimeUnit.HOURS.toSeconds(hours);
        if (hours == 0)
        {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
        else
        {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex)
    {
        boolean result = true;

        switch (view.getId())
        {
            case R.id.grid_item_recording_imageview_soundwave:
                int bgColor = cursor.getInt(columnIndex);
                ImageView imageView = (ImageView) view;
                // A colour value of 0 marks an uncategorized recording, which gets the fixed
                // uncategorized background and wave tint.
                if (bgColor != 0)
                {
                    imageView.setColorFilter(waveFilterColor, PorterDuff.Mode.MULTIPLY);
                    imageView.setBackgroundColor(bgColor);
                }
                else
                {
                    imageView.setBackgroundColor(uncategorizedBackgroundColor);
                    imageView.setColorFilter(waveFilterUncategorizedColor, PorterDuff.Mode.MULTIPLY);
                }
                break;

            case R.id.grid_item_recording_textview_date:
                if (view instanceof TextView)
                {
                    long date = cursor.getLong(columnIndex);
                    // Scaled by 1000 because Date takes milliseconds while the stored value is in
                    // seconds.
                    date *= 1000;
                    Date dateObj = new Date(date);
                    ((TextView) view).setText(dateFormat.format(dateObj));
                }
                else
                {
                    result = false;
                }
                break;

            case R.id.grid_item_recording_textview_timemodified:
                if (view instanceof TextView)
                {
                    // The duration is read in milliseconds and cut to whole seconds before
                    // formatting, so 125900 shows as 02:05.
                    long duration = cursor.getLong(columnIndex);
                    ((TextView) view).setText(formatDuration(TimeUnit.MILLISECONDS.toSeconds(duration)));
                }
                else
                {
                    result = false;
                }
                break;

            default:
                result = false;
                break;
        }

        return result;
    }
}
