// Stand-in for the maker's library com.calnolio.lisa.doc: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc;

public interface MediaDocumentProvider  {

	com.calnolio.lisa.doc.html.MediaDocument getMediaDocument();
}
