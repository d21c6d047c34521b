/*
 * Automatic gain for 16-bit PCM read in native byte order, acting only when enabled; configure and
 * reset do nothing. Samples are optionally smoothed in place and then split into segments. Each
 * segment is multiplied by the gain that lifts its peak toward Short.MAX_VALUE, capped at ten
 * times scaleFactor.
 */
package com.ls.iris.engines.soundprocessing.effects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * {@code AutoGainEffect} applies automatic PCM 16 bit sound gain control effect.
 */
public class AutoGainEffect extends Effect implements TunableEffect {

    private boolean smoothing = true;

    private int zeroCrossings = 0;

    private boolean previousPositive;

    private boolean currentPositive;

    @Override
    public void configure(int audioSessionId) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void process(ByteBuffer data, float scaleFactor) {
        // Upper bound on any segment's gain: scaleFactor 0.5 caps it at 5, and scaleFactor 0
        // yields gain 0, which applyGain ignores.
        float safetyGain = scaleFactor * 10;

        if (enabled) {

            // The order is set on the caller's buffer, so the samples are read and written as
            // native-endian shorts.
            data.order(ByteOrder.nativeOrder());

            ShortBuffer samples = data.asShortBuffer();
            int sampleCount = samples.capacity();
            short max = samples.get(0);
            short min = max;
            previousPositive = max > 0;
            currentPositive = max > 0;
            short smoothed = max;
            short originalValue = max;
            int segmentStart = 0;

            for (int i = 1; i < sampleCount; i++) {
                short value = samples.get(i);
                originalValue = value;

                if (smoothing) {

                    // Smooth the output samples
                    smoothed = (short) (value * 0.35f + smoothed * 0.65f);
                    // The filter mixes 35% of the new sample with 65% of the previous output:
                    // previous 1000 and new 2000 give 1350, written back in place.
                    samples.put(i, smoothed);
                    originalValue = smoothed;
                }

                // track the sign of the current sample
                currentPositive = originalValue > 0;

                // increase zero crossing counter when sign changes. This algorithm helps to restrict audio segments (one sector per apply gain call)
                if (previousPositive != currentPositive) {
                    zeroCrossings++;
                    previousPositive = currentPositive;
                }

                boolean lastSample = i == sampleCount - 1;
                if (lastSample || zeroCrossings == 4) {

                    if (lastSample) {
                        // The last sample ends this segment, so its peak counts too.
                        max = (short) Math.max(Math.abs(originalValue), max);
                    }
                    max = (short) Math.max(Math.abs(min), max);

                    float gain;

                    if (max == 0) {
                        gain = safetyGain;
                    } else {
                        // Integer division: a peak of 8000 gives 32767/8000 = 4, below a cap of
                        // 10, so the segment is scaled by 4; a silent segment gets the cap.
                        gain = Math.min(Short.MAX_VALUE / max, safetyGain);
                    }

                    // A segment closed by a sign change stops before the sample that changed sign,
                    // which opens the next segment; the final segment includes the last sample.
                    applyGain(samples, segmentStart, lastSample ? i : i - 1, gain);
                    zeroCrossings = 0;
                    segmentStart = i;
                    max = originalValue;
                    min = originalValue;
                }

                if (currentPositive) {
                    max = (short) Math.max(max, originalValue);
                } else {
                    min = (short) Math.min(min, originalValue);
                }

                smoothed = originalValue;
            }
        }
    }

    protected void applyGain(ShortBuffer buffer, int startIndex, int endIndex, float gain) {
        if (gain != 0) {
            for (int i = startIndex; i <= endIndex; i++) {
                buffer.put(i, (short) (buffer.get(i) * gain));
            }
        }
    }

    public void setSmoothing(boolean smoothing) {
        this.smoothing = smoothing;
    }

}
