// Stand-in for the maker's library com.calnolio.lisa.doc: a file embedded in a media document, with its name on the server and its zipped content; the media documents here hold only text and links, so none is made, and it has no local copy.
package com.calnolio.lisa.doc.embedded;

public class MediaDocumentFile extends MediaDocumentObject {

	public java.io.File getLocalFile() {
		return null;
	}

	private String modelFileName;

	/** The name under which the server keeps the file; null for a file not yet sent. */
	public String getModelFileName() {
		return modelFileName;
	}

	/** The name of the file as the user embedded it. */
	public String getOriginalFileName() {
		return getFileName();
	}

	/** The size in bytes of the file as the user embedded it; 0 while there is no local copy. */
	public long getOriginalFileSize() {
		java.io.File f = getLocalFile();
		return f == null ? 0 : f.length();
	}

	private byte[] zippedData;
	private String zippedDataCheckSum;

	/** Keeps the zipped content of the file and its check sum (both null: no content kept). */
	public void setZippedData(byte[] zippedData, String checkSum) {
		this.zippedData = zippedData;
		this.zippedDataCheckSum = checkSum;
	}

	public String getFileName() {
		java.io.File f = getLocalFile();
		return f == null ? null : f.getName();
	}
}
