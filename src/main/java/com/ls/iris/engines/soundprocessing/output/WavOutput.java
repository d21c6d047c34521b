/*
 * Adapts OutputSink to WavFile: open builds the encoder from the config's sample rate and channel
 * count, write forwards bytes, and close releases it. The encoder stays null until open, so write
 * before open throws IllegalStateException while close before open does nothing.
 */
package com.ls.iris.engines.soundprocessing.output;

import com.ls.iris.engines.soundprocessing.AudioConfig;
import com.ls.iris.engines.soundprocessing.storage.wav.WavFile;

import java.io.File;
import java.io.IOException;

public final class WavOutput extends OutputSink {

    private File file;
    private AudioConfig config;

    private WavFile encoder;

    WavOutput(File file, AudioConfig config) {
        this.file = file;
        this.config = config;
    }

    @Override
    public final void open() throws IOException {
        encoder = WavFile.open(this.file, config.getSampleRate(), config.getChannelCount());
        encoder.open();
    }

    @Override
    public final void write(byte[] data) throws IOException {
        if (encoder == null) {
            throw new IllegalStateException("MediaRecorder should be opened first");
        }
        encoder.write(data);
    }

    @Override
    public final void close() throws IOException {
        if (encoder != null) {
            encoder.close();
        }
    }
}
