// Stand-in for the maker's library com.calnolio.common: DefaultDOMXMLStreamHandler with the members the project calls, values held in memory.
package com.calnolio.common.dom.base.io;

public class DefaultDOMXMLStreamHandler {

	public ln.xml.LNElement loadElementFromStream(java.io.InputStream inputStream, java.lang.Object context, boolean validate) {
		return null;
	}

	public Object getLastLoadedVersion() {
		return null;
	}

	public void saveElementToStream(ln.xml.LNElement element, java.io.FileOutputStream outputStream, Object context, Object options) {
	}
}
