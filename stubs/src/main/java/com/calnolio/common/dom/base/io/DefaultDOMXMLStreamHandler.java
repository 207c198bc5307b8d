// Stand-in for the maker's library com.calnolio.common: DefaultDOMXMLStreamHandler with the members the project calls, values held in memory.
package com.calnolio.common.dom.base.io;

public class DefaultDOMXMLStreamHandler {

	public ln.xml.LNElement loadElementFromStream(java.io.InputStream a0, java.lang.Object a1, boolean a2) {
		return null;
	}

	public Object getLastLoadedVersion() {
		return null;
	}

	public void saveElementToStream(ln.xml.LNElement a0, java.io.FileOutputStream a1, Object a2, Object a3) {
	}
}
