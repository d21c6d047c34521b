/*
 * Extracts waveform samples from the fragment's audio file in the background and shows them in the
 * fragment's WaveformView. The progress bar is shown before the work and hidden afterwards. The
 * decoder is kept in a field so the result step can read its bit depth.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.os.AsyncTask;
import android.view.View;

import com.ls.iris.engines.soundprocessing.audio.WaveformExtractor;
import com.ls.iris.engines.soundprocessing.storage.wav.WavFile;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

class WaveformLoadTask extends AsyncTask<Void, Integer, byte[]> {

    private final int bufferSize;
    final RecordingPlayerFragment fragment;
    private WavFile decoder;

    WaveformLoadTask(RecordingPlayerFragment fragment) {
        this.fragment = fragment;
        // Passed to the extractor and reused to derive samples per second.
        this.bufferSize = 2048;

    }

    @Override
    protected void onPreExecute() {
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected byte[] doInBackground(Void... params) {

        this.decoder = WavFile.open(fragment.audioFile);
        try {
            this.decoder.open();
            return WaveformExtractor.extract(this.decoder, this.bufferSize);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try {
                decoder.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an IOException; a null result makes displayWaveform just hide the
        // progress bar.
        return null;
    }

    @Override
    protected void onPostExecute(byte[] samples) {
        displayWaveform(samples);
    }

    protected void displayWaveform(byte[] data) {
        fragment.progressBar.setVisibility(View.INVISIBLE);
        if (data != null) {
            long durationInSeconds = TimeUnit.MILLISECONDS.toSeconds(fragment.durationMs);
            // A recording under one second truncates to 0 and is not drawn, which also avoids
            // division by zero below.
            if (durationInSeconds > 0 && data.length > 0) {
                int bytesPerSample = decoder.getBitsPerSample() / 8;
                // Example: 16-bit audio gives 2 bytes per sample, so 2048 / 2 = 1024 samples over
                // a 10-second recording round to 102 per second.
                int samplesPerSecond = Math.round((float) (this.bufferSize / bytesPerSample) / durationInSeconds);
                fragment.waveformView.configureWave(fragment.durationMs, samplesPerSecond, bytesPerSample);
                fragment.waveformView.pushSamplesFade(data, 0, data.length, fragment.durationMs);
            }
        }
    }
}
