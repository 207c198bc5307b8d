// Stand-in for the maker's library com.calnolio.common: the external access of an app program (a plain stand-in of the app platform): no program is loaded here, so it has no node resolver.
package com.calnolio.common.ide.external;

public class IDEExternalAccessManager {

	public com.calnolio.common.ide.nodes.NodeResolver getNodeResolver() {
		return null;
	}
}
