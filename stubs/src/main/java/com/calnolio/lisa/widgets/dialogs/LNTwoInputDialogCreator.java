// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: asks for two texts in a modal Swing dialog (two labelled fields with their first values); null when cancelled.
package com.calnolio.lisa.widgets.dialogs;

public class LNTwoInputDialogCreator  {

	/** The two texts entered (an empty field gives null), or null when the dialog is cancelled. */
	public static String[] showDialog(ln.base_data.i18n.UIText title, ln.base_data.i18n.UIText firstLabel, String firstValue, ln.base_data.i18n.UIText secondLabel, Object secondValue, com.calnolio.lisa.ui.UIContext uiContext) {
		ln.ui_x.XWindow window = uiContext == null ? null : uiContext.getXWindow();
		java.awt.Component parent = window instanceof java.awt.Component ? (java.awt.Component) window : null;
		javax.swing.JTextField first = new javax.swing.JTextField(firstValue == null ? "" : firstValue, 30);
		javax.swing.JTextField second = new javax.swing.JTextField(secondValue == null ? "" : String.valueOf(secondValue), 30);
		Object[] content = { String.valueOf(firstLabel), first, String.valueOf(secondLabel), second };
		int answer = javax.swing.JOptionPane.showConfirmDialog(parent, content, String.valueOf(title), javax.swing.JOptionPane.OK_CANCEL_OPTION,
				javax.swing.JOptionPane.PLAIN_MESSAGE);
		if (answer != javax.swing.JOptionPane.OK_OPTION) {
			return null;
		}
		return new String[] { emptyToNull(first.getText()), emptyToNull(second.getText()) };
	}

	private static String emptyToNull(String text) {
		return text == null || text.trim().isEmpty() ? null : text.trim();
	}
}
