package com.ls.iris.engines.soundprocessing;

import android.os.Message;

import com.ls.iris.engines.soundprocessing.audiocapture.CaptureCallback;
import com.ls.iris.engines.soundprocessing.audiocapture.VisualizerCapture;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Worker that reads audio input each pass and feeds gain, the replay buffer, playback, the record
 * file and the visualizer until the service sets stopping.
 */
class ProcessingThread extends Thread implements CaptureCallback {

    final SoundProcessingService service;

    private VisualizerCapture processor;

    private volatile boolean looping;

    public ProcessingThread(SoundProcessingService service) {
        super("Audio Processing Thread");
        this.service = service;
    }

    private void startProcessor() {
        processor = new VisualizerCapture(service.audioConfig);
        // Uses the first entry of the supported capture size range.
        processor.setCaptureSize(VisualizerCapture.getCaptureSizeRange()[0]);
        processor.setCallback(this, 20);
        processor.setEnabled(true);
    }

    private void stopProcessor() {
        if (processor != null) {
            processor.setEnabled(false);
        }
    }

    @Override
    public void onCapture(VisualizerCapture visualizerCapture, byte[] buffer, int samplePeriodMs) {
        // Captured buffers are posted only while a listener is set. Message 1 carries the bytes in
        // obj and the sample period in arg1.
        if (service.captureCallback != null) {
            Message message = service.handler.obtainMessage(1);
            message.what = 1;
            message.obj = buffer;
            message.arg1 = samplePeriodMs;
            service.handler.sendMessage(message);
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    protected void processBuffer(byte[] buffer) {
        if (service.processingEnabled && processor.isEnabled()) {
            switch (service.processingMode) {
                case ALWAYS:
                    processor.feed(buffer);
                    break;

                case RECORDING_ONLY:
                    if (service.recording && service.recordingState == RecordingState.RECORDING) {
                        processor.feed(buffer);
                    }
                    break;

                case PLAYBACK_ONLY:
                    if (service.looping) {
                        processor.feed(buffer);
                    } else {
                        // With playback off in this mode, silence of the same length is fed
                        // instead of the samples.
                        processor.fillSilence(buffer.length);
                    }
                    break;
            }
        }
    }

    @Override
    public void run() {
        // Taken once at start; setLooping changes it later.
        looping = service.isHeadsetConnected();

        service.onProcessingStarted();

        ByteBuffer buffer = service.createInputBuffer();
        try {
            if (buffer != null) {
                // The buffer and its size are handed to the service before input and output are
                // initialised. If allocation fails, none of this setup runs.
                service.bufferSize = buffer.capacity();
                service.initReplayBuffer();
                service.startAudioRecord(service.bufferSize);
                service.startPlayback(buffer);
                service.initEffect();
                service.initEqualizer();
                startProcessor();
            }

            // The profile is applied after the setup above and before the state becomes
            // INITIALIZED.
            if (service.hasProfile()) {
                service.applyEqualizer();
            }

            service.transitionTo(PlaybackState.INITIALIZED);

            if (service.looping && looping) {
                service.transitionTo(PlaybackState.LOOPING);
            }

            while (!service.stopping) {
                // Each flag is cleared before its change is applied, so a change made meanwhile
                // is applied on the next pass instead of being lost.
                if (service.hasProfile() && service.profileLoaded) {
                    service.profileLoaded = false;
                    service.applyEqualizer();
                }

                if (service.dirty) {
                    service.dirty = false;
                    service.applyVolume();
                }

                // Checked every pass, so enabling playback after start still moves INITIALIZED to
                // LOOPING.
                if (service.looping && looping && service.getPlaybackState() == PlaybackState.INITIALIZED) {
                    service.transitionTo(PlaybackState.LOOPING);
                }

                int payloadSize = 0;

                // Input is read only when some stage will use it; a replay takes its pace and its
                // payload size from the reads. Otherwise payloadSize stays 0 and the loop sleeps.
                if (service.recordingState == RecordingState.RECORDING || service.playbackState == PlaybackState.LOOPING ||
                        service.playbackState == PlaybackState.REPLAYING ||
                        service.recordingState == RecordingState.PAUSED || service.processingMode == ProcessingMode.ALWAYS) {
                    payloadSize = service.audioRecord.read(buffer.array(), 0, buffer.capacity());
                }

                if (payloadSize > 0) {
                    // Needs a buffer with an accessible backing array; stages below work on the
                    // array in place.
                    byte[] data = buffer.array();

                    // adjust volume
                    if (service.volume > 0.0f) {
                        service.effect.process(buffer, service.volume);
                    }

                    if (service.replayBuffer != null) {
                        synchronized (service.replayBuffer) {

                            // Replay stage
                            if (service.getPlaybackState() == PlaybackState.REPLAYING) {
                                service.replayBuffer.read(data);

                                // Percent replayed, e.g. replaySize 1000 with 250 left gives 75.
                                service.notifyReplayProgress((int) ((float) (service.replaySize - service.replayBuffer.available()) / service.replaySize * 100));

                                // leave the replay stage when the replay buffer is exhausted
                                if (service.replayBuffer.isEmpty()) {
                                    // After replay, the state returns to LOOPING if playback is
                                    // enabled, otherwise to INITIALIZED.
                                    service.transitionTo(service.looping ? PlaybackState.LOOPING : PlaybackState.INITIALIZED);
                                }
                            }

                            // Any other stage, buffering data
                            else {
                                // Outside replay every read is appended, only the bytes it gave.
                                // replaySize records how much a later replay will cover.
                                service.replayBuffer.write(payloadSize == data.length ? data : Arrays.copyOf(data, payloadSize));
                                service.replaySize = service.replayBuffer.available();
                            }
                        }
                    }

                    // write the samples to the playback queue
                    if (service.getPlaybackState() == PlaybackState.LOOPING
                            || service.getPlaybackState() == PlaybackState.REPLAYING) {
                        service.audioTrack.write(data, 0, payloadSize);
                    }

                    // write the samples to the record file
                    if (service.recording && service.recordingThread != null && service.recordingState == RecordingState.RECORDING) {
                        service.recordingThread.write(payloadSize == data.length ? data : Arrays.copyOf(data, payloadSize));
                    }

                    processBuffer(data);

                } else {
                    service.sleepBriefly();
                }
            }
        } finally {
            // Runs even if the loop throws. Release order: capture, processing, output, input,
            // then buffers.
            stopProcessor();
            service.releaseEffect();
            service.releaseEqualizer();
            service.releaseTrack();
            service.releaseRecord();
            service.releaseBuffers();
        }

        // Reached only when the loop ends without an exception.
        service.transitionTo(PlaybackState.UNINITIALIZED);

        service.onProcessingStopped();
    }
}
