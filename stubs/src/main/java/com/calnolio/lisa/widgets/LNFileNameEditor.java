// Stand-in for the maker's library com.calnolio.lisa.widgets: a file name field with a button that opens a file chooser (open, save or directory).
package com.calnolio.lisa.widgets;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import calnolio.service.excel.ExcelVersion;
import ln.base_data.Data;

public class LNFileNameEditor extends LNPanel implements Usable {

	private final JTextField field = new JTextField(30);
	private final JButton chooseButton = new JButton("...");
	private final Data<?> title;
	private final int mode;
	private final boolean save;
	private FileFilter filter;
	private ExcelVersion excelVersion = ExcelVersion.EXCEL_2007;

	protected LNFileNameEditor(Data<?> title, int mode, boolean save) {
		super(new BorderLayout(4, 0));
		this.title = title;
		this.mode = mode;
		this.save = save;
		add(field, BorderLayout.CENTER);
		add(chooseButton, BorderLayout.EAST);
		chooseButton.addActionListener(e -> choose());
	}

	/** Copies another editor's settings (for wrapping editors). */
	protected LNFileNameEditor(LNFileNameEditor other) {
		this(other.title, other.mode, other.save);
		this.filter = other.filter;
		setFileName(other.getFileName());
	}

	public static LNFileNameEditor createOpenFileNameEditorEmbedded(Data<?> title, Data<?> text) {
		return new LNFileNameEditor(title, JFileChooser.FILES_ONLY, false);
	}

	public static LNFileNameEditor createOpenFileNameEditorEmbedded(Data<?> title, Data<?> text, String[] extensions) {
		LNFileNameEditor editor = createOpenFileNameEditorEmbedded(title, text);
		if (extensions != null && extensions.length > 0) {
			editor.filter = new FileNameExtensionFilter(String.join(", ", extensions), extensions);
		}
		return editor;
	}

	public static LNFileNameEditor createOpenFileNameEditorEmbedded(Data<?> title, Data<?> text, FileFilter filter) {
		LNFileNameEditor editor = createOpenFileNameEditorEmbedded(title, text);
		editor.filter = filter;
		return editor;
	}

	public static LNFileNameEditor createDirectoryNameEditorEmbedded(Data<?> title, Data<?> text) {
		return new LNFileNameEditor(title, JFileChooser.DIRECTORIES_ONLY, false);
	}

	public static LNFileNameEditor createSaveFileNameEditorForExcelEmbedded(Data<?> title, Data<?> text) {
		LNFileNameEditor editor = new LNFileNameEditor(title, JFileChooser.FILES_ONLY, true);
		editor.filter = new FileNameExtensionFilter("Excel", "xls", "xlsx");
		return editor;
	}

	private void choose() {
		JFileChooser chooser = new JFileChooser(getFile());
		chooser.setDialogTitle(title == null ? null : String.valueOf(title));
		chooser.setFileSelectionMode(mode);
		if (filter != null) {
			chooser.setFileFilter(filter);
		}
		int answer = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
		if (answer == JFileChooser.APPROVE_OPTION) {
			setFileName(chooser.getSelectedFile().getAbsolutePath());
		}
	}

	/** The file named in the field; null if none. */
	public File getFile() {
		String name = field.getText().trim();
		return name.isEmpty() ? null : new File(name);
	}

	public String getFileName() {
		return field.getText().trim();
	}

	public void setFileName(String fileName) {
		field.setText(fileName == null ? "" : fileName);
	}

	public ExcelVersion getSelectedExcelVersion() {
		String name = getFileName().toLowerCase();
		return name.endsWith(".xls") ? ExcelVersion.EXCEL_2003 : excelVersion;
	}

	/** True if the file exists and the user does not want it overwritten. */
	public boolean isOverrideExistingFileRefused(File file) {
		return file != null && file.exists()
				&& javax.swing.JOptionPane.showConfirmDialog(this, file.getAbsolutePath(), "", javax.swing.JOptionPane.YES_NO_OPTION) != javax.swing.JOptionPane.YES_OPTION;
	}

	@Override
	public void setUsable(boolean usable) {
		field.setEnabled(usable);
		chooseButton.setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return field.isEnabled();
	}
}
