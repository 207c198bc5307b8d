// Stand-in for the maker's library ln.base_encode: codes Data values as self-describing strings (type and value) for XML, and one-time-pad encryption of strings.
package ln.base_encode;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;

public final class Encodings {

	private static final SecureRandom RANDOM = new SecureRandom();

	private Encodings() {
	}

	/** The value as "class name:coded value"; null stays null. */
	public static String encodeToXML(Data<?> data) {
		return data == null ? null : data.getClass().getName() + ":" + data.encode();
	}

	/** Reads back what encodeToXML wrote; an InvalidDataException if it cannot. */
	public static Data<?> decodeFromXML(String encoded) {
		if (encoded == null) {
			return null;
		}
		int colon = encoded.indexOf(':');
		if (colon < 0) {
			throw new InvalidDataException("not an encoded value: " + encoded);
		}
		try {
			Class<?> type = Class.forName(encoded.substring(0, colon));
			Field field = type.getField("TYPE");
			return (Data<?>) ((DataType<?>) field.get(null)).decode(encoded.substring(colon + 1));
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new InvalidDataException("cannot decode " + encoded, e);
		}
	}

	/** The decoded value if it is of that class, else null; a DecodingException if it cannot be decoded. */
	public static <T> T tryDecodeFromXML(String encoded, Class<T> type) throws DecodingException {
		try {
			Data<?> data = decodeFromXML(encoded);
			return type.isInstance(data) ? type.cast(data) : null;
		} catch (InvalidDataException e) {
			throw new DecodingException(e.getMessage(), e);
		}
	}

	public static byte[] generateOTPKey(int length) {
		byte[] key = new byte[length];
		RANDOM.nextBytes(key);
		return key;
	}

	/** The UTF-8 bytes of the value, each XORed with the key byte at its place (the key repeats if too short). */
	public static byte[] encryptOTP(byte[] key, String value) {
		return value == null ? null : xor(key, value.getBytes(StandardCharsets.UTF_8));
	}

	public static String decryptOTP(byte[] key, byte[] encrypted) {
		return encrypted == null ? null : new String(xor(key, encrypted), StandardCharsets.UTF_8);
	}

	private static byte[] xor(byte[] key, byte[] data) {
		if (key == null || key.length == 0) {
			throw new IllegalStateException("no OTP key");
		}
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			result[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return result;
	}
}
