// Stand-in for the maker's library com.calnolio.user: XMLRootElementReader with the members the project calls, values held in memory.
package com.calnolio.user.server;

public interface XMLRootElementReader {

	ln.xml.XMLReader getReader() throws java.io.IOException;

	ln.xml.LNElement getRootElement();

	ln.xml.LNElement getRootLNElement();

	java.lang.String getVersionID();
}
