// Stand-in for the maker's library com.calnolio.lisa.web: certificates the HTTP clients of this process trust besides the JDK's.
package com.calnolio.lisa.web.shared;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SocketUtils {

	private static final List<X509Certificate> TRUSTED = new CopyOnWriteArrayList<>();

	private SocketUtils() {
	}

	public static void addTrustedCertificate(X509Certificate certificate) {
		if (certificate != null && !TRUSTED.contains(certificate)) {
			TRUSTED.add(certificate);
		}
	}

}
