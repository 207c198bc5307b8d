// Stand-in for the maker's library com.calnolio.lisa.widgets.sheet: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.sheet;

public class SheetTable extends javax.swing.JTable {

	private boolean usable;

	private boolean autoCalcPreferredColumnWidth;

	public SheetTable(com.calnolio.lisa.widgets.sheet.Sheet a) {
	}

	public void setAutoCalcPreferredColumnWidth(boolean a) {
		this.autoCalcPreferredColumnWidth = a;
	}

	public void setUsable(boolean a) {
		this.usable = a;
	}
}
