// Stand-in for the maker's library com.calnolio.lisa.widgets: a label showing a data value, in the UI's formats, in one of the UI's text styles.
package com.calnolio.lisa.widgets;

import java.awt.Font;

import javax.swing.JLabel;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.ui_data.font.LNFont;
import ln.ui_x.XComponent;

public class LNLabel extends JLabel implements XComponent {

	private Data<?> data;
	/** The text that setData showed for data. */
	private String shown;
	private Symbol symbol;

	public LNLabel() {
	}

	public LNLabel(Data<?> data) {
		setData(data);
	}

	public static LNLabel createCaption() {
		return new LNLabel();
	}

	public static LNLabel createCaption(Data<?> data) {
		return new LNLabel(data);
	}

	public static LNLabel createEmptyText() {
		return new LNLabel();
	}

	public static LNLabel createText(Data<?> data) {
		return new LNLabel(data);
	}

	public static LNLabel createMessageLabel(Data<?> data) {
		return new LNLabel(data);
	}

	public static LNLabel createMenuLabel(Data<?> data, boolean bold) {
		LNLabel label = new LNLabel(data);
		label.setFont(label.getLNFont().deriveFont(bold, false));
		return label;
	}

	public static LNLabel createOuterHeadline(Data<?> data) {
		LNLabel label = new LNLabel(data);
		label.setFont(label.getFont().deriveFont(Font.BOLD, label.getFont().getSize2D() + 4));
		return label;
	}

	public static LNLabel createInnerHeadline(Data<?> data) {
		LNLabel label = new LNLabel(data);
		label.setFont(label.getFont().deriveFont(Font.BOLD, label.getFont().getSize2D() + 2));
		return label;
	}

	public void setData(Data<?> data) {
		this.data = data;
		shown = DisplayDataFormatContextManager.toDisplayString(data);
		setText(shown);
	}

	/** Shows the data again in the current formats, unless a plain text has replaced it since. */
	public void formatAgain() {
		if (data != null && shown != null && shown.equals(getText())) {
			setData(data);
		}
	}

	public Data<?> getData() {
		return data;
	}

	public void setText(Data<?> data) {
		setData(data);
	}

	public void setToolTipText(Data<?> text) {
		setToolTipText(text == null ? null : String.valueOf(text));
	}

	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public LNFont getLNFont() {
		return new LNFont(getFont());
	}
}
