/*
 * Collects written bytes in memory as a list of byte-array chunks, so growing never copies bytes
 * already held; toByteArray joins them into one array of exactly count bytes. Both write methods
 * fill the current chunk and call allocateBuffer when it is full, and every method that touches
 * the shared fields does so under the instance lock.
 */
package app.stream.buffer;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ChunkedByteOutputStream extends OutputStream {
	private static final byte[] EMPTY = new byte[0];

	private final List<byte[]> buffers = new ArrayList<byte[]>();
	private int bufferIndex;
	/**
	 * Total bytes held in the chunks before currentBuffer, so count - bufferOffset is the write
	 * position inside currentBuffer.
	 */
	private int bufferOffset;
	private int count;
	private byte[] currentBuffer;

	public ChunkedByteOutputStream(int size) {
		if (size < 0) {
			throw new IllegalArgumentException("Negative initial size: " + size);
		}
		synchronized (this) {
			allocateBuffer(size);
		}
	}

	private void allocateBuffer(int size) {
		if (bufferIndex < buffers.size() - 1) {
			bufferOffset += currentBuffer.length;
			bufferIndex++;
			currentBuffer = buffers.get(bufferIndex);
		} else {
			int newBufferSize;
			if (currentBuffer == null) {
				newBufferSize = size;
				bufferOffset = 0;
			} else {
				// A new chunk is at least double the last one, or larger if the requested total
				// needs it: after a 1024-byte first chunk, allocateBuffer(4096) gives max(2048,
				// 4096 - 0) = 4096.
				newBufferSize = Math.max(currentBuffer.length << 1, size - bufferOffset);
				bufferOffset += currentBuffer.length;
			}
			bufferIndex++;
			currentBuffer = new byte[newBufferSize];
			buffers.add(currentBuffer);
		}
	}

	@Override
	public void close() {
	}

	@Override
	@Deprecated
	public String toString() {
		return new String(toByteArray(), Charset.defaultCharset());
	}

	@Override
	public void write(byte[] buffer, int offset, int length) {
		// The check that the sum is below zero catches int overflow of offset + length.
		if (offset < 0 || offset > buffer.length || length < 0 || (offset + length) > buffer.length || (offset + length) < 0) {
			throw new IndexOutOfBoundsException();
		} else if (length == 0) {
			return;
		}

		synchronized (this) {
			int newCount = count + length;
			int remaining = length;
			int inBufferPos = count - bufferOffset;
			while (remaining > 0) {
				int part = Math.min(remaining, currentBuffer.length - inBufferPos);
				// offset + length - remaining is where the next uncopied source byte sits.
				System.arraycopy(buffer, offset + length - remaining, currentBuffer, inBufferPos, part);
				remaining -= part;
				if (remaining > 0) {
					allocateBuffer(newCount);
					inBufferPos = 0;
				}
			}
			count = newCount;
		}
	}

	@Override
	public synchronized void write(int data) {
		int inBufferPos = count - bufferOffset;
		if (inBufferPos == currentBuffer.length) {
			allocateBuffer(count + 1);
			inBufferPos = 0;
		}
		currentBuffer[inBufferPos] = (byte) data;
		count++;
	}

	public synchronized byte[] toByteArray() {
		if (count == 0) {
			return EMPTY;
		}
		byte[] result = new byte[count];
		int remaining = count;
		int position = 0;
		for (byte[] buffer : buffers) {
			int bytesToCopy = Math.min(buffer.length, remaining);
			System.arraycopy(buffer, 0, result, position, bytesToCopy);
			position += bytesToCopy;
			remaining -= bytesToCopy;
			if (remaining == 0) {
				break;
			}
		}
		return result;
	}
}
