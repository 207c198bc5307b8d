// Stand-in for the maker's library com.calnolio.lisa.widgets.table: how a table cell looks and is edited: colours, font, borders, formatter, editor, renderer, kept with the cell; the plain Swing tables of this stand-in use only the formatter (for a column's preferred width), a list editor the editor too.
package com.calnolio.lisa.widgets.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;

import ln.ui_data.font.LNFont;

public class LNCellFormat implements Cloneable {

	private LNCellBackground background;
	private LNCellBackground marginBackground;
	private Color foreground;
	private Font font;
	private int horizontalAlignment;
	private boolean underlined;
	private LNCellContentFormatter cellContentFormatter = new DefaultLNCellContentFormatter();
	private Object cellEditor;
	private LNCellRenderer cellRenderer;
	private Map<Integer, LNCellBorderStyle> borderStyles = new HashMap<>();

	public LNCellFormat cloneFormat() {
		try {
			LNCellFormat copy = (LNCellFormat) super.clone();
			copy.borderStyles = new HashMap<>(borderStyles);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public LNCellBackground getBackground() {
		return background;
	}

	public void setBackground(LNCellBackground background) {
		this.background = background;
	}

	public void setMarginBackground(LNCellBackground marginBackground) {
		this.marginBackground = marginBackground;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public LNFont getLNFont() {
		Font f = font != null ? font : UIManager.getFont("Table.font");
		return new LNFont(f != null ? f : new Font(Font.DIALOG, Font.PLAIN, 12));
	}

	public void setHorizontalAlignment(int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public void setUnderlined(boolean underlined) {
		this.underlined = underlined;
	}

	public LNCellContentFormatter getCellContentFormatter() {
		return cellContentFormatter;
	}

	public void setCellContentFormatter(LNCellContentFormatter cellContentFormatter) {
		this.cellContentFormatter = cellContentFormatter;
	}

	public Object getCellEditor() {
		return cellEditor;
	}

	public void setCellEditor(Object cellEditor) {
		this.cellEditor = cellEditor;
	}

	public LNCellRenderer getCellRenderer() {
		return cellRenderer;
	}

	public void setCellRenderer(LNCellRenderer cellRenderer) {
		this.cellRenderer = cellRenderer;
	}

	public void setBorderStyle(int side, LNCellBorderStyle style) {
		borderStyles.put(side, style);
	}
}
