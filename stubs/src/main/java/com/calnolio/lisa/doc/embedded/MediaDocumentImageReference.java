// Stand-in for the maker's library com.calnolio.lisa.doc.embedded: an image in a media document that refers to a persistent image object by its id.
package com.calnolio.lisa.doc.embedded;

public class MediaDocumentImageReference extends AbstractMediaDocumentImage {

	private long mediaDocumentImageReferenceOID;

	public long getMediaDocumentImageReferenceOID() {
		return mediaDocumentImageReferenceOID;
	}

}
