// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.dialogs;

public class LNExceptionDialogCreator  {

	public LNExceptionDialogCreator(com.calnolio.lisa.ui.UIContext a, ln.base_data.Data b, ln.base_data.Data c, Throwable d) {
	}

	public static LNExceptionDialogCreator newDialog(Object a) {
		return null;
	}
}
