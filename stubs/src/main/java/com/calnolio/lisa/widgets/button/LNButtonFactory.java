// Stand-in for the maker's library com.calnolio.lisa.widgets.button: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.button;

public class LNButtonFactory  {

	public static com.calnolio.lisa.widgets.LNButton createAddRowButton() {
		return null;
	}

	public static com.calnolio.lisa.widgets.LNButton createButtonSelection(ln.base_data.i18n.UIText a) {
		return null;
	}

	public static com.calnolio.lisa.widgets.LNButton createDeleteRowButton() {
		return null;
	}

	public static com.calnolio.lisa.widgets.LNButton createSortRowsButton() {
		return null;
	}
}
