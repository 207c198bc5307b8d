// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.dialogs;

public class LNPortExceptionDialogCreator  {

	public static int showDialog(ln.ui_x.frame.XFrame a, com.calnolio.lisa.ui.DefaultUIContext b, ln.base_data.Data c, ln.base_data.Data d, int e, boolean f, Object g, ln.base_data.i18n.UIText h) {
		return 0;
	}
}
