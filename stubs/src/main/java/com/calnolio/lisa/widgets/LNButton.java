// Stand-in for the maker's library com.calnolio.lisa.widgets: a push button with a data text and a symbol; usable = enabled.
package com.calnolio.lisa.widgets;

import java.awt.event.ActionListener;

import javax.swing.JButton;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.ui_x.XComponent;

public class LNButton extends JButton implements Usable, XComponent {

	private Symbol symbol;

	public LNButton() {
	}

	public LNButton(Data<?> text) {
		this(text, null);
	}

	public LNButton(Data<?> text, Symbol symbol) {
		super(text == null ? "" : String.valueOf(text));
		this.symbol = symbol;
	}

	public static LNButton createButton(Data<?> text, Symbol symbol, boolean showText) {
		return new LNButton(showText ? text : null, symbol);
	}

	/** A toolbar button that runs the action and shows its name. */
	public static LNButton createToolbarButton(javax.swing.Action action) {
		LNButton button = new LNButton();
		button.setAction(action);
		return button;
	}

	public void setText(Data<?> text) {
		setText(text == null || text.isNIL() ? "" : String.valueOf(text));
	}

	/** A toolbar button for the action with the given fixed size. */
	public static LNButton createToolbarButton(javax.swing.Action action, java.awt.Dimension size) {
		LNButton button = createToolbarButton(action);
		button.setPreferredSize(size);
		button.setMinimumSize(size);
		button.setMaximumSize(size);
		return button;
	}

	public static LNButton createToolbarButton(Symbol symbol, ActionListener listener) {
		LNButton button = new LNButton(null, symbol);
		button.addActionListener(listener);
		return button;
	}

	/** Symbols are not drawn here: a button without text shows its tooltip as its text. */
	public static LNButton createToolbarButton(Data<?> text, Symbol symbol, Data<?> tooltip) {
		LNButton button = new LNButton(text == null || text.isNIL() ? tooltip : text, symbol);
		button.setToolTipText(tooltip == null ? null : String.valueOf(tooltip));
		return button;
	}

	public void setToolTipText(Data<?> text) {
		setToolTipText(text == null || text.isNIL() ? null : String.valueOf(text));
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}

	public void setIcon(Symbol symbol) {
		this.symbol = symbol;
		setIcon(ln.base_data.IconService.get().createIcon(symbol));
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
