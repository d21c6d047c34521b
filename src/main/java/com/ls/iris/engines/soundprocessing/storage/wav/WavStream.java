/*
 * Combines the RIFF, format and data chunks into a fixed WAV layout: RIFF header at 0, format
 * chunk at 12, data header at 36 and samples from 44. writeTo rewrites every header with current
 * sizes and leaves the file position at the end for appending. readFrom parses the headers in that
 * order, so a file with other chunks between them fails an id check.
 */
package com.ls.iris.engines.soundprocessing.storage.wav;

import com.ls.iris.common.logging.Logger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.MessageFormat;

public class WavStream {

    private static final String TAG = Logger.getTag(WavStream.class);

    private RiffChunk riff;

    private FormatChunk format;

    private DataChunk data;

    public WavStream() {
        riff = new RiffChunk();
        format = new FormatChunk();
        data = new DataChunk();

        // Order matters: addChild computes offsets from the children already added.
        riff.addChild(format);
        riff.addChild(data);
    }

    public int getSampleRate() {
        return format.getSampleRate();
    }

    public void writeTo(RandomAccessFile file) throws IOException {
        riff.writeToFile(file);
        // Returns to the end so the next samples are appended after the existing data.
        file.seek(file.length());
    }

    public void readFrom(RandomAccessFile file) throws IOException {
        riff.readFromFile(file);

        // Only audio format 1, uncompressed PCM, is accepted.
        if (format.getAudioFormat() != 1) {
            throw new IOException("Format not supported");
        }

        Logger.info(TAG, MessageFormat.format("Wav file format: {0}, channels: {1}, sample rate: {2}, bits per sample: {3}, data size: {4}",
                format.getAudioFormat(), format.getChannels(), format.getSampleRate(), format.getBitsPerSample(), data.getChunkSize()));
    }

    public void write(byte[] bytes) throws IOException {
        data.writeSamples(bytes);
    }

    public int read(byte[] buffer) throws IOException {
        return data.readSamples(buffer);
    }

    public void setSampleRate(int rate) {
        format.setSampleRate(rate);
    }

    public void setChannels(int channels) {
        format.setChannels(channels);
    }

    public int getDataSize() {
        return data.getDataSize();
    }

    public int getChannels() {
        return format.getChannels();
    }

    public int getBitsPerSample() {
        return format.getBitsPerSample();
    }

    public DataChunk getDataChunk() {
        return data;
    }

}
