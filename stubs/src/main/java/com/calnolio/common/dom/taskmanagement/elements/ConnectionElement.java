// Stand-in for the maker's library com.calnolio.common: ConnectionElement, a DOM element whose settings are kept as attributes of the node (saved with the DOM).
package com.calnolio.common.dom.taskmanagement.elements;

public class ConnectionElement extends com.calnolio.common.dom.base.node.AbstractDOMNode {
	/** Where the proxy settings of a connection come from. */
	public enum PROXY_MODE {
		CUSTOM_SETTINGS, BROWSER_SETTINGS, THIS_SERVERS_SETTINGS
	}

	public boolean isUseCurrentServer() {
		return Boolean.TRUE.equals(getValue("useCurrentServer"));
	}

	public ln.imdb.string.ModelKey getDatabaseName() {
		return (ln.imdb.string.ModelKey) getValue("databaseName");
	}

	public void setDatabaseName(Object context, ln.imdb.string.ModelKey databaseName) {
		setValue(context, "databaseName", databaseName);
	}
}
