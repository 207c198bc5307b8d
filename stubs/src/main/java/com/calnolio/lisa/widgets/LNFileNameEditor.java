// Stand-in for the maker's library com.calnolio.lisa.widgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets;

public class LNFileNameEditor extends javax.swing.JPanel {

	private Object fileName;

	public static Object createDirectoryNameEditorEmbedded(ln.base_data.i18n.UIText a, ln.base_data.i18n.UIText b) {
		return null;
	}

	public static LNFileNameEditor createOpenFileNameEditorEmbedded(ln.base_data.i18n.UIText a, ln.base_data.i18n.UIText b) {
		return null;
	}

	public static LNFileNameEditor createOpenFileNameEditorEmbedded(ln.base_data.i18n.UIText a, ln.base_data.Data<?> b, Object c) {
		return null;
	}

	public static LNFileNameEditor createSaveFileNameEditorForExcelEmbedded(ln.base_data.i18n.UIText a, ln.base_data.i18n.UIText b) {
		return null;
	}

	public boolean getFile() {
		return false;
	}

	public Object getFileName() {
		return null;
	}

	public calnolio.service.excel.ExcelVersion getSelectedExcelVersion() {
		return null;
	}

	public boolean isOverrideExistingFileRefused(java.io.File a) {
		return false;
	}

	public void setFileName(java.awt.Component a) {
		this.fileName = a;
	}

	public void setFileName(String a) {
		this.fileName = a;
	}
}
