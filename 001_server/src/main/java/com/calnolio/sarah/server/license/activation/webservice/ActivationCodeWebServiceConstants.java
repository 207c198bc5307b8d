/*
 * Names shared by the activation code web service: its realm, the function names, and the name for
 * an activation code request context.
 */
package com.calnolio.sarah.server.license.activation.webservice;

import com.calnolio.lisa.web.soap.WebServiceRealm;

/**
 * Constants for webservices related to the generation of activation codes.
 * 
 */
public final class ActivationCodeWebServiceConstants {

	public static final WebServiceRealm REALM = () -> "activation";

	public static final String UNKNOWN_FUNCTION = "UNKNOWN_FUNCTION";

	public static final String GENERATE_ACTIVATION_CODE = "generate_activation_code";

	public static final String ACTIVATION_CODE_REQUEST_CONTEXT = "activationCodeRequestContext";

}
