// Stand-in for the maker's library com.calnolio.lisa.doc.html: an embedded object (image, symbol, file) inside a paragraph of a media document.
package com.calnolio.lisa.doc.html;

public class ObjectContent extends MediaContent {

	private final com.calnolio.lisa.doc.embedded.MediaDocumentObject object;

	public ObjectContent(com.calnolio.lisa.doc.embedded.MediaDocumentObject object) {
		this.object = object;
	}

	public com.calnolio.lisa.doc.embedded.MediaDocumentObject getObject() {
		return object;
	}
}
