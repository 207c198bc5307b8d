// Stand-in for the maker's library com.calnolio.lisa.doc.html: a row of a table of a media document.
package com.calnolio.lisa.doc.html;

import java.util.ArrayList;
import java.util.List;

public class TableRowBlock extends MediaBlock {

	private final List<TableDataBlock> cells = new ArrayList<>();

	public void addTableDataBlock(TableDataBlock cell) {
		cells.add(cell);
	}

	public List<TableDataBlock> getTableDataBlocks() {
		return cells;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (TableDataBlock c : cells) {
			if (sb.length() > 0) {
				sb.append('\t');
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
