/*
 * Keeps the replay settings and opens the replay dialog. Static methods store and read the chosen
 * duration under "replay_duration" in the default preferences, falling back to the sound
 * processing default, and derive a capped maximum from the configured sampling rate and sample
 * size. The instance method hands captured audio bytes, their format and a listener to a new
 * ReplayTask and shows it on the held activity.
 */
package com.ls.iris.apps.hearingaid.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.ls.iris.common.logging.Logger;
import com.ls.iris.engines.soundprocessing.AudioConfig;
import com.ls.iris.engines.soundprocessing.SoundProcessingService;
import com.ls.soundamplifier.R;

public class ReplayController {
    static final String TAG = Logger.getTag(ReplayController.class);


    private FragmentActivity activity;

    public ReplayController(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the service default, not the stored value or the calculated cap.
     */
    public static final int getMaxReplayDuration() {
        return SoundProcessingService.getDefaultReplayDuration();
    }

    public static final int calculateMaxDuration(
            Context context, AudioConfig config) {

        SharedPreferences p = PreferenceManager
                .getDefaultSharedPreferences(context);
        Resources res = context.getResources();
        int defaultSamplingRate = res.getInteger(R.integer.default_sampling_rate);
        // The rate is stored as a string, so a non-numeric value makes parseInt throw
        // NumberFormatException.
        int samplingRate = Integer.parseInt(p.getString(
                "sound_quality_list",
                String.valueOf(defaultSamplingRate)));

        // A stored 0 is treated as unset and replaced by the resource default.
        if (samplingRate == 0)
            samplingRate = defaultSamplingRate;
        // bytes per sample for the configured PCM encoding
        int bytesPerSample;
        if (config.getEncoding() == AudioFormat.ENCODING_PCM_16BIT)
            bytesPerSample = 2;
        else if (config.getEncoding() == AudioFormat.ENCODING_PCM_8BIT)
            bytesPerSample = 1;
        else
            throw new IllegalStateException("Unknown audio format");
        // The buffer limit is capped at 30: if maxBufferSize returns 45 the result is 30, and if
        // it returns 12 the result is 12.
        return Math.min(SoundProcessingService.maxBufferSize(samplingRate, config.getChannelCount(),
                bytesPerSample), 30);
    }

    public static void setReplayDuration(Context context, int replayDuration) {
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putInt("replay_duration", replayDuration)
                .apply();

    }

    public static final boolean hasReplayDuration(Context context) {
        // Tells a stored duration apart from the default that getReplayDuration would return.
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .contains("replay_duration");
    }

    public static final int getReplayDuration(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("replay_duration", SoundProcessingService.getDefaultReplayDuration());
    }
    public void showReplayDialog(
            byte[] latestAudioData,
            int sampleRateInHz, int channelConfig, int encoding,
            ReplayListener listener) {
        ReplayTask task = new ReplayTask();

        task.setAudioData(latestAudioData);
        task.setAudioFormat(sampleRateInHz, channelConfig, encoding);

        task.setListener(listener);
        task.show(activity.getSupportFragmentManager(),
                "dialog_replay");
    }
}
