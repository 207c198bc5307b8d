// Stand-in for the maker's library com.calnolio.lisa.doc: the marker interface of a provider of PDF resources (fonts, images); it has no members.
package com.calnolio.lisa.doc.pdf;

public interface PDFResourceProvider  {
}
