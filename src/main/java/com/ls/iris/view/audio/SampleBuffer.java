/*
 * Converts between PCM durations and byte counts with integer arithmetic, and gives the drawn
 * width of a byte buffer. All members are static and the class can't be built.
 */
package com.ls.iris.view.audio;

/**
 * Sizes of PCM sample data: bytes needed to hold a duration, duration held by some bytes and the
 * width in pixels of a buffer drawn one pixel per sample step.
 */
public final class SampleBuffer
{
	private SampleBuffer()
	{
	}

	/**
	 * Bytes that hold durationMs of samples, a whole number of samples. 4000 ms at 1024 samples
	 * per second with 2-byte samples gives 8192.
	 */
	public static int storageSize(long durationMs, int sampleSize, int sampleRate)
	{
		// Multiplying before dividing keeps whole samples: 1500 ms at 44100 per second gives
		// 66150, and any fraction of a sample is dropped.
		long samples = durationMs * sampleRate / 1000;
		return (int) (samples * sampleSize);
	}

	/**
	 * Milliseconds of audio in data. 1024 bytes of 2-byte samples at 512 samples per second give
	 * 1000.
	 */
	public static long duration(byte[] data, int sampleSize, int sampleRate)
	{
		// Dividing by sampleSize first drops a trailing partial sample, and the long cast keeps
		// the times-1000 step from overflowing int.
		return (long) data.length / sampleSize * 1000 / sampleRate;
	}

	/**
	 * Pixel width of size bytes drawn one pixel per sampleStep samples.
	 */
	public static float pixelWidth(int size, int sampleSize, int sampleRate, int sampleStep)
	{
		return (float) size / (float) sampleSize / sampleStep;
	}
}
