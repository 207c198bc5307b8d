// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.dialogs;

public abstract class AbstractPasswordDialogCreator  {

	public AbstractPasswordDialogCreator(com.calnolio.lisa.ui.UIContext a, ln.base_data.Data b, boolean c) {
	}

	public AbstractPasswordDialogCreator(com.calnolio.lisa.ui.UIContext a, ln.base_data.i18n.UIText b, boolean c) {
	}

	public static Object showDialog(com.calnolio.lisa.ui.UIContext a, Object b) {
		return null;
	}

	public static boolean checkNewPassword(char[] a, char[] b, Object c) {
		return false;
	}

	public static boolean checkReentryDefaultMessage(char[] a, char[] b, Object c) {
		return false;
	}
}
