// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.dialogs;

public class LNInputAreaDialogCreator  {

	public static String showDialog(com.calnolio.lisa.ui.UIContext a, ln.base_data.i18n.UIText b, ln.base_data.i18n.UIText c, String d) {
		return null;
	}
}
