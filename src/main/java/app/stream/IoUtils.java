/*
 * Reads an input stream to its end into one byte array, collecting it in a growable chunked
 * buffer, and lets any failure escape unchecked.
 */
package app.stream;

import app.stream.buffer.ChunkedByteOutputStream;
import org.apache.commons.io.output.StringBuilderWriter;

import java.io.InputStream;
import java.io.PrintWriter;

public class IoUtils {

	static {
		// writes a line separator through a writer; the result is not kept
		StringBuilderWriter lineBuffer = new StringBuilderWriter(4);
		try (PrintWriter writer = new PrintWriter(lineBuffer)) {
			writer.println();
			lineBuffer.toString();
		}
	}

	public static byte[] readAllBytes(InputStream inputStream) {
		try {
			ChunkedByteOutputStream outputStream = new ChunkedByteOutputStream(
					1024);
			byte[] buffer = new byte[4096];
			int read;
			// read returns -1 only at end of stream; each pass appends however many bytes it got,
			// from 0 to 4096, and the stream is left open.
			while (-1 != (read = inputStream.read(buffer))) {
				outputStream.write(buffer, 0, read);
			}
			return outputStream.toByteArray();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
