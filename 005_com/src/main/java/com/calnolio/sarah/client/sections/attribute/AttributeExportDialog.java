/*
 * Shows a modal OK/Cancel dialog that exports attribute values to Excel. The user picks dimension
 * types in a list editor and chooses a target file and Excel version. On OK, runIfValid calls
 * validateAndExport, which checks the input and adds the version's extension when it is missing.
 * It then asks the servlet to build the workbook behind a please-wait dialog, downloads it from
 * the returned server URI into the local file, and opens the file on a pool thread. The commit
 * action runs only when validateAndExport returns true, so any failure leaves the dialog open for
 * correction.
 */
package com.calnolio.sarah.client.sections.attribute;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpIDHolder;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.combobox.SimpleTreeSelectionField;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimpleListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessCall;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.SarahAttributeModelServlet;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;

import ln.base_concurrency.ThreadPool;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_io_old.util.FileExecutionException;
import ln.base_util.exception.NotSupportedException;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import calnolio.service.excel.ExcelVersion;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AttributeExportDialog implements HelpIDHolder {

	private static final UIText TITLE = UIText.DE("Attribute nach MS Excel exportieren");

	private static final int FILE_FIELD_WIDTH = 350;

	/**
	 * Smallest height the dimension row may shrink to, used by setRowToCrunchIfNecessary in
	 * layoutForm.
	 */
	private static final int ROW_CRUNCH_LIMIT = 50;

	private final LNFileNameEditor fileNameEditor;

	/**
	 * Backing list of the list editor model; rows without a chosen dimension can be null here,
	 * which is why noDimensionSelected and getSelectedDimensionTypes skip nulls.
	 */
	private final List<AttributableDimensionType> selectedDimensions;
	private final List<AttributableDimensionType> visibleDimensionTypes;
	private final ListEditor dimensionEditor;

	private final UIContext uiContext;
	private final FormPanel formPanel = new FormPanel();


	/**
	 * The builder passes the commit action into runIfValid, which runs it only after a fully
	 * successful export.
	 */
	static void show2(@NotNull UIContext uiContext) {
		AttributeExportDialog dialog = new AttributeExportDialog(uiContext);
		XOKCancelDialog d = OKCancelDialogBuilder.forOKCancel(uiContext)
				.owner(uiContext)
				.content(dialog.formPanel)
				.title(TITLE)
				.onCommit(dialog::runIfValid)
				.create();
		// Repacks the dialog whenever the list editor reports a change, so added rows stay
		// visible.
		dialog.dimensionEditor.addListViewModelEditorListener(d::pack);
		d.show();
	}

	private AttributeExportDialog(@NotNull UIContext uiContext) {
		super();
		this.uiContext = uiContext;

		// This editor also holds the Excel version choice that validateAndExport reads.
		fileNameEditor = LNFileNameEditor.createSaveFileNameEditorForExcelEmbedded(UIText.DE("Ziel"), UIText.DE("Datei wählen"));

		selectedDimensions = new ArrayList<>();
		visibleDimensionTypes = AttributableDimensionType.getVisvibleAttributableDimensionTypes();
		dimensionEditor = new ListEditor();
		initDimensionEditor();

		layoutForm();
	}

	@Override
	@Nullable
	public HelpID getHelpID() {
		return HelpID.create("AttributeExportDialog");
	}

	/**
	 * Every row of the list is edited with a DimensionSelectionField offering only the visible
	 * dimension types.
	 */
	private void initDimensionEditor() {
		DimensionSelectionField comboBox = new DimensionSelectionField();
		comboBox.initSelectionField(visibleDimensionTypes);
		LNCellFormat ffCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		ffCellFormat.setCellEditor(comboBox);
		SimpleListEditorModel editorModel =
				new SimpleListEditorModel(selectedDimensions,
						UIText.DE("Dimension"),
						ffCellFormat,
						new LNTableCellType(
								"attributeName"));
		dimensionEditor.setModel(editorModel);
	}

	private FormPanel getFormPanel() {
		return formPanel;
	}

	private UIContext getUIContext() {
		return uiContext;
	}

	/**
	 * Column 0 holds captions, column 1 the editors and column 2 the help button beside the list.
	 * Row 0 takes spare height and may shrink down to ROW_CRUNCH_LIMIT.
	 */
	private void layoutForm() {
		fileNameEditor.setPreferredSize(new Dimension(FILE_FIELD_WIDTH, fileNameEditor.getPreferredSize().height));

		getFormPanel().add(0, 0, LNLabel.createCaption(UIText.DE("Dimension:")), FormLayout.NORTH);
		getFormPanel().add(1, 0, dimensionEditor, FormLayout.BOTH_FILL);
		HelpManager.addNewElementHelpButton(this, uiContext, getFormPanel().getFormLayout(), getFormPanel(), 2, 0);

		getFormPanel().add(0, 1, LNLabel.createCaption(UIText.DE("Dateiname:")), FormLayout.LABEL_WEST);
		getFormPanel().add(1, 1, fileNameEditor, FormLayout.HORIZONTAL_FILL);

		getFormPanel().addRowToFillIfSpaceAvailable(0);
		getFormPanel().setColToCrunchIfNecessary(1, 100);
		getFormPanel().setRowToCrunchIfNecessary(0, ROW_CRUNCH_LIMIT);
	}

	/**
	 * Returning without running the action keeps the dialog open after an error message.
	 */
	private void runIfValid(Runnable action) {
		if(!validateAndExport()) {
			return;
		}
		action.run();
	}

    /**
     * Checks run in order: a dimension, a file, not a folder, the extension and overwrite
     * confirmation. Only then come the server call, the download and opening the file. Each
     * failure shows a message and returns false.
     */
    private boolean validateAndExport() {
		File file = fileNameEditor.getFile();
		ExcelVersion excelVersion = fileNameEditor.getSelectedExcelVersion();
		if (noDimensionSelected()) {
			LNOptionPane.showErrorMessage(
					LNSwingUtilities.getXDialogAncestor(formPanel), TITLE,
					UIText.DE("Bitte wählen Sie eine Dimension aus!"));
			return false;
		}
		if (file == null) {
			LNOptionPane.showErrorMessage(
					LNSwingUtilities.getXDialogAncestor(formPanel), TITLE,
					UIText.DE("Bitte wählen Sie eine Zieldatei aus!"));
			return false;
		} else if (file.isDirectory()) {
			LNOptionPane.showErrorMessage(
					LNSwingUtilities.getXDialogAncestor(formPanel), TITLE,
					UIText.textDE("Das Element '%1' ist ein Ordner. Bitte wählen Sie eine Datei aus!").
							param("%1", Text.valueOf(file.getName())).build());
			return false;
		}
        // Example: "data" with EXCEL_2007 becomes "data.xlsx", and the overwrite question is asked
        // for that new name, not the typed one.
        if (excelVersion == ExcelVersion.EXCEL_2003 && !file.getName().endsWith(".xls")) {
            File xlsFile = new File(file.getAbsolutePath() + ".xls");
            if (fileNameEditor.isOverrideExistingFileRefused(xlsFile)) {
                return false;
            }
            file = xlsFile;
        } else if (excelVersion == ExcelVersion.EXCEL_2007 && !file.getName().endsWith(".xlsx")) {
            File xlsxFile = new File(file.getAbsolutePath() + ".xlsx");
            if (fileNameEditor.isOverrideExistingFileRefused(xlsxFile)) {
                return false;
            }
            file = xlsxFile;
        } else if (fileNameEditor.isOverrideExistingFileRefused(file)) {
            return false;
        }
		try {
			final File excelFile = file;
			// The server builds the workbook from the non-null dimensions and the version selected
			// at call time, and returns a URI for the download.
			ServerAccessCall<String> serverCall = () ->
					ServletAccess.get(SarahAttributeModelServlet.class).executeReadingExportAttributes(
							getSelectedDimensionTypes(),
							fileNameEditor.getSelectedExcelVersion());
			String serverURI = ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(
					getUIContext(),
					UIText.textDE("Die Datei '%1' wird erzeugt...").param("%1", Text.safeValueOf(file.getName())).build(),
					serverCall);
			// Downloads before opening, so openExportedFile always sees the complete file.
			getAccessBridge().getFileDownloadService().downloadFromServerSynchronously(getUIContext(), serverURI, excelFile, false);
			openExportedFile(excelFile, fileNameEditor.getSelectedExcelVersion());
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(getUIContext(), e);
			return false;
		} catch (IOException e) {
			LNExceptionDialogCreator.newDialog(getUIContext())
					.withTitle(UIText.DE("Attribute exportieren"))
					.withMessage(LNException.getMessageDataFrom(e))
					.withThrowable(e)
					.show();
			return false;
		}
		return true;
	}

	private List<AttributableDimensionType> getSelectedDimensionTypes() {
		List<AttributableDimensionType> ret = new ArrayList<>();
		for (AttributableDimensionType c : selectedDimensions) {
			if(c != null) {
				ret.add(c);
			}
		}
		return ret;
	}

	private boolean noDimensionSelected() {
		for (AttributableDimensionType c : selectedDimensions) {
			if(c != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs on the thread pool so the dialog does not wait for the shell. It opens the file only
	 * when its lower-cased path ends with the version's extension, and each failure is shown in
	 * its own dialog.
	 */
	private void openExportedFile(File file, ExcelVersion version) {
		Runnable r = () -> {
			try {
				if(file.getAbsolutePath().toLowerCase().endsWith(version.getFileExtension())) {
					PlatformUtil.getInstance().execViaShell(file);
				}
			} catch (NotSupportedException e) {
				LNExceptionDialogCreator.newDialog(getUIContext())
						.withTitle(Text.NIL)
						.withMessage(UIText.textDE("Die Arbeitsmappe '%1' wurde erfolgreich erstellt, beim Öffnen der Mappe ist jedoch folgender Fehler aufgetreten:")
								.param("%1", Text.safeValueOf(file.getName())).build())
						.withThrowable(e)
						.show();
			} catch (FileExecutionException e) {
				LNExceptionDialogCreator.newDialog(getUIContext())
						.withTitle(Text.NIL)
						.withMessage(LNException.getMessageDataFrom(e))
						.withThrowable(e)
						.show();
			}
		};
		ThreadPool.getInstance().schedule(r);
	}

	/**
	 * The singleton bridge is fetched inside a privileged block.
	 */
	private static SarahAccessBridge getAccessBridge() {
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}


	/**
	 * Tree-based selection field with a hidden root; its popup size is kept in the user view
	 * configuration under a fixed key.
	 */
	private static class DimensionSelectionField extends SimpleTreeSelectionField {

		/**
		 * One static root node is shared by every instance of this field.
		 */
		private static final TreeDataNode ROOT_NODE = new TreeDataNode(Name.valueOf("invisible_root"),
				null);

		DimensionSelectionField() {
			super(null, ROOT_NODE, false);
			setPopupSizeController(new UserViewConfigSelectionFieldPopupSizeController(
					"selectionFieldPopupSizeAttributeExportSection",
					uiScaleContext));
		}

	}

}
