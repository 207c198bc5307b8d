// Stand-in for the maker's library com.calnolio.lisa.doc: an image embedded in a media document: its bytes go with the document to the server, which keeps them under a model file name with their check sum; the document source loads them by both.
package com.calnolio.lisa.doc.embedded;

public class MediaDocumentImage extends AbstractMediaDocumentImage {

	private String checksum;
	private String modelFileName;

	public String getChecksum() {
		return checksum;
	}

	public String getModelFileName() {
		return modelFileName;
	}

	/** The server keeps the image under the name: its bytes no longer go with the document. */
	public void setModelFile(String modelFileName, String checksum) {
		this.modelFileName = modelFileName;
		this.checksum = checksum;
		setImageData(null);
	}

	/** An image is new (changed) until the server keeps it. */
	@Override
	public boolean hasChanged() {
		return modelFileName == null;
	}
}
