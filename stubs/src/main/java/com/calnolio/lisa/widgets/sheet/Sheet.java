// Stand-in for the maker's library com.calnolio.lisa.widgets.sheet: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.sheet;

public class Sheet extends javax.swing.JPanel {

	private java.awt.Component formula;

	public Sheet(int a, int b) {
	}

	public void addColumn() {
	}

	public Sheet addColumnLabels() {
		return this;
	}

	public Sheet addRow() {
		return this;
	}

	public void clear() {
	}

	public void fireSheetChanged() {
	}

	public Object getColumn(int a) {
		return null;
	}

	public Object getRow(int a) {
		return null;
	}

	public boolean getRowCount() {
		return false;
	}

	public void removeAllRows() {
	}

	public void setFormula(java.awt.Component a) {
		this.formula = a;
	}
}
