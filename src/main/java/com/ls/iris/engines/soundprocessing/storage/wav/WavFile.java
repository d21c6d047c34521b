/*
 * Wraps one WAV file for either writing or reading, chosen by whether the path exists when open is
 * called. A new file is created and given a header, and each write appends samples and then
 * rewrites the header under a lock so the sizes stay current. An existing file is opened read-only
 * and its header parsed, leaving reads at the first sample.
 */
package com.ls.iris.engines.soundprocessing.storage.wav;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavFile {

    private Object lock = new Object();

    private File path;

    private RandomAccessFile file;

    private WavStream stream;

    private boolean existing;

    public static WavFile open(File path) {
        return new WavFile(path);
    }

    public static WavFile open(File path, int sampleRate, int channels) {
        return new WavFile(path, sampleRate, channels);
    }

    /**
     * The format given here shapes only a new file; reading an existing one replaces it with the
     * stored values.
     */
    protected WavFile(File path, int sampleRate, int channels) {
        this.path = path;
        stream = new WavStream();
        stream.setChannels(channels);
        stream.setSampleRate(sampleRate);
    }

    protected WavFile(File path) {
        this.path = path;
        stream = new WavStream();
    }

    /**
     * Must run before write, read or skip, which use the file and streams it sets up.
     */
    public void open() throws IOException {
        if (!path.exists()) {
            path.createNewFile();
            existing = false;
            file = new RandomAccessFile(path, "rw");
            stream.writeTo(file);
        } else {
            existing = true;
            file = new RandomAccessFile(path, "r");
            stream.readFrom(file);
        }
    }

    public void skip(int bytes) throws IOException {
        stream.getDataChunk().skip(bytes);
    }

    public void write(byte[] bytes) throws IOException {
        synchronized (lock) {
            stream.write(bytes);
            stream.writeTo(file);
        }
    }

    public int read(byte[] buffer) throws IOException {
        return stream.read(buffer);
    }

    public void close() throws IOException {
        synchronized (lock) {
            if (file != null) {
                // Only a file this object created gets its header rewritten before closing.
                if (!existing) stream.writeTo(file);
                file.close();
            }
        }
    }

    public int getDataSize() {
        return stream.getDataSize();
    }

    public int getSampleRate() {
        return stream.getSampleRate();
    }

    public int getChannels() {
        return stream.getChannels();
    }

    public int getBitsPerSample() {
        return stream.getBitsPerSample();
    }

}
