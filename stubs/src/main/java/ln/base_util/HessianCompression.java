// Stand-in for the maker's library ln.base_util: writes and reads ints, longs and strings compactly on streams (variable-length coding).
package ln.base_util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class HessianCompression {

	private HessianCompression() {
	}

	public static void writeLong(OutputStream out, long value) throws IOException {
		long v = (value << 1) ^ (value >> 63);
		while ((v & ~0x7FL) != 0) {
			out.write((int) ((v & 0x7F) | 0x80));
			v >>>= 7;
		}
		out.write((int) v);
	}

	public static long readNextLong(InputStream in) throws IOException {
		long v = 0;
		int shift = 0;
		while (true) {
			int b = in.read();
			if (b < 0) {
				throw new EOFException();
			}
			v |= (long) (b & 0x7F) << shift;
			if ((b & 0x80) == 0) {
				break;
			}
			shift += 7;
		}
		return (v >>> 1) ^ -(v & 1);
	}

	public static void writeInt(OutputStream out, int value) throws IOException {
		writeLong(out, value);
	}

	public static int readNextInt(InputStream in) throws IOException {
		return (int) readNextLong(in);
	}

	public static void writeString(OutputStream out, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		writeInt(out, b.length);
		out.write(b);
	}

	public static String readString(InputStream in) throws IOException {
		int length = readNextInt(in);
		byte[] b = in.readNBytes(length);
		if (b.length < length) {
			throw new EOFException();
		}
		return new String(b, StandardCharsets.UTF_8);
	}
}
