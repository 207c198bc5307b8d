// Stand-in for the maker's library com.calnolio.common: ConnectionElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class ConnectionElement extends com.calnolio.common.dom.base.node.AbstractDOMNode {
	/** Where the proxy settings of a connection come from. */
	public enum PROXY_MODE {
		CUSTOM_SETTINGS, BROWSER_SETTINGS, THIS_SERVERS_SETTINGS
	}

	public boolean isUseCurrentServer() {
		return false;
	}

	public Object getDatabaseName() {
		return null;
	}

	public void setDatabaseName(Object a0, ln.imdb.string.ModelKey a1) {
	}
}
