// Stand-in for the maker's library com.calnolio.lisa.widgets.button: makes the standard buttons of the UI (add, delete, sort rows; choose).
package com.calnolio.lisa.widgets.button;

import com.calnolio.lisa.widgets.LNButton;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public final class LNButtonFactory {

	private LNButtonFactory() {
	}

	public static LNButton createAddRowButton() {
		return new LNButton(UIText.DE("Hinzufügen"));
	}

	public static LNButton createDeleteRowButton() {
		return new LNButton(UIText.DE("Löschen"));
	}

	public static LNButton createSortRowsButton() {
		return new LNButton(UIText.DE("Sortieren"));
	}

	public static LNButton createButtonSelection(Data<?> text) {
		return new LNButton(text);
	}
}
