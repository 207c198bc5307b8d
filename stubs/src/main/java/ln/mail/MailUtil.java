// Stand-in for the maker's library ln.mail: checks mail addresses.
package ln.mail;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Strict InternetAddress parsing, plus a required @ sign.
 */
public final class MailUtil {

	private MailUtil() {
	}

	public static boolean isValidMailAddress(String address) {
		if (address == null || address.trim().isEmpty()) {
			return false;
		}
		try {
			new InternetAddress(address.trim(), true).validate();
			return address.contains("@");
		} catch (AddressException e) {
			return false;
		}
	}
}
