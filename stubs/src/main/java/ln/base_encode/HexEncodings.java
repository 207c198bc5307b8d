// Stand-in for the maker's library ln.base_encode: codes ids as hex text with a shift per place, so they do not read as plain numbers.
package ln.base_encode;

public final class HexEncodings {

	private static final String HEX = "0123456789abcdef";

	private HexEncodings() {
	}

	public static String encodeCesar(long value) {
		String hex = Long.toHexString(value);
		StringBuilder b = new StringBuilder(hex.length());
		for (int i = 0; i < hex.length(); i++) {
			b.append(HEX.charAt((HEX.indexOf(hex.charAt(i)) + i + 7) % 16));
		}
		return b.toString();
	}

	public static long decodeCesar(String encoded) throws DecodingException {
		StringBuilder b = new StringBuilder(encoded.length());
		for (int i = 0; i < encoded.length(); i++) {
			int d = HEX.indexOf(Character.toLowerCase(encoded.charAt(i)));
			if (d < 0) {
				throw new DecodingException("not a coded id: " + encoded);
			}
			b.append(HEX.charAt(Math.floorMod(d - i - 7, 16)));
		}
		try {
			return Long.parseUnsignedLong(b.toString(), 16);
		} catch (NumberFormatException e) {
			throw new DecodingException("not a coded id: " + encoded, e);
		}
	}
}
