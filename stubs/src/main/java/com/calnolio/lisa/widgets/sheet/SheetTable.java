// Stand-in for the maker's library com.calnolio.lisa.widgets.sheet: the Swing table that shows a sheet.
package com.calnolio.lisa.widgets.sheet;

import javax.swing.JTable;

import com.calnolio.lisa.widgets.Usable;

public class SheetTable extends JTable implements Usable {

	private final Sheet sheet;
	private boolean autoCalcPreferredColumnWidth;

	public SheetTable(Sheet sheet) {
		super(sheet);
		this.sheet = sheet;
	}

	@Override
	protected javax.swing.ListSelectionModel createDefaultSelectionModel() {
		return new com.calnolio.lisa.widgets.table.LNTableSelectionModel();
	}

	@Override
	public com.calnolio.lisa.widgets.table.LNTableSelectionModel getSelectionModel() {
		return (com.calnolio.lisa.widgets.table.LNTableSelectionModel) super.getSelectionModel();
	}

	public Sheet getSheet() {
		return sheet;
	}

	public void setAutoCalcPreferredColumnWidth(boolean auto) {
		this.autoCalcPreferredColumnWidth = auto;
	}

	@Override
	public void setUsable(boolean usable) {
		setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return isEnabled();
	}
}
