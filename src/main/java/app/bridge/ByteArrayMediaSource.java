/*
 * Exposes a byte array as a MediaDataSource; close has nothing to release.
 */
package app.bridge;

import android.media.MediaDataSource;

// Serves an in-memory audio buffer to the media player in read windows.

public final class ByteArrayMediaSource extends MediaDataSource {
	public final byte[] bytes;

	public ByteArrayMediaSource(byte[] bytes) {
		this.bytes = bytes;
	}

	@Override
	public final void close() {
	}

	@Override
	public final long getSize() {
		return bytes.length;
	}

	@Override
	public final int readAt(long sourcePosition, byte[] target, int offset, int length) {
		// Returns -1 at or past the end. Example: 10 bytes, position 8, length 4 copies 2 bytes
		// and returns 2.
		if (sourcePosition < 0 || sourcePosition >= bytes.length) return -1;
		int position = (int) sourcePosition;
		int remaining = bytes.length - position;
		int chunk = Math.min(length, remaining);
		System.arraycopy(bytes, position, target, offset, chunk);
		return chunk;
	}
}
