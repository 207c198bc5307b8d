// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.dialogs;

public class LNTwoNumbersInputDialogCreator  {

	public static class Result {
	}

	public Object showDialog(com.calnolio.lisa.ui.UIContext a, ln.base_data.i18n.UIText b, ln.base_data.i18n.UIText c, int d, ln.base_data.i18n.UIText e, int f, ln.ui_data.geom.Bounds g) {
		return null;
	}
}
