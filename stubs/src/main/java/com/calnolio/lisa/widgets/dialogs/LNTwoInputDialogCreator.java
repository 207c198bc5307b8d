// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.dialogs;

public class LNTwoInputDialogCreator  {

	public static String[] showDialog(ln.base_data.i18n.UIText a, ln.base_data.i18n.UIText b, String c, ln.base_data.i18n.UIText d, Object e, com.calnolio.lisa.ui.UIContext f) {
		return null;
	}
}
