// Stand-in for the maker's library com.calnolio.common: ConnectionElement, a DOM element whose settings are kept as attributes of the node (saved with the DOM).
package com.calnolio.common.dom.taskmanagement.elements;

public class ConnectionElement extends com.calnolio.common.dom.base.node.AbstractDOMNode {
	/** Where the proxy settings of a connection come from. */
	public enum PROXY_MODE {
		CUSTOM_SETTINGS, BROWSER_SETTINGS, THIS_SERVERS_SETTINGS
	}

	/** A new connection goes to the current server. */
	public ConnectionElement() {
		setValue(null, "useCurrentServer", Boolean.TRUE);
	}

	public boolean isUseCurrentServer() {
		return Boolean.TRUE.equals(getValue("useCurrentServer"));
	}

	/** The name of the database as text, as the connection's section keeps it. */
	public String getDatabaseName() {
		return (String) getValue("databaseName");
	}

	public void setDatabaseName(Object context, ln.imdb.string.ModelKey databaseName) {
		setValue(context, "databaseName", databaseName == null ? null : databaseName.toString());
	}
}
