/*
 * Holds the activation code request common to all request contexts and turns it into an XML
 * element and back; the LNElement constructor reads the encrypted request that getXMLElement
 * writes.
 */
package com.calnolio.sarah.server.license.activation;

import com.calnolio.lisa.license.legacy.activation.ActivationCodeRequest;

import java.io.IOException;

import ln.base_util.Base64;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Context for activation code requests.
 * 
 */
abstract class AbstractActivationCodeRequestContext implements ActivationCodeRequestContext {

	private final ActivationCodeRequest request;

	protected AbstractActivationCodeRequestContext(ActivationCodeRequest request) {
		this.request = request;
	}

	protected AbstractActivationCodeRequestContext(LNElement xmlElement) {
		try {
			this.request = ActivationCodeRequest.createfromEncryptedStringContent(XMLUtil.getString(
					xmlElement, "activationCodeRequest"));
		} catch (Base64.Base64FormatException | IOException e) {
			// Decoding failures become unchecked, so no context is ever built without its request.
			throw new RuntimeException(e);
		}
	}

	@Override
	public LNElement getXMLElement(String name) {
		LNElement e = new LNElement(name);
		e.setAttribute("activationCodeRequest", request.getEncryptedXMLString());
		// Stores the runtime subclass name, not this abstract type, so the factory can recreate
		// that same subclass from the element.
		e.setAttribute(ActivationCodeRequestContextFactory.CONTEXT_CLASS_NAME,
				XMLUtil.toString(this.getClass().getName()));
		return e;
	}

	@Override
	public final ActivationCodeRequest getActivationCodeRequest() {
		return request;
	}

}
