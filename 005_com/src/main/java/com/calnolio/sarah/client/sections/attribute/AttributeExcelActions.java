/*
 * Provides two user actions for attribute values in Excel workbooks. The import action asks for a
 * file and checks that it exists and is not a folder. It then reads every sheet into one map from
 * object id to attribute key/value pairs, sends that map and the file name to the attribute
 * servlet behind a please-wait dialog, and shows the returned document. Each non-empty sheet needs
 * a header row of "name", "oid" and "type", followed by attribute keys known to the client data
 * model. Format faults throw ExcelException, which doExecute shows in an error dialog, while the
 * export action only opens the export dialog.
 */
package com.calnolio.sarah.client.sections.attribute;

import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.MediaDocumentDialogCreator;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessCall;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.datamodel.AttributeDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.SarahAttributeModelServlet;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;

import calnolio.plaf.jre.service.excel.JREExcelUtil;
import calnolio.service.excel.ExcelCell;
import calnolio.service.excel.ExcelException;
import calnolio.service.excel.ExcelHandler;
import calnolio.service.excel.ExcelRow;
import calnolio.service.excel.ExcelSheet;
import calnolio.service.excel.ExcelUtil;
import calnolio.service.excel.ExcelWorkbook;

class AttributeExcelActions {

	static class ImportAttributesAction extends ClientUserAction {

		private final UIContext uiContext;

		ImportAttributesAction(UIContext uiContext) {
			super(uiContext, UIText.DE("Attributwerte importieren"));
			this.uiContext = uiContext;
		}

		@Override
		protected void doExecute(ActionEvent e) {
			// Only reading faults reach this catch, because importWorkbook handles server failures
			// itself and returns false.
			try {
				File file = LisaFileSupport.displayOpenFileChooser(
						LisaFileSupport.EXCEL_FILE_FILTER,
						UIText.DE("Attribute aus MS Excel importieren"),
						uiContext.getUiContainer().getXWindow());
				// A null result from the chooser ends the action without any message.
				if (file != null) {
					importWorkbook(file, uiContext);
				}
			} catch (ExcelException ee) {
				LNExceptionDialogCreator.newDialog(uiContext)
				.withTitle(UIText.DE("Fehler - Attribute aus MS Excel importieren"))
				.withMessage(LNException.getMessageDataFrom(ee))
				.withThrowable(ee)
				.show();
			}
		}

		/**
		 * Returns false after showing a message when a file check or the server call fails, and
		 * true once the response dialog has been shown; doExecute does not use the result.
		 */
		private static boolean importWorkbook(File file, UIContext uiContext) throws ExcelException {
			if (!file.exists()) {
				LNOptionPane.showErrorMessage(
						uiContext.getXWindow(),
						UIText.DE("Attribute aus MS Excel importieren"),
						UIText.textDE("Die angegebene Datei '%1' existiert nicht!")
						.param("%1", Text.valueOf(file.getName()))
						.build());
				return false;
			} else if (file.isDirectory()) {
				LNOptionPane.showErrorMessage(
						uiContext.getXWindow(),
						UIText.DE("Attribute aus MS Excel importieren"),
						UIText.textDE("Das Element '%1' ist ein Ordner. Bitte wählen Sie eine Datei aus!")
						.param("%1", Text.valueOf(file.getName()))
						.build());
				return false;
			}

			// open excel file
			ExcelWorkbook workbook = ExcelHandler.get().createWorkbook(JREExcelUtil.getFileURI(file));

			// read each sheet of the workbook
			Map<Long, Map<String, String>> valuesByObjectId = new HashMap<>();
			// All sheets fill the same map, so a later sheet's value for the same object id and
			// key replaces the earlier one.
			for (int i = 0; i < workbook.getSheetCount(); i++) {
				ExcelSheet sheet = workbook.getSheet(i);

				readSheet(sheet, valuesByObjectId);
			}

			// send the loaded values to the server
			try {
				// The lambda captures the finished map, which is not changed after this point.
				ServerAccessCall<MediaDocument> serverCall = () -> {
					return ServletAccess.get(SarahAttributeModelServlet.class).executeWritingImportAttributes(valuesByObjectId, file.getName());
				};
				MediaDocument responseDoc = ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(
						uiContext,
						UIText.DE("Attribute werden importiert..."),
						serverCall);
				MediaDocumentDialogCreator.showDialog(
						uiContext.getXWindow(),
						uiContext, UIText.DE("Attribute aus MS Excel importieren"),
						responseDoc, 550, 400, true);
			} catch (ServerAccessException se) {
				ServerAccessUIUtil.showErrorMessage(uiContext, se);
				return false;
			}

			return true;
		}

		/**
		 * Adds the data rows of one sheet to the shared map; column 1 holds the object id and the
		 * header map decides which other columns are stored.
		 */
		private static void readSheet(ExcelSheet sheet, Map<Long, Map<String, String>> valuesByObjectId) throws ExcelException {
			Map<Integer, String> columns = readHeaderColumns(sheet);
			if (columns == null) {
				return;
			}

			// Row 0 is the header read above, so data starts at row 1.
			for (int i = 1; i < sheet.getRowCount(); i++) {
				ExcelRow row = sheet.getOrCreateRow(i);
				// A row with a single cell that has text has no id column at all, so it is
				// rejected at column 1; single-cell rows with empty text and rows without cells
				// are skipped.
				if (row.getColumnCount() == 1 && !StringUtil.isEmpty(readCellText(row.getOrCreateCell(0)))) {
					throw ExcelUtil.buildException(
							ExcelUtil.getCellName(sheet.getName(), row.getRowIndex(), 1),
							UIText.DE("Es wurde keine ObjectID angegeben!"));
				} else if (row.getColumnCount() > 1) {
					// -1 marks a missing id; it is only an error once the row has a value to
					// store. For example, a row ("Foo", "", "", "x") with an attribute header in
					// column 3 throws at cell 1.
					long objectId = -1L;
					String objectIdStr = readCellText(row.getOrCreateCell(1));
					if (objectIdStr != null && objectIdStr.length() > 0) {
						try {
							objectId = Long.parseLong(objectIdStr);
						} catch (NumberFormatException e) {
							throw ExcelUtil.buildException(
									row.getOrCreateCell(1),
									UIText.textDE("Die Zeichenkette '%1' konnte nicht als Zahl interpretiert werden!")
									.param("%1", Text.safeValueOf(objectIdStr))
									.build());
						}
					}

					for (Map.Entry<Integer, String> columnEntry : columns.entrySet()) {
						// Cells beyond the row's column count count as empty. Column 0 is in the
						// map too, so the row's name text is stored under the key "name".
						String value = (row.getColumnCount() > columnEntry.getKey() ? readCellText(row.getOrCreateCell(columnEntry.getKey())) : null);
						if (StringUtil.isEmpty(value)) {
							continue;
						} else if (objectId == -1L) {
							throw ExcelUtil.buildException(
									row.getOrCreateCell(1),
									UIText.DE("Es wurde keine ObjectID angegeben!"));
						}

						// Rows that share an object id merge into one inner map, and the last
						// value read for a key wins.
						Map<String, String> valueMap = valuesByObjectId.computeIfAbsent(objectId, k -> new HashMap<>());
						valueMap.put(columnEntry.getValue(), value);
					}
				}
			}
		}

		/**
		 * Returns null for a sheet without rows so readSheet skips it; otherwise it returns column
		 * index to attribute key, plus 0 to "name".
		 */
		private static Map<Integer, String> readHeaderColumns(ExcelSheet sheet) throws ExcelException {
			if (sheet.getRowCount() > 0) {
				ExcelRow row = sheet.getOrCreateRow(0);
				// Three columns are the minimum because the first three cells must hold the fixed
				// keywords checked below.
				if (row.getColumnCount() < 3) {
					throw new ExcelException(
							UIText.textDE("Das Tabellenblatt '%1' entspricht nicht dem geforderten Format (zu wenig Spalten)!")
							.param("%1", Text.safeValueOf(sheet.getName())).build());
				}

				if (!readCellText(row.getOrCreateCell(0)).equals("name")) {
					throw ExcelUtil.buildException(
							row.getOrCreateCell(0),
							UIText.textDE("Die Zelle enthält nicht das Schlüsselwort '%1'")
							.param("%1", Text.valueOf("name")).build());
				} else if (!readCellText(row.getOrCreateCell(1)).equals("oid")) {
					throw ExcelUtil.buildException(
							row.getOrCreateCell(1),
							UIText.textDE("Die Zelle enthält nicht das Schlüsselwort '%1'")
							.param("%1", Text.valueOf("oid")).build());
				} else if (!readCellText(row.getOrCreateCell(2)).equals("type")) {
					throw ExcelUtil.buildException(
							row.getOrCreateCell(2),
							UIText.textDE("Die Zelle enthält nicht das Schlüsselwort '%1'")
							.param("%1", Text.valueOf("type")).build());
				}

				// Header titles are checked against the attribute keys in the client data model,
				// so an unknown key fails before any value is read.
				Iterator<?> itr = DataModelAccess.get(AttributeDataModelGenerator.class).getAllAttributes();
				Set<String> attributeKeys = new HashSet<>();
				while (itr.hasNext()) {
					attributeKeys.add(((AttributeNode) itr.next()).getKey());
				}

				Map<Integer, String> ret = new HashMap<>();

				// Attribute columns start at index 3; a blank header leaves its column out of the
				// map, so values under it are ignored.
				for (int i = 3; i < row.getColumnCount(); i++) {
					String title = readCellText(row.getOrCreateCell(i));
					if (title != null && title.length() > 0) {
						if (attributeKeys.contains(title)) {
							ret.put(i, title);
						} else {
							throw ExcelUtil.buildException(
									row.getOrCreateCell(i),
									UIText.textDE("Es existiert kein Attribut mit dem Schlüssel '%1'!")
									.param("%1", Text.safeValueOf(title))
									.build());
						}
					}
				}

				// Column 0 is added after the attribute columns, so the "oid" and "type" columns
				// are the only header columns never sent.
				ret.put(0, "name");
				return ret;
			} else {
				return null;
			}
		}

		/**
		 * The only place where cell text is read, so every check compares the same string value.
		 */
		private static String readCellText(ExcelCell cell) {
			return cell.getStringValue();
		}

	}


	static class ExportAttributesAction extends ClientUserAction {

		ExportAttributesAction(UIContext uiContext) {
			super(uiContext, UIText.DE("Attributwerte exportieren"));
		}

		@Override
		protected void doExecute(ActionEvent e) {
			// The dialog handles validation, the server call and the download itself.
			AttributeExportDialog.show2(getUIContext());
		}

	}
}
