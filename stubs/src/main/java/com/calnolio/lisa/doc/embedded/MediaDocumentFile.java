// Stand-in for the maker's library com.calnolio.lisa.doc: a file embedded in a media document: the user's local copy while it is new (its zipped content and check sum go with the document to the server), then the name under which the server keeps it.
package com.calnolio.lisa.doc.embedded;

public class MediaDocumentFile extends MediaDocumentObject {

	/** The local copy; only on the client that embedded the file. */
	private final transient java.io.File localFile;
	private final String originalFileName;
	private final long originalFileSize;
	private String modelFileName;
	private byte[] zippedData;
	private String zippedDataCheckSum;

	/** A file the user embeds from the local copy. */
	public MediaDocumentFile(java.io.File localFile) {
		this.localFile = localFile;
		this.originalFileName = localFile.getName();
		this.originalFileSize = localFile.length();
	}

	public java.io.File getLocalFile() {
		return localFile;
	}

	/** The name under which the server keeps the file; null for a file not yet sent. */
	public String getModelFileName() {
		return modelFileName;
	}

	/** The server keeps the file under the name: its content no longer goes with the document. */
	public void setModelFileName(String modelFileName) {
		this.modelFileName = modelFileName;
		setZippedData(null, null);
	}

	/** A file is new (changed) until the server keeps it. */
	@Override
	public boolean hasChanged() {
		return modelFileName == null;
	}

	/** The name of the file as the user embedded it. */
	public String getOriginalFileName() {
		return originalFileName;
	}

	/** The size in bytes of the file as the user embedded it. */
	public long getOriginalFileSize() {
		return originalFileSize;
	}

	/** Keeps the zipped content of the file and its check sum (both null: no content kept). */
	public void setZippedData(byte[] zippedData, String checkSum) {
		this.zippedData = zippedData;
		this.zippedDataCheckSum = checkSum;
	}

	/** The zipped content (a zip archive of the one file); null when none goes with the document. */
	public byte[] getZippedData() {
		return zippedData;
	}

	public String getZippedDataCheckSum() {
		return zippedDataCheckSum;
	}

	public String getFileName() {
		return originalFileName;
	}
}
