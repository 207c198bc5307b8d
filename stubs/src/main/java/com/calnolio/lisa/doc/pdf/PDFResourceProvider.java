// Stand-in for the maker's library com.calnolio.lisa.doc.pdf: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.pdf;

public interface PDFResourceProvider  {
}
