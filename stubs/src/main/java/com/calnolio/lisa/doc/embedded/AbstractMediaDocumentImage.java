// Stand-in for the maker's library com.calnolio.lisa.doc.embedded: an image inside a media document; its bytes are loaded by the document source.
package com.calnolio.lisa.doc.embedded;

public abstract class AbstractMediaDocumentImage extends MediaDocumentObject {

	private volatile byte[] imageData;

	/** The loaded bytes of the image; null while not loaded. */
	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}
}
