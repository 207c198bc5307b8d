/*
 * Gives access to an activation code request and writes it, with its source details, into a named
 * XML element.
 */
package com.calnolio.sarah.server.license.activation;

import com.calnolio.lisa.license.legacy.activation.ActivationCodeRequest;

import ln.xml.LNElement;

/**
 * Context for activation code requests.
 * 
 */
public interface ActivationCodeRequestContext {

	ActivationCodeRequest getActivationCodeRequest();

	LNElement getXMLElement(String name);

}
