// Stand-in for the maker's library com.calnolio.lisa.doc: an image embedded in a media document; the media documents here hold only text and links, so none is made, and it has no check sum or server file name.
package com.calnolio.lisa.doc.embedded;

public class MediaDocumentImage extends AbstractMediaDocumentImage {

	public String getChecksum() {
		return null;
	}

	public String getModelFileName() {
		return null;
	}
}
