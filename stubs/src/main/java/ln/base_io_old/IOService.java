// Stand-in for the maker's library ln.base_io_old: copies and reads streams.
package ln.base_io_old;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOService {

	private static final IOService INSTANCE = new IOService();

	public static IOService get() {
		return INSTANCE;
	}

	public long copyStreams(InputStream in, OutputStream out) throws IOException {
		return copyStreams(in, out, null);
	}

	public long copyStreams(InputStream in, OutputStream out, IOProgressListener listener) throws IOException {
		byte[] buffer = new byte[listener == null || listener.getStepSize() <= 0 ? 65536 : listener.getStepSize()];
		long total = 0;
		int n;
		while ((n = in.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
			total += n;
			if (listener != null) {
				listener.progressMade(n, total);
			}
		}
		out.flush();
		return total;
	}

	/** Copies, then closes the input and/or the output as asked. */
	public long copyStreams(InputStream in, OutputStream out, boolean closeIn, boolean closeOut, IOProgressListener listener) throws IOException {
		try {
			return copyStreams(in, out, listener);
		} finally {
			try {
				if (closeIn) {
					in.close();
				}
			} finally {
				if (closeOut) {
					out.close();
				}
			}
		}
	}

	public long copyAndCloseStreams(InputStream in, OutputStream out) throws IOException {
		return copyAndCloseStreams(in, out, null);
	}

	public long copyAndCloseStreams(InputStream in, OutputStream out, IOProgressListener listener) throws IOException {
		try (InputStream i = in; OutputStream o = out) {
			return copyStreams(i, o, listener);
		}
	}

	public byte[] loadAndClose(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyAndCloseStreams(in, out);
		return out.toByteArray();
	}
}
