// Stand-in for the maker's library com.calnolio.identifiable: the description of a file kept in the model (name, original name, size, checksum), read from its XML element.
package com.calnolio.identifiable.database.model.util.modelfile;

import com.calnolio.identifiable.database.model.AbstractModelRoot;

import ln.xml.LNElement;

public class ModelFile {

	private final String modelFileName;
	private final String originalName;
	private final long originalFileSize;
	private final String checksum;

	public java.lang.String getOriginalName() {
		return originalName;
	}

	public long getOriginalFileSize() {
		return originalFileSize;
	}

	public java.lang.String createDownloadKey() {
		return AbstractModelRoot.current().getModelFileHandler().createDownloadKey(this);
	}

	public java.lang.String getChecksum() {
		return checksum;
	}

	public LNElement getXMLElement(java.lang.String tagName) {
		LNElement element = new LNElement(tagName);
		element.setAttribute("modelFileName", modelFileName);
		element.setAttribute("originalName", originalName);
		element.setAttribute("originalFileSize", String.valueOf(originalFileSize));
		element.setAttribute("checksum", checksum);
		return element;
	}

	public java.lang.String getModelFileName() {
		return modelFileName;
	}

	public com.calnolio.base.io.bytes.RByteTunnel readModelFile() {
		return AbstractModelRoot.current().getModelFileHandler().readModelFile(this);
	}

	public ln.base_data.i18n.UIText getFileAttributes() {
		return ln.base_data.i18n.UIText.GLOBAL(originalName + " (" + originalFileSize + " Bytes)");
	}

	public ModelFile(ln.xml.LNElement element) {
		modelFileName = element.getAttribute("modelFileName");
		originalName = element.getAttribute("originalName");
		originalFileSize = element.getAttribute("originalFileSize") == null ? 0L : Long.parseLong(element.getAttribute("originalFileSize"));
		checksum = element.getAttribute("checksum");
	}
}
