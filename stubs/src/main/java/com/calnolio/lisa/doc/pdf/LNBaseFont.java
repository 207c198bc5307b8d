// Stand-in for the maker's library com.calnolio.lisa.doc: a font for PDF output, named by its font file; no PDF is written with it here, so it keeps nothing.
package com.calnolio.lisa.doc.pdf;

public class LNBaseFont  {

	public LNBaseFont(String fontFile) {
	}
}
