// Stand-in for the maker's library com.calnolio.lisa.widgets.filechooser: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.filechooser;

public class LNFileChooserCellEditor extends javax.swing.JPanel {

	public LNFileChooserCellEditor(Object a, String[] b, int c, ln.base_data.i18n.UIText d, com.calnolio.lisa.widgets.filechooser.FileSelectionMode e) {
	}
}
