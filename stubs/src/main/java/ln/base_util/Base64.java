// Stand-in for the maker's library ln.base_util: Base64 coding of bytes.
package ln.base_util;

import java.nio.charset.StandardCharsets;

public final class Base64 {

	public static class Base64FormatException extends Exception {
		public Base64FormatException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	private Base64() {
	}

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	/** The Base64 text of the UTF-8 bytes of the text. */
	public static String encode(String text) {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String encodeToString(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(byte[] data) throws Base64FormatException {
		try {
			return java.util.Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new Base64FormatException(e.getMessage(), e);
		}
	}

	/** The text (UTF-8) whose Base64 text is given; the inverse of encode(String). */
	public static String decode(String data) throws Base64FormatException {
		return new String(decode(data.getBytes(StandardCharsets.US_ASCII)), StandardCharsets.UTF_8);
	}
}
