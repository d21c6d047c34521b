/*
 * A fixed-capacity byte ring over a native-order ByteBuffer. write appends at tail and wraps to
 * index 0. Once the ring is full, head is moved to tail, so each new byte replaces the oldest one.
 * Reads take logical indexes counted from head, which translateIndex maps to array positions, and
 * count holds the number of stored bytes up to capacity.
 */
package com.ls.iris.common.logging;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CircularBuffer implements Serializable {
	private static final String TAG = Logger.getTag(CircularBuffer.class);
	private static final long serialVersionUID = 7535470655818149486L;
	/**
	 * head is the position of logical index 0 and tail the next write position; advanceTail keeps
	 * tail in 0..capacity-1.
	 */
	private int head = 0, tail = 0, count, capacity;
	private ByteBuffer buffer;

	public CircularBuffer(int size) {
		if (size == 0) {
			Logger.warn(TAG, "Creating circular buffer with 0 capacity");
		}
		capacity = size;
		buffer = ByteBuffer.allocate(capacity);
		// Byte order matters only for getShort, which combines two bytes into one value.
		buffer.order(ByteOrder.nativeOrder());
	}

	public byte get(int idx) {
		checkIndex(idx);
		return buffer.get(translateIndex(idx));
	}

	/**
	 * @return the capacity
	 */
	public int getCapacity() {
		return capacity;
	}

	/**
	 * Writes from tail up to the end of the array, then wraps the rest to the start. Example:
	 * capacity 8, tail 6, 5 bytes gives 2 bytes at 6..7, 3 bytes at 0..2, and tail 3. Of data longer
	 * than the capacity only its last capacity bytes are kept.
	 */
	public void write(byte[] data) {
		if (capacity != 0) {
			buffer.position(tail);
			int spaceLeft = capacity - tail;
			if (spaceLeft > buffer.remaining()) {
				Logger.warn(TAG, "Buffer left is greater than remaining");
			}
			int skipped = Math.max(0, data.length - capacity);
			int lengthLeft = data.length - skipped;
			int toWriteNow = (spaceLeft < lengthLeft) ? spaceLeft : lengthLeft;
			buffer.put(data, skipped, toWriteNow);
			count += toWriteNow;
			advanceTail(toWriteNow);
			// Negative or zero when everything fitted before the array end, in which case the
			// second put is skipped.
			int toWriteLater = lengthLeft - spaceLeft;
			if (toWriteLater > 0) {
				buffer.position(tail);
				buffer.put(data, skipped + spaceLeft, toWriteLater);
				count += toWriteLater;
				advanceTail(toWriteLater);
			}
			// When full, tail points at the oldest byte, so head moves there to make index 0 the
			// oldest data.
			if (count >= capacity) {
				count = capacity;
				head = tail;
			}
		}
	}
	public int getCount() {
		return count;
	}

	public short getShort(int idx) {
		int tidx = -1;
		try {
			tidx = translateIndex(idx);
			// The two bytes are read at consecutive array positions from the translated index; if
			// that index is capacity-1, the read runs past the end and throws
			// IndexOutOfBoundsException, which is logged with the ring state and rethrown.
			return buffer.getShort(tidx);
		} catch (IndexOutOfBoundsException e) {
			Logger.error(TAG, "Faulty idx: " + idx + " translated as " + tidx + " Count: " + count + " Head: "
					+ head + " Tail:  " + tail);
			throw e;
		}
	}
	protected void checkIndex(int idx) {
		// Bounds are checked against capacity rather than count, and idx equal to capacity passes.
		if (idx < 0 || idx > capacity) {
			throw new ArrayIndexOutOfBoundsException("Index: " + idx + " Count: " + count);
		}
	}

	public boolean isEmpty() {
		return count == 0;
	}

	protected int translateIndex(int idx) {
		int index = head + idx;
		// Example: capacity 8, head 6, idx 3 gives 9, which wraps to 1.
		return (index >= capacity) ? (index % capacity) : index;
	}

	protected void advanceTail(int amount) {
		// Divides by capacity, so it must not run with capacity 0; write checks for that first.
		tail = (tail + amount) % capacity;
	}
}
