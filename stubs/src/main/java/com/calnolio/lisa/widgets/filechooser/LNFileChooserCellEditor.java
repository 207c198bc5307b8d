// Stand-in for the maker's library com.calnolio.lisa.widgets: the editor of a table cell that holds a file: a text field with the file's path; a click on it opens a Swing file chooser (the given extensions, dialog type, button text and selection mode), and the chosen file's path ends the edit.
package com.calnolio.lisa.widgets.filechooser;

public class LNFileChooserCellEditor extends javax.swing.JTextField {

	private final Object uiContext;
	private final String[] extensions;
	private final int dialogType;
	private final ln.base_data.i18n.UIText approveButtonText;
	private final FileSelectionMode selectionMode;

	/** The dialog type is one of JFileChooser's (OPEN_DIALOG, SAVE_DIALOG). */
	public LNFileChooserCellEditor(Object uiContext, String[] extensions, int dialogType, ln.base_data.i18n.UIText approveButtonText, com.calnolio.lisa.widgets.filechooser.FileSelectionMode selectionMode) {
		this.uiContext = uiContext;
		this.extensions = extensions == null ? new String[0] : extensions.clone();
		this.dialogType = dialogType;
		this.approveButtonText = approveButtonText;
		this.selectionMode = selectionMode;
		addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				chooseFile();
			}
		});
	}

	/** Lets the user choose the file; a chosen one's path becomes the text and ends the edit. */
	private void chooseFile() {
		javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
		chooser.setDialogType(dialogType);
		chooser.setFileSelectionMode(selectionMode == FileSelectionMode.DIRECTORY ? javax.swing.JFileChooser.DIRECTORIES_ONLY
				: selectionMode == FileSelectionMode.FILE_OR_DIRECTORY ? javax.swing.JFileChooser.FILES_AND_DIRECTORIES : javax.swing.JFileChooser.FILES_ONLY);
		if (extensions.length > 0) {
			chooser.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter(String.join(", ", extensions), extensions));
		}
		if (!getText().trim().isEmpty()) {
			chooser.setSelectedFile(new java.io.File(getText().trim()));
		}
		ln.ui_x.XWindow window = uiContext instanceof com.calnolio.lisa.ui.UIContext ? ((com.calnolio.lisa.ui.UIContext) uiContext).getXWindow() : null;
		java.awt.Component parent = window instanceof java.awt.Component ? (java.awt.Component) window : this;
		if (chooser.showDialog(parent, approveButtonText == null ? null : String.valueOf(approveButtonText)) == javax.swing.JFileChooser.APPROVE_OPTION) {
			setText(chooser.getSelectedFile().getAbsolutePath());
			postActionEvent();
		}
	}
}
