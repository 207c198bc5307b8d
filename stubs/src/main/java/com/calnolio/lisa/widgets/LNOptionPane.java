// Stand-in for the maker's library com.calnolio.lisa.widgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets;

public class LNOptionPane  {

	public static void showErrorMessage(Object a, ln.base_data.text.TextBlock b) {
	}

	public static void showErrorMessage(Object a, ln.base_data.Data<?> b, ln.base_data.Data<?> c) {
	}

	public static void showErrorMessage(Object a, ln.base_data.Data<?> b, Object c) {
	}

	public static Object showErrorMessage(Object a, String b, ln.base_data.Data<?> c) {
		return null;
	}

	public static void showInformationMessage(Object a, ln.base_data.Data<?> b, ln.base_data.Data<?> c) {
	}

	public static Object showInformationMessage(com.calnolio.lisa.applicationframe.UIContainer a, ln.base_data.Data b, ln.base_data.i18n.UIText c) {
		return null;
	}

	public static Object showInformationMessage(Object a, String b, ln.base_data.i18n.UIText c) {
		return null;
	}

	public static Object showWarningMessage(Object a, ln.base_data.i18n.UIText b, ln.base_data.Data c) {
		return null;
	}

	public static ln.ui_x.optionpane.Answer showYesNoCancelDialog(Object a, ln.base_data.i18n.UIName b, ln.base_data.i18n.UIText c) {
		return null;
	}

	public static boolean showYesNoDialog(Object a, ln.base_data.Data<?> b, ln.base_data.Data<?> c) {
		return false;
	}

	public static boolean showYesNoDialog(com.calnolio.lisa.applicationframe.UIContainer a, ln.base_data.i18n.UIText b, ln.base_data.Data c) {
		return false;
	}
}
