package com.calnolio.sarah.admin.database;

import com.calnolio.base.collection.list.IList;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.imdb.DatabaseType;
import ln.imdb.string.ValidString;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.ResultMap;

/**
 * The static factory method {@code DatabaseImportDialogCreator.showDialog()} shows an {@code XOKCancelDialog} that
 * asks the User for a database name, the database type and the backup files to import. The result map holds these
 * values and whether the dialog was canceled.
 * 
 */
final class DatabaseImportDialogCreator {

	/**
	 * Result map keys: SELECTED_FILES holds an IList of File, DATABASE_TYPE a DatabaseType, and
	 * MODEL_KEY the raw text of the name field as a String.
	 */
	public enum Key {
		SELECTED_FILES,
		DATABASE_TYPE,
		MODEL_KEY
	}

	private static final int MIN_WIDTH = 300;

	private final LNLabel databaseNameLabel = LNLabel.createCaption(UIText.DE("Datenbankname:"));
	private final LNLabel typeLabel = LNLabel.createCaption(UIText.DE("Typ:"));
	private final StringField nameField = new StringField();

	private final LNRadioButton writeAccessButton = new LNRadioButton(UIText.DE("Datenbank mit Schreibzugriff"));
	private final LNRadioButton readAccessButton = new LNRadioButton(UIText.DE("Datenbank mit Lesezugriff"));

	private final FormPanel formPanel = new FormPanel();

	private final UIContext context;
	
	/**
	 * Starts empty. Each browse replaces it, so only the last file selection is returned.
	 */
	private IList<File> selectedFiles = IList.of();

	static ResultMap<Key> showDialog(UIContext context) {

		final DatabaseImportDialogCreator creator = new DatabaseImportDialogCreator(context);

		// Display the dialog
		XOKCancelDialog dialog = ((OKCancelDialogBuilder) ((OKCancelDialogBuilder) ((OKCancelDialogBuilder) DialogBuilder.forOKCancel(context)
			.title(UIText.DE("Datenbank importieren")))
			.owner(context.getXWindow()))
			.content(creator.formPanel))
			.create();

		// The result is filled even when the dialog was canceled, so callers must check the
		// canceled flag before using the values.
		dialog.show();

		ResultMap<Key> result = new ResultMap<Key>(dialog.isCanceled());
		result.set(Key.SELECTED_FILES, creator.getSelectedFiles());
		result.set(Key.DATABASE_TYPE, creator.getDatabaseType());
		result.set(Key.MODEL_KEY, creator.getDatabaseName());
		return result;

	}

	private DatabaseImportDialogCreator(UIContext context) {
		this.context = context;
		layoutComponents();
	}

	/**
	 * Converts the given database file to an identifier by using the filename without extension.
	 * 
	 * @param file
	 *            A file describing a database.
	 * @return The file name without extension if we got an archive, or the foldername as String.
	 */
	static String stripExtension(File file) {
		String filename = file.getName();
		// For example, "backup.lnarc" becomes "backup", which is passed through
		// ValidString.makeValid. A name without a dot is returned as it is, without makeValid.
		int lastIndexOfDot = filename.lastIndexOf(".");

		// split the extension from archive name
		if (lastIndexOfDot >= 0) {
			filename = ValidString.makeValid(filename.substring(0, lastIndexOfDot));
		}
		return filename;
	}

	/** Layouts the {@link #formPanel}. */
	private void layoutComponents() {

		// Height 0 means only the width has a minimum, 300 pixels.
		nameField.setMinimumSize(new Dimension(MIN_WIDTH, 0));

		ButtonGroup group = new ButtonGroup();
		group.add(writeAccessButton);
		group.add(readAccessButton);

		// Write access is the default, so getDatabaseType returns WRITE unless the user picks read
		// access.
		writeAccessButton.setSelected(true);

		formPanel.add(0, 0, typeLabel);
		formPanel.add(1, 0, 2, 1, writeAccessButton);
		formPanel.add(1, 1, 2, 1, readAccessButton);
		formPanel.add(0, 2, databaseNameLabel);
		formPanel.add(1, 2, nameField, FormPanel.HORIZONTAL_FILL);
		formPanel.add(2, 2, new BrowseFilesAction(context).createToolbarButton(true));
		formPanel.addColToFillIfSpaceAvailable(1);

		formPanel.setVerticalGapBefore(readAccessButton, FormGap.MINOR_GAP);
	}

	/**
	 * Returns the database type. Read or write.
	 * 
	 * @return the database type
	 */
	private DatabaseType getDatabaseType() {

		return readAccessButton.isSelected() ? DatabaseType.READ : DatabaseType.WRITE;

	}

	/**
	 * Returns the name for the database.
	 * 
	 * @return the name for the database
	 */
	private String getDatabaseName() {
		return nameField.getText();
	}

	private IList<File> getSelectedFiles() {

		return selectedFiles;
	}

	/** Action to browse for databases */
	private class BrowseFilesAction extends ClientUserAction {

		BrowseFilesAction(UIContext context) {
			super(context, Text.NIL, Symbol.OPEN_16);
		}

		protected void doExecute(ActionEvent event) {
			nameField.grabFocus();

			// Only lnarc and jar files are offered.
			selectedFiles = LisaFileSupport.displayOpenMultiFileChooser(new String[] { "lnarc", "jar" }, 0,
				UIText.DE("Datensicherung(en) auswählen"), getUIContext().getUiContainer().getXWindow());

			// If nothing was chosen, the name field is left untouched. For one file the name is
			// prefilled from its file name, and the user can still edit it.
			if (selectedFiles.isPresent()) {
				if (selectedFiles.size() == 1) {
					nameField.setText(stripExtension(selectedFiles.get(0)));
					nameField.requestFocus();
				} else {

					// The user selected multiple files: the name field
					// is left as it is and the dialog is committed directly.
					LNSwingUtilities.getXDialogAncestor(formPanel).commit();
				}
			}
		}

	}

}
