// Stand-in for the maker's library com.calnolio.identifiable: PersistentMediaDocumentImageHolder with the members the project calls, values held in memory.
package com.calnolio.identifiable.database.model.util;

public class PersistentMediaDocumentImageHolder {

	public java.util.List<com.calnolio.lisa.doc.embedded.MediaDocumentImagePart> getMediaDocumentImageParts() {
		return null;
	}

	public byte[] getImageData() {
		return null;
	}

	public Object getImageWidth() {
		return null;
	}

	public Object getImageHeight() {
		return null;
	}
}
