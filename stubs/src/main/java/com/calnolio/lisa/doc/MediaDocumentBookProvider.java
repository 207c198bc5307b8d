// Stand-in for the maker's library com.calnolio.lisa.doc: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc;

public class MediaDocumentBookProvider  {

	public MediaDocumentBookProvider(com.calnolio.lisa.doc.html.Chapter a, com.calnolio.lisa.locale.UILocale b, Object c) {
	}

	public com.calnolio.lisa.doc.html.MediaDocument getMediaDocument() {
		return null;
	}
}
