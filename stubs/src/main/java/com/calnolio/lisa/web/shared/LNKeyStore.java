// Stand-in for the maker's library com.calnolio.lisa.web: the server's TLS key store (JDK KeyStore) with its passwords, its certificate and a text form to keep it.
package com.calnolio.lisa.web.shared;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ln.base_data.i18n.UIText;

public class LNKeyStore {

	private final byte[] keyStoreBytes;
	private final String type;
	private final char[] storePassword;
	private final char[] privateKeyPassword;
	private final KeyStore keyStore;
	private final String alias;

	public LNKeyStore(byte[] keyStoreBytes, String type, char[] storePassword, char[] privateKeyPassword, Certificate[] chain)
			throws LNKeyStoreNotValidException {
		this.keyStoreBytes = keyStoreBytes.clone();
		this.type = type;
		this.storePassword = storePassword.clone();
		this.privateKeyPassword = privateKeyPassword.clone();
		try {
			keyStore = KeyStore.getInstance(type);
			keyStore.load(new ByteArrayInputStream(keyStoreBytes), storePassword);
			String keyAlias = null;
			for (String a : Collections.list(keyStore.aliases())) {
				if (keyStore.isKeyEntry(a)) {
					keyAlias = a;
					break;
				}
			}
			if (keyAlias == null) {
				throw new LNKeyStoreNotValidException("The key store holds no private key.");
			}
			alias = keyAlias;
			if (chain != null && chain.length > 0) {
				keyStore.setKeyEntry(alias, keyStore.getKey(alias, privateKeyPassword), privateKeyPassword, chain);
			}
		} catch (GeneralSecurityException | IOException e) {
			throw new LNKeyStoreNotValidException("The key store cannot be read: " + e.getMessage(), e);
		}
	}

	/** Reads the form written by toPersistent. */
	public LNKeyStore(byte[] persistent) throws LNKeyStoreNotValidException {
		this(Persistent.read(persistent));
	}

	private LNKeyStore(Persistent p) throws LNKeyStoreNotValidException {
		this(p.bytes, p.type, p.storePassword, p.keyPassword, null);
	}

	private static final class Persistent {
		byte[] bytes;
		String type;
		char[] storePassword;
		char[] keyPassword;

		static Persistent read(byte[] data) throws LNKeyStoreNotValidException {
			try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
				Persistent p = new Persistent();
				p.type = in.readUTF();
				p.storePassword = in.readUTF().toCharArray();
				p.keyPassword = in.readUTF().toCharArray();
				p.bytes = new byte[in.readInt()];
				in.readFully(p.bytes);
				return p;
			} catch (IOException e) {
				throw new LNKeyStoreNotValidException("Unreadable key store data", e);
			}
		}
	}

	public byte[] toPersistent() {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(buf)) {
			out.writeUTF(type);
			out.writeUTF(new String(storePassword));
			out.writeUTF(new String(privateKeyPassword));
			out.writeInt(keyStoreBytes.length);
			out.write(keyStoreBytes);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return buf.toByteArray();
	}

	/** The key store type for a file name: PKCS12 for .p12/.pfx, else JKS. */
	public static String getKeystoreType(Object fileName) {
		String n = String.valueOf(fileName).toLowerCase(Locale.ROOT);
		return n.endsWith(".p12") || n.endsWith(".pfx") ? "PKCS12" : "JKS";
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}

	public String getPrivateKeyPassword() {
		return new String(privateKeyPassword);
	}

	public X509Certificate getCertificate() {
		try {
			return (X509Certificate) keyStore.getCertificate(alias);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean isSelfSigned() {
		X509Certificate c = getCertificate();
		return c.getSubjectX500Principal().equals(c.getIssuerX500Principal());
	}

	/** True if the certificate may be used for a TLS server (no key usage restriction against it). */
	public boolean isSSLServerCertificate() {
		try {
			List<String> usage = getCertificate().getExtendedKeyUsage();
			return usage == null || usage.contains("1.3.6.1.5.5.7.3.1") || usage.contains("2.5.29.37.0");
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	public void validateCertificateChain() throws LNKeyStoreNotValidException {
		try {
			Certificate[] chain = keyStore.getCertificateChain(alias);
			for (int i = 0; i < chain.length; i++) {
				X509Certificate c = (X509Certificate) chain[i];
				c.checkValidity();
				X509Certificate issuer = (X509Certificate) (i + 1 < chain.length ? chain[i + 1] : chain[i]);
				if (i + 1 < chain.length || c.getSubjectX500Principal().equals(c.getIssuerX500Principal())) {
					c.verify(issuer.getPublicKey());
				}
			}
		} catch (CertificateExpiredException | CertificateNotYetValidException e) {
			throw new LNKeyStoreNotValidException("The certificate is not valid now: " + e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			throw new LNKeyStoreNotValidException("The certificate chain is not valid: " + e.getMessage(), e);
		}
	}

	public UIText getCertificateDescription() {
		X509Certificate c = getCertificate();
		return UIText.GLOBAL(c.getSubjectX500Principal().getName() + " (" + c.getIssuerX500Principal().getName() + ", "
				+ c.getNotBefore() + " - " + c.getNotAfter() + ")");
	}

	/** A document describing the certificate chain: per certificate its subject, issuer and validity. */
	public com.calnolio.lisa.doc.html.MediaDocument getDescriptionDocument() {
		com.calnolio.lisa.doc.html.MediaDocument doc = new com.calnolio.lisa.doc.html.MediaDocument();
		Certificate[] chain;
		try {
			chain = keyStore.getCertificateChain(alias);
		} catch (GeneralSecurityException e) {
			chain = null;
		}
		if (chain == null || chain.length == 0) {
			chain = new Certificate[] { getCertificate() };
		}
		for (int i = 0; i < chain.length; i++) {
			if (!(chain[i] instanceof X509Certificate)) {
				continue;
			}
			X509Certificate c = (X509Certificate) chain[i];
			doc.addBlock(new com.calnolio.lisa.doc.html.ParagraphBlock((i == 0 ? "Zertifikat: " : "Ausgestellt von: ") + c.getSubjectX500Principal().getName()));
			doc.addBlock(new com.calnolio.lisa.doc.html.ParagraphBlock("Aussteller: " + c.getIssuerX500Principal().getName()));
			doc.addBlock(new com.calnolio.lisa.doc.html.ParagraphBlock("G\u00fcltig von " + c.getNotBefore() + " bis " + c.getNotAfter()));
		}
		return doc;
	}
}
