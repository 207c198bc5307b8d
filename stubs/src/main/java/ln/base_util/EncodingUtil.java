// Stand-in for the maker's library ln.base_util: conversions between strings, bytes (UTF-8, Windows-1252) and URL coding.
package ln.base_util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class EncodingUtil {

	private static final Charset WINDOWS_1252 = Charset.forName("windows-1252");

	private EncodingUtil() {
	}

	public static byte[] toByteArrayUTF8(String s) {
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}

	public static String fromByteArrayUTF8(byte[] b) {
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	public static byte[] toByteArrayWindows1252(String s) {
		return s == null ? null : s.getBytes(WINDOWS_1252);
	}

	public static String fromURLEncodedUTF8(String s) {
		return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	public static String tokenToURLEncodedUTF8(String s) {
		return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/** Line breaks as CR LF. */
	public static String encodeCRLF(String s) {
		return s == null ? null : s.replace("\r\n", "\n").replace("\r", "\n").replace("\n", "\r\n");
	}
}
