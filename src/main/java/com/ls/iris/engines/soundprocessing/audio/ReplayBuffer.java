/*
 * Keeps the most recent audio bytes in a fixed-size circular buffer held in a direct ByteBuffer.
 * write copies at writePos and wraps to the start. Once the held count reaches capacity, write
 * moves readPos to writePos, so the oldest bytes are overwritten. read drains from readPos, and
 * getContents copies the held bytes oldest first without consuming them. Every method moves the
 * one shared ByteBuffer position and none takes a lock.
 */
package com.ls.iris.engines.soundprocessing.audio;

import com.ls.iris.common.logging.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ReplayBuffer {

    private final static String TAG = Logger.getTag(ReplayBuffer.class);

    private int channels;
    private int sampleRate;
    private int capacity;
    private int readPos = 0;
    private int writePos = 0;
    private int count;
    private int bytesPerSample;
    private ByteBuffer buffer;

    public ReplayBuffer(int channels, int sampleRate, int durationSeconds, int bytesPerSample) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bytesPerSample = bytesPerSample;

        // Bytes for durationSeconds of audio, computed in int: 2 channels × 44100 Hz × 2 bytes ×
        // 10 s = 1,764,000; stereo 16-bit 44.1 kHz wraps past about 12173 s.
        this.capacity = channels * sampleRate * this.bytesPerSample * durationSeconds;
        this.buffer = ByteBuffer.allocateDirect(capacity);
    }

    public static int maxBufferSize(int sampleRate, int channels, int bytesPerSample) {
        // Returns seconds, not bytes: a quarter of the max heap divided by bytes per second. With
        // a 256 MiB heap and 44100 Hz stereo 16-bit audio, 67108864 / 176400 = 380.
        long freeMem = Runtime.getRuntime().maxMemory() / 4;
        int bytesPerSecond = channels * sampleRate * bytesPerSample;
        return (int) (freeMem / bytesPerSecond);
    }

    protected void advanceWrite(int byteCount) {
        writePos = (writePos + byteCount) % capacity;
    }

    public void write(byte[] bytes) {
        ((Buffer) buffer).position(writePos);

        // The chunk splits at the buffer end: with capacity 10, writePos 8 and 5 bytes, 2 go to
        // 8..9, writePos wraps to 0, and the other 3 land at 0..2.
        int bytesToEnd = capacity - writePos;

        if (bytesToEnd > buffer.remaining()) {
            Logger.warn(TAG, "Buffer left is greater than remaining");
        }

        final int bsize = (bytesToEnd < bytes.length) ? bytesToEnd : bytes.length;
        buffer.put(bytes, 0, bsize);
        count += bsize;

        advanceWrite(bsize);

        int remaining = bytes.length - bytesToEnd;
        // A second part longer than capacity exceeds what the ByteBuffer can take and makes put
        // throw.
        if (remaining > 0) {
            ((Buffer) buffer).position(writePos);
            buffer.put(bytes, bytesToEnd, remaining);
            count += remaining;

            advanceWrite(remaining);
        }

        // When full, the overflow is dropped from count and readPos is pointed at writePos, the
        // oldest surviving byte.
        if (count >= capacity) {
            count = capacity;
            readPos = writePos;
        }
    }

    /**
     * @return The number of bytes the buffer holds
     */
    public int available() {
        return count;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public int getSampleCount() {
        // Divides bytes by sampleRate and 2 only: 176400 bytes at 44100 Hz give 2, whatever
        // channels and bytesPerSample are.
        return count > 0 ? count / this.sampleRate / 2 : 0;
    }

    public int read(byte[] samples) {
        int size = 0;

        if (count > 0) {
            ((Buffer) buffer).position(readPos);

            int rem = buffer.remaining();

            // A single call reads no further than the buffer end and no more than count, so after
            // a wrap the caller must call again for the rest.
            size = (rem < samples.length) ? rem : samples.length;

            if (size > count) {
                size = count;
            }

            buffer.get(samples, 0, size);

            advanceRead(size);
            count -= size;
        }
        return size;
    }

    protected void advanceRead(int byteCount) {
        readPos = (readPos + byteCount) % capacity;
    }

    public byte[] getContents() {
        byte[] contents = new byte[this.buffer.capacity()];

        int pos = buffer.position();

        // Contiguous case: the held bytes are copied to the end of a full-capacity array, with
        // zeros before them; capacity 10, readPos 3, writePos 7 puts the 4 bytes at 6..9.
        if (readPos < writePos) {
            ((Buffer) buffer).position(readPos);
            int r = writePos - readPos;
            buffer.get(contents, readPos + (contents.length - writePos), r);
        } else {
            ((Buffer) buffer).position(readPos);
            // Wrapped case, or every byte held when the positions match: bytes from readPos to the
            // end go first, then 0..writePos, oldest first.
            int r = buffer.capacity() - readPos;
            buffer.get(contents, 0, r);

            ((Buffer) buffer).position(0);
            buffer.get(contents, r, writePos);
        }
        ((Buffer) buffer).position(pos);

        return contents;
    }
}
