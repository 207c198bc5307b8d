// Stand-in for the maker's library com.calnolio.user: the interface XMLRootElementWriter: the members that the project's classes implement or call, no state of its own.
package com.calnolio.user.server;

public interface XMLRootElementWriter {

	void close() throws java.io.IOException;

	java.lang.String getSubModelKey();
	void setVersionID(java.lang.String versionID);
	ln.xml.LNElement getRootElement();
}
