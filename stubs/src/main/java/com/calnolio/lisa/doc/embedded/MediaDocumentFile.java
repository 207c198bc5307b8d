// Stand-in for the maker's library com.calnolio.lisa.doc.embedded: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.embedded;

public class MediaDocumentFile  {

	public java.io.File getLocalFile() {
		return null;
	}

	public Object getModelFileName() {
		return null;
	}

	public Object getOriginalFileName() {
		return null;
	}

	public Object getOriginalFileSize() {
		return null;
	}

	public void setZippedData(java.awt.Component a, java.awt.Component b) {
	}

	public String getFileName() {
		java.io.File f = getLocalFile();
		return f == null ? null : f.getName();
	}
}
