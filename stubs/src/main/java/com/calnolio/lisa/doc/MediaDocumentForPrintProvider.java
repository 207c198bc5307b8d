// Stand-in for the maker's library com.calnolio.lisa.doc: the interface of an object that gives a media document for printing.
package com.calnolio.lisa.doc;

public interface MediaDocumentForPrintProvider  {

	/** The document as it is to be printed. */
	com.calnolio.lisa.doc.html.MediaDocument getMediaDocumentForPrinting();
}
