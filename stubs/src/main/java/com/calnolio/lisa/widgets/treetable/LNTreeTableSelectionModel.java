// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: the selection of a tree table: the selected rows plus the cells last set on them.
package com.calnolio.lisa.widgets.treetable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class LNTreeTableSelectionModel extends DefaultTreeSelectionModel {

	private LNTreeTableSelection selection;

	/** The selected cells; the cells set last while their rows are still the selected ones, else the first column of each selected row. */
	public LNTreeTableSelection getSelection() {
		TreePath[] paths = getSelectionPaths();
		if (paths == null || paths.length == 0) {
			return new LNTreeTableSelection(null, null, null, null);
		}
		if (selection != null && rowsOf(selection).equals(new HashSet<>(Arrays.asList(paths)))) {
			return selection;
		}
		TreePathRange[] cells = new TreePathRange[paths.length];
		for (int i = 0; i < paths.length; i++) {
			cells[i] = new TreePathRange(paths[i], new ColumnRange(0, 0));
		}
		TreePath lead = getLeadSelectionPath() == null ? paths[0] : getLeadSelectionPath();
		LNTreeTableCell cell = new LNTreeTableCell(lead.getLastPathComponent(), 0);
		return new LNTreeTableSelection(cells, cell, cell, cell);
	}

	/** Selects the rows of the cells and keeps the cells; the two flags of the real widget change nothing on a plain tree. */
	public void setSelection(LNTreeTableSelection selection, boolean flag1, boolean flag2) {
		this.selection = selection;
		setSelectionPaths(rowsOf(selection).toArray(new TreePath[0]));
	}

	private static Set<TreePath> rowsOf(LNTreeTableSelection selection) {
		Set<TreePath> rows = new HashSet<>();
		for (TreePathRange range : selection.getSelectedCells()) {
			rows.add(range.getTreePath());
		}
		return rows;
	}
}
