// Stand-in for the maker's library com.calnolio.lisa.doc: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc;

public interface MediaDocumentForPrintProvider  {

	/** The document as it is to be printed. */
	com.calnolio.lisa.doc.html.MediaDocument getMediaDocumentForPrinting();
}
