// Stand-in for the maker's library com.calnolio.lisa.widgets: the creation of desktop shortcuts by the installation's launcher (a plain stand-in of the host): no launcher is installed, so it is not available and its dialog is never shown.
package com.calnolio.lisa.widgets.dialogs;

public class ShortcutCreationDialogCreator  {

	public static boolean isAvailable() {
		return false;
	}

	public static void showDialog(com.calnolio.lisa.ui.UIContext uiContext, boolean forDesktop) {
	}
}
