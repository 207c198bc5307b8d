// Stand-in for the maker's library com.calnolio.lisa.util: XML helpers: icon ids and elements kept encrypted (AES, Base64) in an attribute.
package com.calnolio.lisa.util.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.calnolio.lisa.security.ServerAccessExecutor;
import ln.base_util.Base64;
import ln.xml.LNElement;

public final class LisaXMLUtil {

	private LisaXMLUtil() {
	}

	/** The icon id in the attribute; 0 if absent. */
	public static int getIconID(LNElement element, String attribute) {
		String v = element.getAttribute(attribute);
		return v == null || v.isEmpty() ? 0 : Integer.parseInt(v.trim());
	}

	private static Cipher cipher(int mode, ServerAccessExecutor key) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(Arrays.copyOf(key.getKey(), 16), "AES"));
		return c;
	}

	public static String toEncryptedXMLString(LNElement element, ServerAccessExecutor key) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(toXml(element)));
		} catch (GeneralSecurityException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads the element kept encrypted in the attribute of the parent; null if the attribute is absent. */
	public static LNElement getDecryptedElement(LNElement parent, String attribute, ServerAccessExecutor key)
			throws IOException, Base64.Base64FormatException {
		String v = parent == null ? null : parent.getAttribute(attribute);
		if (v == null) {
			return null;
		}
		try {
			return fromXml(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(v.getBytes(java.nio.charset.StandardCharsets.US_ASCII))));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static byte[] toXml(LNElement element) throws IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(toDom(doc, element));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
			return out.toByteArray();
		} catch (javax.xml.parsers.ParserConfigurationException | javax.xml.transform.TransformerException e) {
			throw new IOException(e);
		}
	}

	private static LNElement fromXml(byte[] xml) throws IOException {
		try {
			return fromDom(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement());
		} catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
			throw new IOException(e);
		}
	}

	private static Element toDom(Document doc, LNElement e) {
		Element d = doc.createElement(e.getName());
		e.getAttributes().forEach((k, v) -> {
			if (v != null) {
				d.setAttribute(k, v);
			}
		});
		if (e.getText() != null && !e.getText().isEmpty()) {
			d.appendChild(doc.createTextNode(e.getText()));
		}
		for (LNElement c : e.getChildren()) {
			d.appendChild(toDom(doc, c));
		}
		return d;
	}

	private static LNElement fromDom(Element d) {
		LNElement e = new LNElement(d.getTagName());
		NamedNodeMap attrs = d.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			e.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		NodeList children = d.getChildNodes();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n instanceof Element) {
				e.addChild(fromDom((Element) n));
			} else if (n.getNodeType() == Node.TEXT_NODE) {
				text.append(n.getNodeValue());
			}
		}
		if (text.toString().trim().length() > 0) {
			e.setText(text.toString().trim());
		}
		return e;
	}
}
