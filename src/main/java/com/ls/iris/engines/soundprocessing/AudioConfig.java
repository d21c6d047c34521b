package com.ls.iris.engines.soundprocessing;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Audio source, sampling rate, channel layouts and PCM encoding shared by recording and playback.
 */
public class AudioConfig {

    private int audioSource;
    /**
     * Sampling rate, samples per second
     */
    private int sampleRate;
    /**
     * A channel format used during the recording process.
     * May be {@link android.media.AudioFormat#CHANNEL_IN_MONO} or {@link android.media.AudioFormat#CHANNEL_IN_STEREO}
     */
    private int inputChannelConfig;
    /**
     * A channel format used during playback. May be {@link android.media.AudioFormat#CHANNEL_OUT_MONO}
     * or {@link android.media.AudioFormat#CHANNEL_OUT_STEREO}
     */
    private int outputChannelConfig;
    /**
     * Audio bit resolution. May be
     *
     * @see {@link android.media.AudioFormat#ENCODING_PCM_16BIT}
     * @see {@link android.media.AudioFormat#ENCODING_PCM_8BIT}
     */
    private int encoding;

    public static AudioConfig createDefault() {

        AudioConfig toReturn = new AudioConfig();
        // Defaults: camcorder source, 44100 Hz, mono in and out, 16-bit PCM.
        toReturn.audioSource = MediaRecorder.AudioSource.CAMCORDER;
        toReturn.sampleRate = 44100;
        toReturn.inputChannelConfig = AudioFormat.CHANNEL_IN_MONO;
        toReturn.outputChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
        toReturn.encoding = AudioFormat.ENCODING_PCM_16BIT;

        return toReturn;
    }

    public AudioConfig setSampleRate(int sampleRate) {

        // Only these four rates are accepted; any other throws and leaves the current rate
        // unchanged.
        if (sampleRate != 44100
                && sampleRate != 22050
                && sampleRate != 16000
                && sampleRate != 11025)
            throw new IllegalArgumentException("Unsupported sampling rate: " + sampleRate);

        this.sampleRate = sampleRate;
        return this;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getInputChannelConfig() {
        return inputChannelConfig;
    }

    public int getOutputChannelConfig() {
        return outputChannelConfig;
    }

    public int getEncoding() {
        return encoding;
    }

    /**
     * @return Bytes per sample: 2 for 16-bit PCM, 1 for 8-bit
     */
    public int getSampleSize() {
        return encoding == AudioFormat.ENCODING_PCM_16BIT ? 2 : 1;
    }

    /**
     * @return Milliseconds of audio that an input buffer of the minimum size holds
     */
    public int getPeriodMs() {
        int channels = inputChannelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        int bytes = AudioRecord.getMinBufferSize(sampleRate, inputChannelConfig, encoding);

        return (int) (1000L * bytes / (sampleRate * channels * getSampleSize()));
    }

    public int getChannelCount() {
        int channels = 0;

        // Based on the output layout only; any layout other than mono or stereo yields 0.
        switch (outputChannelConfig) {
            case AudioFormat.CHANNEL_OUT_MONO:
                channels = 1;
                break;
            case AudioFormat.CHANNEL_OUT_STEREO:
                channels = 2;
                break;
        }

        return channels;
    }
}
