// Stand-in for the maker's library com.calnolio.lisa.doc: the interface of an object that gives its media document.
package com.calnolio.lisa.doc;

public interface MediaDocumentProvider  {

	com.calnolio.lisa.doc.html.MediaDocument getMediaDocument();
}
