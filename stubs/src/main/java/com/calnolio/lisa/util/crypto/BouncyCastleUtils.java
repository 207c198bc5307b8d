// Stand-in for the maker's library com.calnolio.lisa.util: certificate name helpers (JDK X.500 names).
package com.calnolio.lisa.util.crypto;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public final class BouncyCastleUtils {

	private BouncyCastleUtils() {
	}

	/** The CN part of a distinguished name; the whole name if it has none. */
	public static String getCommonNameFromString(String distinguishedName) {
		try {
			for (Rdn rdn : new LdapName(distinguishedName).getRdns()) {
				if ("CN".equalsIgnoreCase(rdn.getType())) {
					return String.valueOf(rdn.getValue());
				}
			}
		} catch (InvalidNameException e) {
			// not a distinguished name
		}
		return distinguishedName;
	}
}
