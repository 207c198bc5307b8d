// Stand-in for the maker's library com.calnolio.common: a tab of the detail panel of a DOM element (a form panel with a name, symbol and tooltip).
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.lisa.widgets.FormPanel;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

public abstract class DOMDPSectionTab extends FormPanel {

	private static final long serialVersionUID = 1L;

	public abstract Data getTabName();

	/** The symbol of the tab; none by default. */
	public Symbol getSymbol() {
		return null;
	}

	protected Data getTooltip() {
		return null;
	}

	/** Releases what the tab holds when the section closes. */
	protected void kill() {
	}
}
