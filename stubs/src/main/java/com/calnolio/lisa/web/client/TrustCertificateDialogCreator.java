// Stand-in for the maker's library com.calnolio.lisa.web: asks the user whether to trust a server certificate that is not known.
package com.calnolio.lisa.web.client;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.swing.JOptionPane;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.web.shared.HTTPHost;

public final class TrustCertificateDialogCreator {

	private TrustCertificateDialogCreator() {
	}

	public static boolean showDialog(UIContext context, Certificate certificate, HTTPHost host) {
		String subject = certificate instanceof X509Certificate ? ((X509Certificate) certificate).getSubjectX500Principal().getName()
				: certificate.getType();
		String issuer = certificate instanceof X509Certificate ? ((X509Certificate) certificate).getIssuerX500Principal().getName() : "";
		return JOptionPane.showConfirmDialog(null,
				"Der Server " + host.getHost() + " weist sich mit einem unbekannten Zertifikat aus:\n" + subject + "\nAussteller: " + issuer
						+ "\n\nMöchten Sie diesem Zertifikat vertrauen?",
				"Zertifikat", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
	}
}
