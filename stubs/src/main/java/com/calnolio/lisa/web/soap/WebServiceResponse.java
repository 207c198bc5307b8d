// Stand-in for the maker's library com.calnolio.lisa.web: the answer of a web service function: realm, function, result code, messages, as an XML element; written as a plain SOAP message.
package com.calnolio.lisa.web.soap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.xml.LNElement;

public class WebServiceResponse {

	private final String realm;
	private final String function;
	private final byte resultCode;
	private final LNElement xmlElement;
	private final List<String> messages = new ArrayList<>();

	public WebServiceResponse(WebServiceRealm realm, String function, byte resultCode) {
		this.realm = realm == null ? null : realm.getName();
		this.function = function;
		this.resultCode = resultCode;
		this.xmlElement = new LNElement("WebServiceResponse");
		xmlElement.setAttribute("realm", this.realm);
		xmlElement.setAttribute("function", function);
		xmlElement.setAttribute("resultCode", Byte.toString(resultCode));
	}

	/** A failed call; the exception's message is the response's message. */
	public WebServiceResponse(WebServiceRealm realm, String function, Throwable failure) {
		this(realm, function, (byte) -1);
		addMessage(failure == null ? "" : String.valueOf(failure.getMessage()));
	}

	public WebServiceResponse(LNElement element) throws SOAPException {
		if (element == null || element.getAttribute("function") == null) {
			throw new SOAPException("Not a web service response");
		}
		this.realm = element.getAttribute("realm");
		this.function = element.getAttribute("function");
		String code = element.getAttribute("resultCode");
		this.resultCode = code == null ? 0 : Byte.parseByte(code);
		this.xmlElement = element;
		for (LNElement m : element.getChildren("message")) {
			messages.add(m.getText());
		}
	}

	public String getRealm() {
		return realm;
	}

	public String getFunction() {
		return function;
	}

	public LNElement getXMLElement() {
		return xmlElement;
	}

	public void addMessage(String message) {
		messages.add(message);
		LNElement m = new LNElement("message");
		m.setText(message);
		xmlElement.addChild(m);
	}

	public List<String> getMessages() {
		return Collections.unmodifiableList(messages);
	}

	/** The response as a SOAP 1.1 message: its XML element in the envelope's Body. */
	public String toSOAPMessage() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ xmlElement + "</soap:Body></soap:Envelope>";
	}
}
