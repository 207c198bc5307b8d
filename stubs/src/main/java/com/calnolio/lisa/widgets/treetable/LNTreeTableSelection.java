// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: the selected cells of a tree table and its focused cell.
package com.calnolio.lisa.widgets.treetable;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class LNTreeTableSelection {

	private final TreePathRange[] selectedCells;
	private final LNTreeTableCell anchorCell;
	private final LNTreeTableCell leadCell;
	private final LNTreeTableCell focusedCell;

	public LNTreeTableSelection(TreePathRange[] selectedCells, LNTreeTableCell anchorCell, LNTreeTableCell leadCell, LNTreeTableCell focusedCell) {
		this.selectedCells = selectedCells == null ? new TreePathRange[0] : selectedCells;
		this.anchorCell = anchorCell;
		this.leadCell = leadCell;
		this.focusedCell = focusedCell;
	}

	public TreePathRange[] getSelectedCells() {
		return selectedCells.clone();
	}

	public LNTreeTableCell getFocusedCell() {
		return focusedCell;
	}

	/** The columns that are selected in any row, in order. */
	public int[] getSelectedColums() {
		Set<Integer> columns = new LinkedHashSet<>();
		for (TreePathRange r : selectedCells) {
			for (int c = r.getColumnRange().getFirst(); c <= r.getColumnRange().getLast(); c++) {
				columns.add(c);
			}
		}
		return columns.stream().mapToInt(Integer::intValue).sorted().toArray();
	}

	public Object[] getSelectedNodes() {
		return Arrays.stream(selectedCells).map(r -> r.getTreePath().getLastPathComponent()).distinct().toArray();
	}
}
