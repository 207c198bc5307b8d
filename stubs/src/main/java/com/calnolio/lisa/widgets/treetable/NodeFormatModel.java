// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.treetable;

public class NodeFormatModel extends LNTreeTableFormatModel {

	public NodeFormatModel() {
	}


	public NodeFormatModel(boolean a, boolean b, boolean c, int d, double e) {
	}

	/** The format of a node's row: the plain left-aligned format, bold while the row is selected. */
	public com.calnolio.lisa.widgets.table.LNCellFormat getRowFormat(Object userObject, boolean selected) {
		return selected ? com.calnolio.lisa.widgets.table.LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT_BOLD
				: com.calnolio.lisa.widgets.table.LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
	}
}
