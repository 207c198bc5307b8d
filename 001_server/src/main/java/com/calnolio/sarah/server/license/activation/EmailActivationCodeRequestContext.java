/*
 * Context for a request that arrived by mail, keeping the sender string beside the request and
 * writing it as the fromAddress attribute.
 */
package com.calnolio.sarah.server.license.activation;

import com.calnolio.lisa.license.legacy.activation.ActivationCodeRequest;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Context for activation code requests via E-Mail.
 * 
 */
public final class EmailActivationCodeRequestContext extends AbstractActivationCodeRequestContext {

	private final String from;

	EmailActivationCodeRequestContext(String from, ActivationCodeRequest request) {
		super(request);
		this.from = from;
	}

	public EmailActivationCodeRequestContext(LNElement e) {
		super(e);
		// Reads the same attribute name that getXMLElement writes, so the two must change
		// together.
		this.from = XMLUtil.getString(e, "fromAddress");
	}

	@Override
	public LNElement getXMLElement(String name) {
		LNElement e = super.getXMLElement(name);
		e.setAttribute("fromAddress", XMLUtil.toString(this.from));
		return e;
	}

	public String getFrom() {
		return from;
	}
}
