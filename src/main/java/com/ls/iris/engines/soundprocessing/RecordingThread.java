/*
 * Runs as the recording consumer: the processing thread calls write, which queues a copy of each
 * buffer, and run drains that queue into an OutputSink until finishRecording is called and the
 * queue is empty. setOutputFile and setOutputFormat must be called before start, because run reads
 * them once. While running it holds audio focus, updates the service's recording flags, and sends
 * handler message 3 at start, 2 with the elapsed seconds and 4 at the end. When it finishes it
 * stores the recording's duration.
 */
package com.ls.iris.engines.soundprocessing;

import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;

import com.ls.iris.common.logging.Logger;
import com.ls.iris.engines.soundprocessing.output.OutputFormat;
import com.ls.iris.engines.soundprocessing.output.OutputSink;
import com.ls.iris.engines.soundprocessing.output.recording.Recording;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Writes the buffers that the processing thread hands over while recording to the output file,
 * so the disk never holds up the audio. Reports the state changes and the elapsed seconds
 * through the service's handler.
 */
class RecordingThread extends Thread {

    final SoundProcessingService service;

    Recording recording;

    private File outputFile;

    private OutputFormat outputFormat;

    private boolean micEnabled;

    /**
     * Unbounded, so write never blocks the processing thread.
     */
    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();

    /**
     * Volatile because finishRecording runs on a different thread from run, which keeps polling
     * it.
     */
    private volatile boolean finishing;

    RecordingThread(SoundProcessingService service) {
        super("Audio Recording Thread");
        this.service = service;
    }

    void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
        this.recording = new Recording(outputFile.getPath());
    }

    void setOutputFormat(OutputFormat outputFormat) {
        this.outputFormat = outputFormat;
    }

    void setMicEnabled(boolean micEnabled) {
        this.micEnabled = micEnabled;
    }

    /**
     * Queues a copy of {@code data} for the file; with the microphone disabled, silence of the
     * same length.
     */
    void write(byte[] data) {
        if (!finishing) {
            // The copy lets the caller reuse its array after write returns.
            queue.add(micEnabled ? data.clone() : new byte[data.length]);
        }
    }

    void pause() {
        service.recordingState = RecordingState.PAUSED;
        // Only the state and the message change; buffers passed to write keep being queued and
        // written.
        service.handler.sendEmptyMessage(5);
    }

    void resumeRecording() {
        service.recordingState = RecordingState.RECORDING;
        service.handler.sendEmptyMessage(3);
    }

    /**
     * Asks the thread to write what is queued, close the file and end.
     */
    void finishRecording() {
        finishing = true;
    }

    Recording getRecording() {
        return recording;
    }

    @Override
    public void run() {
        AudioConfig config = service.audioConfig;
        OutputSink sink = OutputSink.create(outputFile, outputFormat, config);
        int bytesPerSecond = config.getSampleRate() * config.getChannelCount() * config.getSampleSize();
        long written = 0;
        int seconds = 0;

        service.audioManager.requestAudioFocus(service.audioFocusHandler, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        try {
            sink.open();

            service.recording = true;
            service.recordingState = RecordingState.RECORDING;
            service.handler.sendEmptyMessage(3);

            while (!finishing || !queue.isEmpty()) {
                // The 100 ms timeout makes the loop recheck finishing even when no data arrives,
                // so finishRecording takes effect within one timeout once the queue is empty.
                byte[] data = queue.poll(100, TimeUnit.MILLISECONDS);

                if (data != null) {
                    sink.write(data);
                    written += data.length;

                    // Only whole-second changes are reported. At 88200 bytes per second (44100 Hz,
                    // one channel, 2 bytes), reaching 176400 bytes sends seconds 2 once, and the
                    // free space check runs at that same moment.
                    if (written / bytesPerSecond != seconds) {
                        seconds = (int) (written / bytesPerSecond);
                        service.handler.obtainMessage(2, seconds, 0).sendToTarget();

                        if (service.getAvailableRecordingTime(outputFile) <= 0) {
                            // The broadcast repeats at every later second while no time is left,
                            // and the thread itself keeps writing.
                            LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(
                                    new Intent("com.ls.iris.engines.soundprocessing.ACTION_NO_DISK_SPACE_LEFT"));
                        }
                    }
                }
            }
        } catch (IOException ex) {
            Logger.warn(SoundProcessingService.TAG, "Unable to write " + outputFile, ex);
        } catch (InterruptedException ex) {
            Logger.warn(SoundProcessingService.TAG, "Recording interrupted", ex);
        } finally {
            try {
                sink.close();
            } catch (IOException ex) {
                Logger.warn(SoundProcessingService.TAG, "Unable to close " + outputFile, ex);
            }

            // toMillis multiplies the byte count by 1000, so 132300 bytes at 88200 bytes per
            // second give 1500 ms.
            recording.setDuration(TimeUnit.SECONDS.toMillis(written) / bytesPerSecond);

            service.recording = false;
            service.recordingState = RecordingState.IDLE;
            service.audioManager.abandonAudioFocus(service.audioFocusHandler);
            // Sent even when opening the sink failed, in which case message 3 never went out.
            service.handler.sendEmptyMessage(4);
        }
    }
}
