// Stand-in for the maker's library ln.base_util: reads text out of bytes in a given encoding.
package ln.base_util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class TextFileUtil {

	private TextFileUtil() {
	}

	public static String fromByteArrayWindows1252(byte[] b) {
		return b == null ? null : new String(b, Charset.forName("windows-1252"));
	}

	public static String fromByteArrayUTF8(byte[] b) {
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}
}
