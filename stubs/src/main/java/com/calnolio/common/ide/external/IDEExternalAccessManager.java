// Stand-in for the maker's library com.calnolio.common: IDEExternalAccessManager with the members the project calls, values held in memory.
package com.calnolio.common.ide.external;

public class IDEExternalAccessManager {

	public com.calnolio.common.ide.nodes.NodeResolver getNodeResolver() {
		return null;
	}
}
