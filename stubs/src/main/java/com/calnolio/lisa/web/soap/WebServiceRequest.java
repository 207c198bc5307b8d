// Stand-in for the maker's library com.calnolio.lisa.web: a call of a web service function: realm, function name, read-only flag and the XML body; read from a plain SOAP message.
package com.calnolio.lisa.web.soap;

import ln.xml.LNElement;

public class WebServiceRequest {

	private final WebServiceRealm realm;
	private final String function;
	private final boolean readOnly;
	private final LNElement xmlElement;

	public WebServiceRequest(WebServiceRealm realm, String function, boolean readOnly, LNElement xmlElement) {
		this.realm = realm;
		this.function = function;
		this.readOnly = readOnly;
		this.xmlElement = xmlElement;
	}

	public WebServiceRealm getRealm() {
		return realm;
	}

	public String getFunction() {
		return function;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public LNElement getXMLElement() {
		return xmlElement;
	}

	/**
	 * The call in a SOAP message (or a bare XML element): the first element of the envelope's Body is
	 * the function, named by its element name; its attribute readOnly (default false) asks for a read access.
	 */
	public static WebServiceRequest readSOAPRequest(WebServiceRealm realm, java.io.InputStream message) throws SOAPException {
		LNElement element;
		try (ln.xml.XMLReader reader = new ln.xml.XMLReader(message)) {
			element = reader.getCompleteNext();
		} catch (RuntimeException e) {
			throw new SOAPException("Not an XML message", e);
		}
		if (element != null && element.getName().equals("Envelope")) {
			LNElement body = element.getChild("Body");
			element = body == null || body.getChildCount() == 0 ? null : body.getChildren().get(0);
		}
		if (element == null) {
			throw new SOAPException("The message names no function");
		}
		return new WebServiceRequest(realm, element.getName(), Boolean.parseBoolean(element.getAttribute("readOnly")), element);
	}
}
