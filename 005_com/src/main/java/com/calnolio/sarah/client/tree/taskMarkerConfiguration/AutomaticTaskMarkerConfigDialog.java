/*
 * Lets the user edit a list of automatic task markers in a four-column sheet, with each row backed
 * by one entry of the containers list. That list is the only model state: refreshSheet rebuilds
 * every sheet row from it, and rowFormula reads and writes cells by row index straight into it. A
 * null entry stands for a placeholder row whose marker type has not been chosen yet. showDialog
 * builds the controller and shows an OK/Cancel dialog. Once show returns, it packs the cancel flag
 * and the non-null entries into a TaskMarkerDialogResult.
 */
package com.calnolio.sarah.client.tree.taskMarkerConfiguration;

import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;
import com.calnolio.lisa.time.recurring.RecurringDay;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNButtonFactory;
import com.calnolio.lisa.widgets.combobox.AdditionalSelectionHandler;
import com.calnolio.lisa.widgets.combobox.LNComboBox;
import com.calnolio.lisa.widgets.dialogs.SortingMultipleColumnSheetDialogCreator;
import com.calnolio.lisa.widgets.field.RecurringDayField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.service.xwindowservice.swing.DialogIdUIInitialization;
import com.calnolio.lisa.widgets.sheet.Cell;
import com.calnolio.lisa.widgets.sheet.CellFormula;
import com.calnolio.lisa.widgets.sheet.Column;
import com.calnolio.lisa.widgets.sheet.ColumnLabels;
import com.calnolio.lisa.widgets.sheet.Row;
import com.calnolio.lisa.widgets.sheet.Sheet;
import com.calnolio.lisa.widgets.sheet.SheetTable;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.lisa.widgets.table.LNTableSelectionEvent;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.AbstractTaskMarkerContainer;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.FixHolidayTaskMarkerContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_util.Util;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.DialogResult;

import org.jetbrains.annotations.NotNull;

/**
 * Dialog for the automatic task marker configuration. This dialog shows a list of existing automatic task markers and
 * allows editing them as well as adding new ones (with a select box). Changes made to the markers by this dialog will
 * not be stored until the user confirms the operation by pressing "OK" in this dialog.
 */
final class AutomaticTaskMarkerConfigDialog {

	/**
	 * Column indices into the sheet. The sheet is sized COLUMN_DESCRIPTION + 1, so
	 * COLUMN_DESCRIPTION must stay the highest index.
	 */
	private static final int COLUMN_TYPE = 0;
	private static final int COLUMN_DATE = 1;
	private static final int COLUMN_BACKGROUND = 2;
	private static final int COLUMN_DESCRIPTION = 3;

	/**
	 * Cell types set on the type column in configureSheet and on the background and description
	 * cells in refreshSheet.
	 */
	private static final LNTableCellType typeCellType = new LNTableCellType("markerType");
	private static final LNTableCellType backgroundCellType = new LNTableCellType("markerBackground");
	private static final LNTableCellType descriptionCellType = new LNTableCellType("markerDescription");

	/**
	 * Entries appear in sheet row order, so index i is row i. Null entries are placeholder rows
	 * created by the add button or by clearing a type cell.
	 */
	private final List<AbstractTaskMarkerContainer> containers = new ArrayList<>();
	private final FormPanel formPanel = new FormPanel(true);
	/**
	 * Starts with no rows; refreshSheet adds one row per entry.
	 */
	private final Sheet sheet = new Sheet(0, COLUMN_DESCRIPTION + 1);
	private final SheetTable sheetTable = new SheetTable(sheet);
	private final TaskMarkerTypeTreeSelectionField typeSelectionField = new TaskMarkerTypeTreeSelectionField();
	private final RecurringDayField recurringDayField = new RecurringDayField();
	private final LNComboBox backgroundComboBox = new TaskMarkerBackgroundComboBox();
	private final StringField descriptionField = new StringField();
	private final LNButton addRowButton = LNButtonFactory.createAddRowButton();
	private final LNButton deleteRowButton = LNButtonFactory.createDeleteRowButton();
	private final LNButton sortRowsButton = LNButtonFactory.createSortRowsButton();
	private final UIContext uiContext;
	/**
	 * Every row gets this formula, so all cell reads and edits go through the containers list by
	 * row index.
	 */
	private final CellFormula rowFormula = new CellFormula() {

		@Override
		public Object getValue(final Cell cell) {
			// When the list is empty or holds only placeholders, only the top-left cell shows the
			// hint text and every other cell is blank.
			if (CollectionUtil.hasOnlyNullValues(containers) || containers.isEmpty()) {
				if (cell.getRowIndex() == 0 && cell.getColumnIndex() == COLUMN_TYPE) {
					return UIText.DE("Keine Markierung gewählt.");
				}

				return null;
			}

			final AbstractTaskMarkerContainer container;

			// Rows past the end of the list and placeholder rows show blank cells. For example,
			// the single row refreshSheet adds for an empty list falls past the end.
			if ((containers.size() - 1 < cell.getRowIndex()) || (containers.get(cell.getRowIndex()) == null)) {
				return null;
			}
			else {
				container = containers.get(cell.getRowIndex());
			}

			switch (cell.getColumnIndex()) {
			case COLUMN_TYPE:
				return container;
			case COLUMN_DATE:
				// Only fixed-holiday markers have a date, so the date cell is blank for every
				// other marker type.
				if (container instanceof FixHolidayTaskMarkerContainer) {
					return ((FixHolidayTaskMarkerContainer) container).getRecurringDay();
				}
				else {
					return null;
				}
			case COLUMN_BACKGROUND:
				return container.getBackgroundType();
			case COLUMN_DESCRIPTION:
				return container.getDescription();
			default:
				// Cannot occur while the sheet has exactly four columns.
				throw new IllegalArgumentException("unknown columnIndex: " + cell.getColumnIndex());
			}
		}

		@Override
		public boolean setValue(final Cell cell, Object newValue) {
			if (newValue instanceof AbstractTaskMarkerContainer) {
				// Stores the createCopy result rather than the object the editor delivered, so
				// later edits to the row go to the stored object.
				newValue = ((AbstractTaskMarkerContainer) newValue).createCopy();
			}

			if (newValue instanceof AbstractTaskMarkerContainer) {
				// A container value written into a placeholder row or a row past the end fills
				// that row, whatever the column. For example, with [A, null], setting row 1
				// results in set(1, copy), and with [A], setting row 1 appends.
				if (containers.size() - 1 < cell.getRowIndex() || containers.get(cell.getRowIndex()) == null) {
					// new automatic task marker added
					if (containers.size() - 1 < cell.getRowIndex()) {
						containers.add((AbstractTaskMarkerContainer) newValue);
					}
					else {
						if (containers.get(cell.getRowIndex()) == null) {
							containers.set(cell.getRowIndex(), (AbstractTaskMarkerContainer) newValue);
						}
					}
					refreshSheet();
					return true;
				}
			}

			// A non-container value aimed past the end of the list has nothing to update.
			if (containers.size() - 1 < cell.getRowIndex()) {
				return false;
			}

			boolean sheetRefreshRequired = false;
			// This entry can still be null when a non-container value is written into a
			// placeholder row.
			AbstractTaskMarkerContainer container = containers.get(cell.getRowIndex());

			switch (cell.getColumnIndex()) {
			case COLUMN_TYPE:
				if (newValue instanceof AbstractTaskMarkerContainer) {
					AbstractTaskMarkerContainer newTaskMarkerContainer = (AbstractTaskMarkerContainer) newValue;

					// If the type changed, the new container takes over the old one's data through
					// updateBy and is put back at the same index. Remove-then-insert keeps the row
					// position.
					boolean markerTypeChanged = !newTaskMarkerContainer.typeEquals(container);

					if (markerTypeChanged) {
						newTaskMarkerContainer.updateBy(container);
						containers.remove(container);
						containers.add(cell.getRowIndex(), newTaskMarkerContainer);
						sheetRefreshRequired = true;
					}
				}
				else {
					// Any non-container value in the type column turns the row into a placeholder.
					// A refresh is needed only if the row held a marker before.
					containers.set(cell.getRowIndex(), null);
					sheetRefreshRequired = container != null;
				}
				break;

			case COLUMN_DATE:
				// Date edits apply only to fixed-holiday rows with a RecurringDay value; anything
				// else is ignored and returns false.
				if (container instanceof FixHolidayTaskMarkerContainer && newValue instanceof RecurringDay) {
					final FixHolidayTaskMarkerContainer dateContainer = ((FixHolidayTaskMarkerContainer) container);

					if (!Util.equals(dateContainer.getRecurringDay(), newValue)) {
						dateContainer.setRecurringDay((RecurringDay) newValue);
						sheetRefreshRequired = true;
					}
				}
				break;

			case COLUMN_BACKGROUND:
				if (container != null) {
					boolean backgroundTypeChanged = false;

					// A cleared background is stored as byte 0.
					if (newValue == null) {
						newValue = (byte) 0;
					}

					if ((newValue instanceof Byte)) {
						// The value is always written, but a refresh happens only when the byte
						// actually differs.
						backgroundTypeChanged = container.getBackgroundType() != ((Byte) newValue).byteValue();
						container.setBackgroundType((byte) (Byte) newValue);
					}

					sheetRefreshRequired = backgroundTypeChanged;
				}
				break;

			case COLUMN_DESCRIPTION:
				if (container != null) {
					// The comparison runs before the setter so that an unchanged description
					// causes no rebuild.
					sheetRefreshRequired = !Util.equals(container.getDescription(), newValue);
					container.setDescription(String.valueOf(newValue));
				}
				break;
			}

			// The rebuild also reassigns per-cell editors, which depend on the container's type.
			if (sheetRefreshRequired) {
				refreshSheet();
			}
			return sheetRefreshRequired;
		}
	};

	/**
	 * When the type field reports extra selected types, copies of them are inserted directly below
	 * the row holding the primary selection. For example, with the primary at index 2 and two
	 * extras, the extras land at 3 and 4. If the primary is not found, the index becomes -1 + 1 =
	 * 0 and they are inserted at the top.
	 */
	private AdditionalSelectionHandler additionalSelectionHandler = new AdditionalSelectionHandler() {
		@Override
		public void handleAdditionalSelection(final Object selectedObject, final Collection additionalSelection) {
			int selectedIndex = indexOfContainer(selectedObject);

			selectedIndex += 1;

			int index = 0;

			for (Object currObj : additionalSelection) {
				containers.add(selectedIndex + index, ((AbstractTaskMarkerContainer) currObj).createCopy());
				index += 1;
			}

			refreshSheet();
		}

		// Looks for an equal entry first and falls back to the first entry of the same type.
		// Returns -1 if neither is found.
		private int indexOfContainer(final Object taskMarkerContainer) {
			final int firstIndexOfInstance = containers.indexOf(taskMarkerContainer);
			if (firstIndexOfInstance != -1) {
				return firstIndexOfInstance;
			}

			for (int index = 0; index < containers.size(); index += 1) {
				if (containers.get(index).typeEquals((AbstractTaskMarkerContainer) taskMarkerContainer)) {
					return index;
				}
			}

			return -1;
		}
	};

	/**
	 * Keeps the delete and sort buttons in step with the selection.
	 */
	private LNTableSelectionListener selectionListener = new LNTableSelectionListener() {

		@Override
		public void selectionWillChange(final LNTableSelectionEvent evt) {
			// nothing to do
		}

		@Override
		public void selectionChanged(final LNTableSelectionEvent evt) {
			updateButtonStates();
		}
	};

	/**
	 * Shows a marker by its type name in the type column.
	 */
	private LNCellContentFormatter markerTypeFormatter = new DefaultLNCellContentFormatter() {
		@Override
		public String toString(final Object value) {
			if (value instanceof AbstractTaskMarkerContainer) {
				return DisplayDataFormatContextManager.toDisplayString(((AbstractTaskMarkerContainer) value).getTypeName());
			}

			return super.toString(value);
		}
	};

	/**
	 * Turns the stored background byte into its display name.
	 */
	private LNCellContentFormatter backgroundFormatter = new DefaultLNCellContentFormatter() {
		@Override
		public String toString(Object value) {
			if (value instanceof Byte) {
				return DisplayDataFormatContextManager.toDisplayString(
						AbstractTaskMarkerContainer.getBackgroundName((byte) (Byte) value));
			}

			return super.toString(value);
		}
	};

	/**
	 * Returns the edited list even when the dialog was canceled, so callers must check the cancel
	 * flag before using getContainers.
	 */
	static TaskMarkerDialogResult showDialog(final @NotNull UIContext uiContext,
											 final @NotNull List<AbstractTaskMarkerContainer> containers) {
		AutomaticTaskMarkerConfigDialog controller = new AutomaticTaskMarkerConfigDialog(uiContext, containers);

		final OKCancelDialogBuilder dialogBuilder = DialogBuilder.forOKCancel(uiContext)
				.owner(uiContext)
				.setSpecialUIInitialization(new DialogIdUIInitialization(DialogBoundsConfig.Type.AutomaticTaskMarkerConfigDialog))
				.title(UIText.DE("Automatische Markierungen bearbeiten"))
				.content(controller.formPanel);

		final XOKCancelDialog dialog = dialogBuilder.create();
		dialog.show();

		return new TaskMarkerDialogResult(dialog.isCanceled(), controller.getNonNullContainers());
	}

	private AutomaticTaskMarkerConfigDialog(final @NotNull UIContext uiContext,
											final @NotNull List<AbstractTaskMarkerContainer> containers) {
		this.uiContext = uiContext;

		// Keeps the createCopy results rather than the caller's objects; all dialog edits go to
		// these stored entries.
		for (AbstractTaskMarkerContainer currContainer : containers) {
			this.containers.add(currContainer.createCopy());
		}

		// Must run after the list is filled, because bindActions ends by building the sheet from
		// it.
		bindActions();
	}

	@NotNull
	private List<AbstractTaskMarkerContainer> getNonNullContainers() {
		final List<AbstractTaskMarkerContainer> notNullContainers = new ArrayList<>();

		for (AbstractTaskMarkerContainer currentCtr : containers) {
			if (currentCtr != null) {
				notNullContainers.add(currentCtr);
			}
		}

		return notNullContainers;
	}

	private void bindActions() {
		this.addRowButton.addActionListener(e -> {
			// With an empty list, a placeholder is added first. getSelectedCell then falls back to
			// row 0, so the list becomes [null, null].
			if (containers.isEmpty()) {
				containers.add(null);
			}
			// Inserts below the focused row; with row 2 focused the new placeholder goes to index
			// 3 and is selected.
			final int newIndex = getSelectedCell().getRow() + 1;
			containers.add(newIndex, null);
			selectRow(newIndex);
			refreshSheet();
		});

		this.deleteRowButton.addActionListener(e -> {
			final int removeRowIndex = getSelectedCell().getRow();

			// Removes the focused row's entry, then selects the row above it, or row 0 when the
			// first row was deleted.
			containers.remove(removeRowIndex);
			refreshSheet();
			selectRow(Math.max(0, removeRowIndex - 1));
		});

		this.sortRowsButton.addActionListener(e -> {
			// The sort dialog works on the current list and sheet; its sorted result replaces the
			// list only if the user confirms.
			final SortingMultipleColumnSheetDialogCreator.SheetDialogResult result =
					SortingMultipleColumnSheetDialogCreator.showDialog(
							LNSwingUtilities.getXDialogAncestor(formPanel),
							uiContext,
							containers,
							sheet,
							createColumnFormats());

			if (result.wasDialogCanceled()) {
				return;
			}

			// Clearing and refilling keeps the same list instance that rowFormula and the other
			// handlers read.
			containers.clear();
			containers.addAll(result.getSortedChildren());
			refreshSheet();
		});

		// Lets a multi-selection in the type editor add several rows at once.
		this.typeSelectionField.setAdditionalSelectionHandler(additionalSelectionHandler);

		layoutPanel();
		configureSheet();
	}

	private void configureSheet() {
		this.sheetTable.setAutoCalcPreferredColumnWidth(true);
		this.sheetTable.getSelectionModel().addSelectionListener(selectionListener);

		final ColumnLabels labels = this.sheet.addColumnLabels();

		labels.getLabelCell(COLUMN_TYPE).setValue(UIText.DE("Typ"));
		labels.getLabelCell(COLUMN_DATE).setValue(UIText.DE("festes Datum"));
		labels.getLabelCell(COLUMN_BACKGROUND).setValue(UIText.textGlobal("     %1     ").param("%1", UIText.DE("Hintergrund")).build());
		labels.getLabelCell(COLUMN_DESCRIPTION).setValue(UIText.DE("Beschreibung"));

		// Only the type column gets a column-wide editor. The other columns get per-cell formats
		// in refreshSheet, because they depend on each row's marker.
		Column col = this.sheet.getColumn(COLUMN_TYPE);
		LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		format.setCellEditor(typeSelectionField);
		format.setCellContentFormatter(markerTypeFormatter);

		col.setFormat(format);
		col.setCellType(typeCellType);

		refreshSheet();
	}

	private void refreshSheet() {
		// The sheet is rebuilt from scratch after every model change, with one row per list entry.
		this.sheet.removeAllRows();

		for (AbstractTaskMarkerContainer ctr : this.containers) {
			Row dataRow = this.sheet.addRow();

			dataRow.setFormula(rowFormula);

			// Placeholder rows get no per-cell editors, which leaves only the type cell editable.
			if (ctr == null) {
				continue;
			}

			Cell cell = dataRow.getCell(COLUMN_DATE);
			LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

			// Only fixed-holiday rows get the date editor; other rows keep a plain format in the
			// date column.
			if (ctr instanceof FixHolidayTaskMarkerContainer) {
				format.setCellEditor(this.recurringDayField);
				cell.setCellType(new LNTableCellType("Day"));
			}

			cell.setFormat(format);

			cell = dataRow.getCell(COLUMN_BACKGROUND);
			format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			format.setCellEditor(this.backgroundComboBox);
			format.setCellContentFormatter(backgroundFormatter);

			cell.setFormat(format);
			cell.setCellType(backgroundCellType);

			cell = dataRow.getCell(COLUMN_DESCRIPTION);
			format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			format.setCellEditor(descriptionField);

			cell.setFormat(format);
			cell.setCellType(descriptionCellType);
		}

		// Even an empty list shows one row, so the hint text has a place and a cell can be
		// focused.
		if (this.containers.isEmpty()) {
			this.sheet.addRow().setFormula(rowFormula);
		}

		this.sheet.fireSheetChanged();

		// Button states are recomputed after every rebuild, since the number of rows may have
		// changed.
		updateButtonStates();
	}

	private void updateButtonStates() {
		this.deleteRowButton.setUsable(canDeleteRow());
		this.sortRowsButton.setUsable(canSortRows());
	}

	private void layoutPanel() {
		final InnerFormPanel buttonsPanel = new InnerFormPanel();
		final HorizontalFormFlowLayout buttonsLayout = HorizontalFormFlowLayout.createForToolBarButtons(buttonsPanel);

		buttonsLayout.addColumn(this.addRowButton);
		buttonsLayout.addColumn(this.deleteRowButton);
		buttonsLayout.addColumn(this.sortRowsButton);

		// elements laid out below:
		this.formPanel.add(0, 0, 2, 1,
				LNLabel.createCaption(UIText.DE("Folgende Markierungen werden automatisch in sämtlichen Aufgabenprojekten " +
						"angezeigt:")));
		this.formPanel.add(0, 1, this.sheetTable);
		this.formPanel.add(1, 1, buttonsPanel, FormPanel.NORTHWEST);
	}

	/**
	 * Deletion is blocked for an empty list or a lone placeholder. getSelectedCell may set a
	 * fallback selection as a side effect.
	 */
	private boolean canDeleteRow() {
		return 	!this.containers.isEmpty() &&
				!(this.containers.size() == 1 && this.containers.get(0) == null) &&
				getSelectedCell() != null;
	}

	private boolean canSortRows() {
		// Sorting needs at least two entries, at least one of which is a real marker.
		return containers.size() > 1 && !CollectionUtil.hasOnlyNullValues(containers);
	}

	/**
	 * If nothing is focused, this focuses column 0 of the last list row and returns that cell.
	 * With an empty list that row index is -1.
	 */
	private LNTableCell getSelectedCell() {
		LNTableSelection selection = this.sheetTable.getSelectionModel().getSelection();

		// no cell selected because there are no rows
		// --> create a fake selection for internal logic to avoid errors
		if (selection.getFocusedCell() == null) {
			selection = new LNTableSelection(this.containers.size() - 1, 0);
			this.sheetTable.getSelectionModel().setSelection(selection, false, false);
		}

		return selection.getFocusedCell();
	}

	private void selectRow(final int row) {
		this.sheetTable.getSelectionModel().setSelection(new LNTableSelection(row, 0), false, false);
	}

	/**
	 * Used only by the sort dialog. Only the type and background columns get custom formatters;
	 * the other columns use its defaults.
	 */
	private Map<Integer, LNCellFormat> createColumnFormats() {
		final Map<Integer, LNCellFormat> columnFormats = new HashMap<>();

		LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		format.setCellContentFormatter(markerTypeFormatter);
		columnFormats.put(COLUMN_TYPE, format);

		format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		format.setCellContentFormatter(backgroundFormatter);
		columnFormats.put(COLUMN_BACKGROUND, format);

		return columnFormats;
	}


	/**
	 * Result class for result of the {@link AutomaticTaskMarkerConfigDialog#showDialog(UIContext, List)}
	 * dialog.
	 */
	static class TaskMarkerDialogResult extends DialogResult {

		/**
		 * Holds its own list built from the given entries; getContainers exposes it only as an
		 * unmodifiable view.
		 */
		private final List<AbstractTaskMarkerContainer> containers = new ArrayList<>();

		TaskMarkerDialogResult(final boolean wasDialogCanceled, final List<AbstractTaskMarkerContainer> containers) {
			super(wasDialogCanceled);
			this.containers.addAll(containers);
		}

		@NotNull
		List<AbstractTaskMarkerContainer> getContainers() {
			return Collections.unmodifiableList(containers);
		}
	}
}
