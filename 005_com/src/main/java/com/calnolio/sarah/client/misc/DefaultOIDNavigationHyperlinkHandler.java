/*
 * Treats a hyperlink's text as an object ID: it loads the matching navigation point through the
 * access bridge and then navigates the stored UI context to it.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.report.HyperlinkHandler;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.SarahAccessBridge;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class DefaultOIDNavigationHyperlinkHandler implements HyperlinkHandler {

	private final UIContext context;
	
	public DefaultOIDNavigationHyperlinkHandler(UIContext context) {
		this.context=context;
	}

	@Override
	public void handleHyperlink(String OID) {
		NavigationPoint np=getAccessBridge().loadNavigationPoint(context, OID);
		context.navigateTo(np);
	}

	private static SarahAccessBridge getAccessBridge() {
		// The bridge is looked up inside doPrivileged, so it runs with this class's permissions.
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}

}
