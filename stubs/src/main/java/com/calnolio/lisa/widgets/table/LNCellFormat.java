// Stand-in for the maker's library com.calnolio.lisa.widgets.table: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.table;

public class LNCellFormat  {

	private boolean underlined;

	private com.calnolio.lisa.widgets.table.LNCellBackground marginBackground;

	private int horizontalAlignment;

	private java.awt.Component foreground;

	private java.awt.Component cellRenderer;

	private java.awt.Component cellEditor;

	private java.awt.Component cellContentFormatter;

	private com.calnolio.lisa.widgets.table.LNCellBackground background;

	public LNCellFormat cloneFormat() {
		return this;
	}

	public Object getCellContentFormatter() {
		return null;
	}

	public Object getLNFont() {
		return null;
	}

	public void setBackground(com.calnolio.lisa.widgets.table.LNCellBackground a) {
		this.background = a;
	}

	public void setCellContentFormatter(java.awt.Component a) {
		this.cellContentFormatter = a;
	}

	public void setCellEditor(java.awt.Component a) {
		this.cellEditor = a;
	}

	public void setCellRenderer(java.awt.Component a) {
		this.cellRenderer = a;
	}

	public void setForeground(java.awt.Component a) {
		this.foreground = a;
	}

	public void setHorizontalAlignment(int a) {
		this.horizontalAlignment = a;
	}

	public void setMarginBackground(com.calnolio.lisa.widgets.table.LNCellBackground a) {
		this.marginBackground = a;
	}

	public void setUnderlined(boolean a) {
		this.underlined = a;
	}
}
