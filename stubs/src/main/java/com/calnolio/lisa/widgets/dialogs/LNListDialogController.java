// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: a small non-modal dialog that lists entries shown by their text (Swing JList).
package com.calnolio.lisa.widgets.dialogs;

public class LNListDialogController  {

	private final javax.swing.DefaultListModel<Object> listModel = new javax.swing.DefaultListModel<>();
	private final Object owner;
	private final ln.base_data.i18n.UIText title;
	private javax.swing.JDialog dialog;

	public LNListDialogController(Object owner, ln.base_data.i18n.UIText title) {
		this.owner = owner;
		this.title = title;
	}

	public javax.swing.DefaultListModel<Object> getListModel() {
		return listModel;
	}

	/** Shows or hides a non-modal dialog listing the model's lines. */
	public void setVisible(boolean visible) {
		if (visible && dialog == null) {
			dialog = new javax.swing.JDialog(owner instanceof java.awt.Window ? (java.awt.Window) owner : null, String.valueOf(title));
			dialog.getContentPane().add(new javax.swing.JScrollPane(new javax.swing.JList<>(listModel)));
			dialog.setSize(400, 250);
			dialog.setLocationRelativeTo(owner instanceof java.awt.Component ? (java.awt.Component) owner : null);
		}
		if (dialog != null) {
			dialog.setVisible(visible);
		}
	}
}
