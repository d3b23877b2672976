package utilities;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered stream marked at its start, so that each reset() goes back to the beginning
 * of the file, and that is not closed by the parsers that read it.
 *
 */
public class UnclosableBufferedInputStream extends BufferedInputStream {

	public UnclosableBufferedInputStream(InputStream in) {
		super(in);
		// Marking with the largest read limit keeps every byte read so far, so reset() can always
		// return to the start.
		mark(Integer.MAX_VALUE);
	}

	/**
	 * Leaves the stream open, so that it can be reset and read again.
	 */
	@Override
	public void close() throws IOException {
	}
}
