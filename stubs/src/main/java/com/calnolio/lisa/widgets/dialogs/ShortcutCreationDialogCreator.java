// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.dialogs;

public class ShortcutCreationDialogCreator  {

	public static boolean isAvailable() {
		return false;
	}

	public static void showDialog(com.calnolio.lisa.ui.UIContext a, boolean b) {
	}
}
