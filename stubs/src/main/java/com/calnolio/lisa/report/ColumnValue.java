// Stand-in for the maker's library com.calnolio.lisa.report: one value for a table column (alignment, header, value, symbol, link).
package com.calnolio.lisa.report;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

public class ColumnValue implements java.io.Serializable {

	private final byte alignment;
	private final Data<?> header;
	private final Object value;
	private final Symbol symbol;
	private final String link;

	public ColumnValue(byte alignment, Data<?> header, Object value, Symbol symbol, String link) {
		this.alignment = alignment;
		this.header = header;
		this.value = value;
		this.symbol = symbol;
		this.link = link;
	}

	public byte getAlignment() {
		return alignment;
	}

	public Data<?> getHeader() {
		return header;
	}

	public Object getValue() {
		return value;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public String getLink() {
		return link;
	}
}
