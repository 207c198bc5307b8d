// Stand-in for the maker's library com.calnolio.lisa.widgets: the format model of the rows of a tree of nodes: the left format, bold while a row is selected.
package com.calnolio.lisa.widgets.treetable;

public class NodeFormatModel extends LNTreeTableFormatModel {

	public NodeFormatModel() {
	}

	/** The layout options of the tree column (handles, root, symbols, width, share of spare width) are not used by the stand-in's tree. */
	public NodeFormatModel(boolean showsRootHandles, boolean showsRoot, boolean showsSymbols, int treeColumnWidth, double treeColumnAdjustingWeight) {
	}

	/** The format of a node's row: the plain left-aligned format, bold while the row is selected. */
	public com.calnolio.lisa.widgets.table.LNCellFormat getRowFormat(Object userObject, boolean selected) {
		return selected ? com.calnolio.lisa.widgets.table.LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT_BOLD
				: com.calnolio.lisa.widgets.table.LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
	}
}
