// Stand-in for the maker's library ln.base_encode: holds a string (as a password) only encrypted with the process's OTP key.
package ln.base_encode;

public class OTPEncryptedString {

	private byte[] encrypted;

	public synchronized void set(String value) {
		this.encrypted = Encodings.encryptOTP(OTPKey.get(), value);
	}

	public synchronized String get() {
		return Encodings.decryptOTP(OTPKey.get(), encrypted);
	}
}
