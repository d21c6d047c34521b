/*
 * Builds a coarse waveform of at most size bytes from a WAV file. For each output slot it reads
 * one frame, then skips step frames. A 16-bit frame yields one native-order short holding
 * whichever of the first two channels has the larger magnitude; an 8-bit frame yields its first
 * byte. Reaching the end of the file stops the loop early.
 */
package com.ls.iris.engines.soundprocessing.audio;

import com.ls.iris.common.logging.Logger;
import com.ls.iris.engines.soundprocessing.storage.wav.WavFile;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WaveformExtractor {

    public static byte[] extract(WavFile wavFile, int size) throws IOException {
        long time = System.currentTimeMillis();

        int dataSize = wavFile.getDataSize();
        int numChannels = wavFile.getChannels();
        int bytesPerSample = wavFile.getBitsPerSample() / 8;
        int bytesPerBothChannels = numChannels * bytesPerSample;

        final int totalSamples = dataSize / bytesPerBothChannels;
        // Stride in frames, for the size / bytesPerSample reads below. 441000 16-bit frames into
        // size 1000 give 441000/500 − 1 = 881 frames skipped after each read. A size below
        // bytesPerSample divides by zero.
        final int step = (totalSamples / (size / bytesPerSample)) - 1;

        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.nativeOrder());

        try {
            byte[] value = new byte[bytesPerBothChannels];
            // i counts output bytes, so size / bytesPerSample frames are read; sample widths other
            // than 1 or 2 bytes write nothing and leave the array zero.
            for (int i = 0; i < size; i += bytesPerSample) {
                wavFile.read(value);
                if (bytesPerSample == 2) {
                    // sample is always sinked as 2 bytes little endian
                    short sampleLeft = (short) ((value[1] & 0xff) << 8 | value[0] & 0xff);

                    short sampleRight = 0;

                    if (numChannels > 1) {
                        sampleRight = (short) ((value[3] & 0xff) << 8 | value[2] & 0xff);
                    }

                    // On equal magnitudes the right channel wins; a mono frame compares against 0,
                    // which gives the same value either way.
                    short sample = Math.abs(sampleLeft) > Math.abs(sampleRight) ? sampleLeft : sampleRight;
                    bb.putShort(sample);
                } else if (bytesPerSample == 1) {
                    bb.put(value[0]);
                }

                wavFile.skip(bytesPerBothChannels * step);
            }
            Logger.debug("WaveformHelper", "Waveform extracted in " + (System.currentTimeMillis() - time) + " millis");
        } catch (EOFException ignore) {}

        return bb.array();
    }
}
