// Stand-in for the maker's library com.calnolio.lisa.doc.embedded: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.embedded;

public class MediaDocumentImageReference  {

	public Object getMediaDocumentImageReferenceOID() {
		return null;
	}
}
