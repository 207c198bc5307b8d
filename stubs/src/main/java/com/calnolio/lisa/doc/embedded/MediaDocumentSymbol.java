// Stand-in for the maker's library com.calnolio.lisa.doc.embedded: a symbol (icon) embedded in a media document.
package com.calnolio.lisa.doc.embedded;

public class MediaDocumentSymbol extends MediaDocumentObject {

	private final int id;
	private final ln.base_data.other.Symbol symbol;
	private final boolean large;

	public MediaDocumentSymbol(int id, ln.base_data.other.Symbol symbol, boolean large) {
		this.id = id;
		this.symbol = symbol;
		this.large = large;
	}

	public int getID() {
		return id;
	}

	public ln.base_data.other.Symbol getSymbol() {
		return symbol;
	}

}
