// Stand-in for the maker's library com.calnolio.lisa.widgets.selectionsearch: one hit of a full text search (the object's ID, name, type and symbol).
package com.calnolio.lisa.widgets.selectionsearch;

public class DefaultSearchResult extends SearchResult implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final long objectID;
	private final String name;
	private final String type;
	private final ln.base_data.other.Symbol symbol;

	public DefaultSearchResult(long objectID, String name, String type, ln.base_data.other.Symbol symbol) {
		this.objectID = objectID;
		this.name = name;
		this.type = type;
		this.symbol = symbol;
	}

	public long getObjectID() {
		return objectID;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public ln.base_data.other.Symbol getSymbol() {
		return symbol;
	}
}
