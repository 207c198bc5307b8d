/*
 * Carries a generated activation code as an attribute of a web service response in the activation
 * realm, under the generate function.
 */
package com.calnolio.sarah.server.license.activation.webservice;

import com.calnolio.lisa.web.soap.SOAPException;
import com.calnolio.lisa.web.soap.WebServiceResponse;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class ActivationCodeWebServiceResponse extends WebServiceResponse {

	private final String activationCode;

	public ActivationCodeWebServiceResponse(String activationCode) {
		super(ActivationCodeWebServiceConstants.REALM, ActivationCodeWebServiceConstants.GENERATE_ACTIVATION_CODE,
				(byte) 1);
		this.activationCode = activationCode;
		// The code is written into the inherited element at construction, so the LNElement
		// constructor can read it back from the same attribute.
		getXMLElement().setAttribute("activationCode", XMLUtil.toString(this.activationCode));
	}

	public ActivationCodeWebServiceResponse(LNElement e) throws SOAPException {
		super(e);
		this.activationCode = XMLUtil.getString(e, "activationCode");
	}

	public String getActivationCode() {
		return activationCode;
	}

}
