/*
 * Resolves a hyperlink clicked in a media document to a navigation point and moves the UI there,
 * and always reports hyperlink navigation as available.
 */
package com.calnolio.sarah.client.doc;

import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.doc.MediaDocumentSourceHyperlinkHandler;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.SarahAccessBridge;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class DefaultMediaDocumentSourceHyperlinkHandler implements MediaDocumentSourceHyperlinkHandler {

	public boolean isHyperlinkNavigationAvailable() {
		return true;
	}

	public void handleHyperlink(UIContext context, String nodeId) {
		NavigationPoint navPoint = getAccessBridge().loadNavigationPoint(context, nodeId);
		context.navigateTo(navPoint);
	}

	private static SarahAccessBridge getAccessBridge() {
		// Fetches the access bridge singleton inside a privileged action, so the lookup runs with
		// this code's own permissions rather than those of its callers.
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}
}
