// Stand-in for the maker's library com.calnolio.common: reads a DOM file's XML into its root element and writes a root element back as an XML file (ln.xml on the JDK's StAX), keeping the version of the file last read.
package com.calnolio.common.dom.base.io;

public class DefaultDOMXMLStreamHandler {

	/** The attribute of the root element that names the version of a DOM file. */
	private static final String VERSION_ATTRIBUTE = "version";

	private String lastLoadedVersion;

	/** The root element of the XML in the stream (named by the source, for messages); the stream is not validated. */
	public ln.xml.LNElement loadElementFromStream(java.io.InputStream inputStream, java.lang.Object source, boolean validate) {
		ln.xml.LNElement root;
		try (ln.xml.XMLReader reader = new ln.xml.XMLReader(inputStream)) {
			root = reader.getCompleteNext();
		} catch (IllegalStateException e) {
			throw new IllegalStateException("Not a readable XML file: " + source, e);
		}
		if (root == null) {
			throw new IllegalStateException("No XML element in file " + source);
		}
		lastLoadedVersion = root.getAttribute(VERSION_ATTRIBUTE);
		return root;
	}

	/** The version attribute of the root last read, null if it had none. */
	public Object getLastLoadedVersion() {
		return lastLoadedVersion;
	}

	/** Writes the element as an XML document; a given version is set on its root if it has none. */
	public void saveElementToStream(ln.xml.LNElement element, java.io.FileOutputStream outputStream, Object version, Object originalName) {
		if (version != null && element.getAttribute(VERSION_ATTRIBUTE) == null) {
			element.setAttribute(VERSION_ATTRIBUTE, version.toString());
		}
		try {
			ln.xml.LNXMLStreamWriter writer = new ln.xml.LNXMLStreamWriter(outputStream, false);
			writer.startDocument(element);
			writer.endDocument(false);
		} catch (ln.xml.LNXMLStreamException e) {
			throw new IllegalStateException("Cannot write " + originalName, e);
		}
	}
}
