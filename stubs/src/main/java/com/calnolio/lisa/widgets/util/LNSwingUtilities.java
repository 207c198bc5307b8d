// Stand-in for the maker's library com.calnolio.lisa.widgets.util: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.util;

public class LNSwingUtilities  {

	public static void commitChanges(com.calnolio.common.dom.base.section.DOMExplorerDetailSection a) {
	}

	public static java.awt.Image createValidImage(java.io.File a) {
		return null;
	}

	public static void ensureCorrectAppFrameBounds(Object a, Object b) {
	}

	public static com.calnolio.lisa.applicationframe.UIContainer getUiContainerAncestor(Object a) {
		return null;
	}

	public static ln.ui_x.dialog.XDialog getXDialogAncestor(Object a) {
		return null;
	}

	public static Object getXDialogAncestorOrNull(com.calnolio.lisa.widgets.FormPanel a) {
		return null;
	}

	public static void groupRadioButtons(com.calnolio.lisa.widgets.button.LNRadioButton[] a) {
	}

	public static void groupRadioButtons(com.calnolio.lisa.widgets.button.LNRadioButton a, com.calnolio.lisa.widgets.button.LNRadioButton b) {
	}

	public static void invokeAndWait(Object a) {
	}

	public static void invokeLater(Object a) {
	}

	public static boolean isEventDispatchThread() {
		return false;
	}

	public static boolean isModifierDown(java.awt.event.MouseEvent a) {
		return false;
	}

	public static String queryNewName(com.calnolio.lisa.ui.UIContext a, String b, ln.base_data.Data<?> c) {
		return null;
	}

	public static void updateUsability(Object a, Object b, boolean c) {
	}

	public static void validateAndRepaint(Object a) {
	}
}
