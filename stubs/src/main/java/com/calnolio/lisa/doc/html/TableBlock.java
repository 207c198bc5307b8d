// Stand-in for the maker's library com.calnolio.lisa.doc.html: a plain stand-in of the UI framework.
package com.calnolio.lisa.doc.html;

public class TableBlock extends MediaBlock {

	private boolean horizontalFill;

	private byte horizontalAlignment;

	public TableBlock(byte a) {
	}

	public void addTableRow(com.calnolio.lisa.doc.html.TableRowBlock a) {
	}

	public void setHorizontalAlignment(byte a) {
		this.horizontalAlignment = a;
	}

	public void setHorizontalFill(boolean a) {
		this.horizontalFill = a;
	}
}
