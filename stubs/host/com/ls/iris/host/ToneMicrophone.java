// Host stand-in: a microphone for Robolectric's ShadowAudioRecord, whose own source answers every read
// at once with silence. This one plays a steady tone as 16-bit PCM, 105 samples a period (420 Hz at
// 44100 Hz), one buffer each 10 ms, and can be made silent. ToneMicrophone.install(amplitude) sets it
// as the source for every AudioRecord; do it before the sound service starts.
package com.ls.iris.host;

import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class ToneMicrophone implements ShadowAudioRecord.AudioRecordSource {

    public static final int PERIOD = 105;

    private final int amplitude;
    private long position;
    private volatile boolean silent;

    public ToneMicrophone(int amplitude) {
        this.amplitude = amplitude;
    }

    public static ToneMicrophone install(int amplitude) {
        ToneMicrophone microphone = new ToneMicrophone(amplitude);
        ShadowAudioRecord.setSource(microphone);
        return microphone;
    }

    /** The tone's sample number {@code n}. */
    public short sample(long n) {
        return (short) (amplitude * Math.sin(2 * Math.PI * (n % PERIOD) / PERIOD));
    }

    /** A silent microphone gives no data. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        try {
            // Every read sleeps 10 ms even when blocking is false, where a real non-blocking
            // AudioRecord read returns at once.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            return 0;
        }
        if (silent) {
            return 0;
        }
        ShortBuffer out = ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        while (out.hasRemaining()) {
            out.put(sample(position++));
        }
        return size;
    }
}
