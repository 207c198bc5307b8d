// Stand-in for the maker's library com.calnolio.lisa.doc.html: a table of a media document: rows of data cells.
package com.calnolio.lisa.doc.html;

import java.util.ArrayList;
import java.util.List;

public class TableBlock extends MediaBlock {

	private final byte tableType;
	private final List<TableRowBlock> rows = new ArrayList<>();
	private boolean horizontalFill;
	private byte horizontalAlignment;

	public TableBlock(byte tableType) {
		this.tableType = tableType;
	}

	public void addTableRow(TableRowBlock row) {
		rows.add(row);
	}

	public List<TableRowBlock> getRows() {
		return rows;
	}

	public void setHorizontalAlignment(byte horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public void setHorizontalFill(boolean horizontalFill) {
		this.horizontalFill = horizontalFill;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (TableRowBlock r : rows) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(r);
		}
		return sb.toString();
	}
}
