// Stand-in for the maker's library com.calnolio.lisa.widgets: the editor of a table cell that holds a file, chosen in a file chooser; the tables of this stand-in do not use the cell editors of the cell formats, so it is never shown and keeps nothing.
package com.calnolio.lisa.widgets.filechooser;

public class LNFileChooserCellEditor extends javax.swing.JPanel {

	public LNFileChooserCellEditor(Object uiContext, String[] extensions, int dialogType, ln.base_data.i18n.UIText approveButtonText, com.calnolio.lisa.widgets.filechooser.FileSelectionMode selectionMode) {
	}
}
