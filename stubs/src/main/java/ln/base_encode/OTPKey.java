// Stand-in for the maker's library ln.base_encode: the one-time-pad key of this process: given by a provider, else made once at random.
package ln.base_encode;

import java.util.function.Supplier;

public final class OTPKey {

	private static volatile Supplier<byte[]> provider;
	private static byte[] processKey;

	private OTPKey() {
	}

	public static void setProvider(Supplier<byte[]> keyProvider) {
		provider = keyProvider;
	}

	public static byte[] get() {
		Supplier<byte[]> p = provider;
		byte[] key = p == null ? null : p.get();
		if (key != null) {
			return key;
		}
		synchronized (OTPKey.class) {
			if (processKey == null) {
				processKey = Encodings.generateOTPKey(256);
			}
			return processKey;
		}
	}
}
