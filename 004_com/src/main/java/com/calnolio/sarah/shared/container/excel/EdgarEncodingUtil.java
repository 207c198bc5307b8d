package com.calnolio.sarah.shared.container.excel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility for Edgar encoding and decoding. This is not related to any form of encryption.
 * 
 */
public class EdgarEncodingUtil {

	private static final Pattern UNICODE_ESCAPE_PATTERN = Pattern.compile("\\\\u[0-9A-Fa-f]{4}");


	/**
	 * Replaces unicode object identifiers in the given string with their text counterparts.
	 * 
	 * @param str
	 *            string containing unicode object identifier
	 * @return decoded string (containing one character per unicode identifier) or null if the
	 *         string is null
	 */
	public static String decodeUTF8(final String str) {
		if (str == null) {
			return null;
		}
		final Matcher matcher = UNICODE_ESCAPE_PATTERN.matcher(str);
		final StringBuffer buffer = new StringBuffer();
		while (matcher.find()) {
			// Quoting is required because a decoded dollar sign or backslash would otherwise be
			// read by appendReplacement as a group reference or an escape.
			matcher.appendReplacement(buffer, Matcher.quoteReplacement(Character
					.toString(toChar(matcher.group()))));
		}
		matcher.appendTail(buffer);
		return buffer.toString();
	}


	private static char toChar(String str) {
		if (str.startsWith("\\u")) {
			str = str.substring(2);
		}
		// Four hex digits give at most 0xFFFF, so the cast to char never truncates.
		return (char) Integer.parseInt(str, 16);
	}
}
