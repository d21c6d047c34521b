package com.ls.iris.apps.hearingaid.ui;

import com.ls.iris.engines.soundprocessing.audiocapture.CaptureCallback;
import com.ls.iris.engines.soundprocessing.audiocapture.VisualizerCapture;
import com.ls.iris.view.WaveformView;

/**
 * Feeds captured waveform data to the waveform view.
 */
class WaveformFeeder implements CaptureCallback {

    private WaveformView waveform;

    public WaveformFeeder(WaveformView waveform) {
        this.waveform = waveform;
    }

    @Override
    public void onCapture(VisualizerCapture visualizer, byte[] samples, int samplePeriodMs) {
        // Null sample buffers are skipped.
        if (samples != null) {
            // Reconfigured on every capture with the rate of the latest one: its 16-bit samples
            // span samplePeriodMs.
            waveform.configureWave(30000L, samples.length / 2 * 1000 / Math.max(samplePeriodMs, 1), 2);
            waveform.pushSamples(samples, 0, samples.length);
        }
    }
}
