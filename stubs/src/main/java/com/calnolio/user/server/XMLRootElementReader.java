// Stand-in for the maker's library com.calnolio.user: the interface XMLRootElementReader: the members that the project's classes implement or call, no state of its own.
package com.calnolio.user.server;

public interface XMLRootElementReader {

	ln.xml.XMLReader getReader() throws java.io.IOException;

	ln.xml.LNElement getRootElement();

	ln.xml.LNElement getRootLNElement();

	java.lang.String getVersionID();
}
