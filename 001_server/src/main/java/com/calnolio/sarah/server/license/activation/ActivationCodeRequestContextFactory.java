/*
 * Builds activation request contexts either from a mail sender or a client address, or from an XML
 * element stored earlier.
 */
package com.calnolio.sarah.server.license.activation;

import com.calnolio.lisa.license.legacy.activation.ActivationCodeRequest;

import java.net.InetAddress;

import ln.base_reflection.ReflectionUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class ActivationCodeRequestContextFactory {

	static final String CONTEXT_CLASS_NAME = "contextClassName";

	public static ActivationCodeRequestContext createEmailRequestContext(String from, ActivationCodeRequest request) {
		return new EmailActivationCodeRequestContext(from, request);
	}


	public static ActivationCodeRequestContext createOnlineRequestContext(InetAddress clientAddr,
			ActivationCodeRequest request) {
		return new OnlineActivationCodeRequestContext(clientAddr, request);
	}

	public static ActivationCodeRequestContext createActivationCodeRequestContext(LNElement e) {
		String contextClassName = XMLUtil.getString(e, CONTEXT_CLASS_NAME);
		try {
			// Uses the class name that getXMLElement wrote and passes the element as the only
			// constructor argument, so each context class needs a public LNElement constructor;
			// any failure, such as a missing or unknown name, is rethrown unchecked.
			return (ActivationCodeRequestContext) ReflectionUtil.newInstanceForClassName(contextClassName,
					new Object[] { e });
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
