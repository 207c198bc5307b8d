// Stand-in for the maker's library com.calnolio.lisa.widgets: a toggle button; usable = enabled.
package com.calnolio.lisa.widgets;

import javax.swing.JToggleButton;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

public class LNToggleButton extends JToggleButton implements Usable {

	public LNToggleButton(Data<?> text) {
		super(text == null ? "" : String.valueOf(text));
	}

	public static LNToggleButton createToolbarToggleButton(Data<?> text, Symbol symbol, Data<?> tooltip) {
		LNToggleButton b = new LNToggleButton(text);
		b.setToolTipText(tooltip == null || tooltip.isNIL() ? null : String.valueOf(tooltip));
		return b;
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
