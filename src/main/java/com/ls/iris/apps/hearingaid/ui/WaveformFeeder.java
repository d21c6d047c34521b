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
    public void onCapture(VisualizerCapture visualizer, byte[] samples, int samplingRate) {
        // Reconfigured on every capture, so the view always uses the latest sampling rate.
        waveform.configureWave(30000L, samplingRate, 2);
        // Null sample buffers are skipped after configuring.
        if (samples != null) {
            waveform.pushSamples(samples, 0, samples.length);
        }
    }
}
