/*
 * Holds the 16-byte format block as little-endian byte arrays, defaulting to format code 1, two
 * channels, 44100 Hz and 16 bits. Byte rate and block align are derived and recomputed whenever
 * sample rate or channels change. readFrom instead copies all six fields as stored, the derived
 * ones included, and skips any bytes the chunk declares beyond 16.
 */
package com.ls.iris.engines.soundprocessing.storage.wav;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Format chunk of a Wave file specifies various parameters of the PCM audio samples
 */
public class FormatChunk extends Chunk {

    private byte []audioFormat = new byte [2];

    private byte []numChannels = new byte [2];

    private byte []sampleRate = new byte [4];

    private byte []byteRate = new byte [4];

    private byte []blockAlign = new byte [2];

    private byte []bitsPerSample = new byte [2];

    public FormatChunk() {
        super("fmt ");
        // Once the derived fields are computed below, the defaults give byte rate 44100 × 2 × 2 =
        // 176400 and block align 4.
        writeInt16LE((short) 1, audioFormat);
        writeInt16LE((short) 2, numChannels);
        writeInt32LE(44100, sampleRate);
        writeInt16LE((short) 16, bitsPerSample);
        updateByteRate();
        updateBlockAlign();
    }

    @Override
    protected void readFrom(DataInput stream) throws IOException {
        super.readFrom(stream);
        if (!getId().equals("fmt ")) throw new IOException("File has bad fmt chunk");

        int chunkSize = getChunkSize();
        int baseSize = computeDataSize();

        // A declared size under 16 cannot hold the fields parsed below.
        if (chunkSize < baseSize) throw new IOException("File has bad fmt chunk");

        byte []buffer = new byte [baseSize];

        stream.readFully(buffer, 0, buffer.length);

        // Extra bytes, e.g. 2 when the size is 18, are skipped so the stream ends at the next
        // chunk header; a skip that makes no progress is treated as a bad chunk.
        int remaining = chunkSize - baseSize;
        while (remaining > 0) {
            int skipped = stream.skipBytes(remaining);
            if (skipped <= 0) throw new IOException("File has bad fmt chunk");
            remaining -= skipped;
        }

        // Fields in block order: format, channels, sample rate, byte rate, block align, bits per
        // sample, each at its little-endian offset.
        writeInt16LE((short)(((buffer[1] & 0xFF) << 8) | (buffer[0] & 0xFF)), audioFormat);
        writeInt16LE((short)(((buffer[3] & 0xFF) << 8) | (buffer[2] & 0xFF)), numChannels);

        int value = ((buffer[7] & 0xFF) << 24)|((buffer[6] & 0xFF) << 16)|((buffer[5] & 0xFF) << 8)|(buffer[4] & 0xFF);

        writeInt32LE (value, sampleRate);

        value = ((buffer[11] & 0xFF) << 24)|((buffer[10] & 0xFF) << 16)|((buffer[9] & 0xFF) << 8)|(buffer[8] & 0xFF);

        writeInt32LE (value, byteRate);

        writeInt16LE((short)(((buffer[13] & 0xFF) << 8) | (buffer[12] & 0xFF)), blockAlign);
        writeInt16LE((short)(((buffer[15] & 0xFF) << 8) | (buffer[14] & 0xFF)), bitsPerSample);
    }

    @Override
    protected void writeTo(DataOutput stream) throws IOException {
        super.writeTo(stream);

        stream.write(audioFormat);
        stream.write(numChannels);
        stream.write(sampleRate);
        stream.write(byteRate);
        stream.write(blockAlign);
        stream.write(bitsPerSample);
    }

    public void setSampleRate(int rate) {
        writeInt32LE(rate, sampleRate);
        updateByteRate();
        updateBlockAlign();
    }

    public void setChannels(int channels) {
        writeInt16LE((short) channels, numChannels);
        updateByteRate();
        updateBlockAlign();
    }

    /**
     * Only the 16-byte base block is counted, matching what writeTo emits after the header.
     */
    @Override
    protected int computeDataSize() {
        return 16;
    }

    public int getSampleRate() {
        return readInt32LE(sampleRate);
    }

    public int getChannels() {
        return readInt16LE(numChannels);
    }

    public int getAudioFormat() {
        return readInt16LE(audioFormat);
    }

    public short getBitsPerSample() {
        return readInt16LE(bitsPerSample);
    }

    protected void updateByteRate() {
        // Bytes per sample come from integer division, so 16 bits gives 2 and 8 bits gives 1.
        writeInt32LE(getSampleRate() * getChannels() * (getBitsPerSample() / 8), byteRate);
    }

    protected void updateBlockAlign() {
        short bitsPerSample = getBitsPerSample();
        int channels = getChannels();
        short blockAlign = (short) ((bitsPerSample / 8) * channels);
        writeInt16LE(blockAlign, this.blockAlign);
    }

}
