// Stand-in for the maker's library com.calnolio.lisa.web: a call of a web service function: realm, function name, read-only flag and the XML body.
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
}
