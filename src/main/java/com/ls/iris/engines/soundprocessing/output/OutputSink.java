/*
 * Abstract destination for recorded audio bytes. create picks a concrete writer by format, and
 * callers then open it, write chunks and close it, in that order.
 */
package com.ls.iris.engines.soundprocessing.output;

import com.ls.iris.engines.soundprocessing.AudioConfig;

import java.io.File;
import java.io.IOException;

public abstract class OutputSink {

    protected OutputSink() {}

    public static OutputSink create(File file, OutputFormat format, AudioConfig config) {
        // A null format throws NullPointerException at the switch, before any case is chosen.
        switch (format) {
            case WAV:
                return new WavOutput(file, config);
            default:
                throw new IllegalArgumentException("Format " + format.name() + " not supported");
        }
    }

    public abstract void open() throws IOException;

    public abstract void write(byte[] data) throws IOException;

    public abstract void close() throws IOException;
}
