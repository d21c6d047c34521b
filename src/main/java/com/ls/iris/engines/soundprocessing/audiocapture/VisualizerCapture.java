/*
 * Gathers PCM bytes into one fixed-size buffer and hands it to a CaptureCallback together with a
 * period in milliseconds. feed thins the incoming data by copying whole samples at a fixed stride.
 * fillSilence zero-fills the buffer instead, and each of them then calls notifyCallback. One lock
 * object guards the buffer both while it is written and while the callback reads it.
 * setCaptureSize must come before setEnabled(true), since it reallocates the buffer.
 */
package com.ls.iris.engines.soundprocessing.audiocapture;

import android.media.audiofx.Visualizer;

import com.ls.iris.common.logging.Logger;
import com.ls.iris.engines.soundprocessing.AudioConfig;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class VisualizerCapture {
  private static final String logTag = Logger.getTag(VisualizerCapture.class);

  private CaptureCallback callback;
  private int callbackInterval;
  private int channelCount;
  private Object lock;
  private CaptureState state = CaptureState.UNINITIALIZED;
  private boolean enabled;
  private int captureSize;
  private ByteBuffer captureBuffer;
  private int sampleSize;
  private int periodMs;

  public VisualizerCapture(AudioConfig config) {
    // Any channel count other than 2 is stored as 1.
    channelCount = config.getChannelCount() != 2 ? 1 : 2;
    // Starts at the smallest capture size the Visualizer allows, which also allocates
    // captureBuffer.
    setCaptureSize(getCaptureSizeRange()[0]);
    sampleSize = config.getSampleSize();
    periodMs = config.getPeriodMs();
    lock = new Object();
  }

  public static int[] getCaptureSizeRange() {
    return Visualizer.getCaptureSizeRange();
  }

  public void setCaptureSize(int size) {
    if (state == CaptureState.ENABLED) {
      throw new IllegalStateException("Should be called before setEnabled()");
    }
    captureSize = size;
    captureBuffer = ByteBuffer.allocate(captureSize);
  }

  public void setCallback(CaptureCallback callback, int interval) {
    this.callback = callback;
    callbackInterval = interval;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    state = enabled ? CaptureState.ENABLED : CaptureState.INITIALIZED;
  }

  /**
   * @param data PCM data to copy into the capture buffer
   */
  public void feed(byte[] data) {
    // Integer division happens before the multiply. For example, 4096 bytes with captureSize 1024
    // and 16-bit samples give 4 * 2 = 8 source bytes per copied sample.
    float sourceStep = (data.length / captureSize) * sampleSize;
    int sourceBufferSize = data.length;
    int destBufferSize = captureBuffer.capacity();
    synchronized (lock) {
      int i = 0, k = 0;
      ((Buffer) captureBuffer).position(0);
      // k walks the source by sourceStep while i counts bytes written. For example, 4096 source
      // bytes, captureSize 1024 and 2-byte samples copy bytes 0-1, 8-9, 16-17 and so on, and stop
      // after 512 samples, when both limits are reached together.
      while (k < sourceBufferSize && i < destBufferSize) {
        for (int j = 0; j < sampleSize; j++) {
          int idx = k + j;
          try {
            captureBuffer.put(data[idx]);
            i++;
          } catch (BufferOverflowException e) {
            Logger.debug(logTag,
                       ("Fault"
                        + " idx: " + idx
                        + " buffer size: " + captureBuffer.capacity()
                        + " source buffer size: " + sourceBufferSize
                        + " step: " + sourceStep)
            );
            // Logs the indices and rethrows, so an overflow still reaches the caller.
            throw e;
          }
        }
        k = (int) (k + sourceStep);
      }
    }
    // Skips the callback when sampleSize or captureSize is zero, since both are divisors in the
    // period below.
    if (captureBuffer.capacity() > 0 && sampleSize != 0 && captureSize != 0) {
      // The period per capture is periodMs divided by how many captureSize chunks of samples the
      // input held. In the example above that is periodMs / (4096 / 2 / 1024) = periodMs / 2.
      notifyCallback(periodMs / (data.length / sampleSize / captureSize));
    }
  }

  /**
   * @param bufferSize size of the replacing PCM buffer
   */
  public void fillSilence(int bufferSize) {
    synchronized (lock) {
      ((Buffer) captureBuffer).position(0);
      for (int i = 0; i < captureSize; i++) {
        captureBuffer.put((byte) 0);
      }
    }
    if (captureBuffer.capacity() > 0 && sampleSize != 0 && captureSize != 0) {
      // Uses the same formula as feed with bufferSize in place of the data length, so silence
      // standing in for a buffer reports the interval that buffer would have had.
      notifyCallback(periodMs / (bufferSize / sampleSize / captureSize));
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  protected void notifyCallback(int interval) {
    if (callback != null) {
      synchronized (lock) {
        // Hands over the buffer's backing array itself, which the next feed or fillSilence
        // overwrites; a callback that keeps the bytes must copy them.
        callback.onCapture(this, captureBuffer.array(), interval);
      }
    }
  }
}
