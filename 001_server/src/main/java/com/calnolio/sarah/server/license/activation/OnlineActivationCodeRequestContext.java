/*
 * Context for a request received from a network client, keeping the client's address as text so
 * that it is written to and restored from the clientAddress attribute.
 */
package com.calnolio.sarah.server.license.activation;

import com.calnolio.lisa.license.legacy.activation.ActivationCodeRequest;

import java.net.InetAddress;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Context for activation code requests via online server WebService.
 * 
 */
public final class OnlineActivationCodeRequestContext extends AbstractActivationCodeRequestContext {

	private final String clientAddress;

	OnlineActivationCodeRequestContext(InetAddress clientAddr,
			ActivationCodeRequest request) {
		super(request);
		this.clientAddress = clientAddr.getHostAddress();
	}

	public OnlineActivationCodeRequestContext(LNElement e) {
		super(e);
		this.clientAddress = XMLUtil.getString(e, "clientAddress");
	}

	@Override
	public LNElement getXMLElement(String name) {
		LNElement e = super.getXMLElement(name);
		e.setAttribute("clientAddress", XMLUtil.toString(this.clientAddress));
		return e;
	}

	public String getClientAddress() {
		return clientAddress;
	}

}
