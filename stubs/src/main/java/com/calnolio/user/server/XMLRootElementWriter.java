// Stand-in for the maker's library com.calnolio.user: XMLRootElementWriter with the members the project calls, values held in memory.
package com.calnolio.user.server;

public interface XMLRootElementWriter {

	void close() throws java.io.IOException;

	java.lang.String getSubModelKey();
	void setVersionID(java.lang.String versionID);
	ln.xml.LNElement getRootElement();
}
