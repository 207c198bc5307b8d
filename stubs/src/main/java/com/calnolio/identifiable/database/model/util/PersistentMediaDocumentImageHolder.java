// Stand-in for the maker's library com.calnolio.identifiable: the type of a stored image of a media document; nothing in the project or the stand-ins makes one, so the servlets that look for it never meet one, and its members answer an empty image (no bytes, no parts, size 0 x 0).
package com.calnolio.identifiable.database.model.util;

public class PersistentMediaDocumentImageHolder {

	public java.util.List<com.calnolio.lisa.doc.embedded.MediaDocumentImagePart> getMediaDocumentImageParts() {
		return new java.util.ArrayList<>();
	}

	public byte[] getImageData() {
		return new byte[0];
	}

	public Object getImageWidth() {
		return 0;
	}

	public Object getImageHeight() {
		return 0;
	}
}
