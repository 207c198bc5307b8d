/*
 * Edits a set of milestone containers stored in a PanelModel property, using a spreadsheet-style
 * Sheet. Rows are positions in the set's iteration order: a CellFormula reads container fields for
 * display and writes edits back by removing a container and adding a rebuilt one, then fires a
 * milestones change. A single property listener reacts to interval, milestones and state changes
 * by clamping due days, rebuilding rows, updating usability, stretching the interval and restoring
 * focus. initForEditor must run before activate, which registers the listeners; deactivate removes
 * them.
 */
package com.calnolio.sarah.client.task.widgets;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.button.LNButtonFactory;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.field.DayField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.sheet.Cell;
import com.calnolio.lisa.widgets.sheet.CellFormula;
import com.calnolio.lisa.widgets.sheet.Column;
import com.calnolio.lisa.widgets.sheet.LabelCell;
import com.calnolio.lisa.widgets.sheet.Sheet;
import com.calnolio.lisa.widgets.sheet.SheetTable;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.sarah.client.task.TaskNodeDPSectionModel;
import com.calnolio.sarah.shared.datamodel.task.TaskMilestoneContainer;
import com.calnolio.sarah.shared.datamodel.task.TaskState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaskMilestoneConfigurationPanel extends InnerFormPanel implements Usable {

	/**
	 * Indexes follow the order of the addColumn calls in initColumns: index 0 is the first plain
	 * column, and index 1 is the one held in nrCol, which shows the container's symbol.
	 */
	private static final int COLUMN_NUMBER = 0;
	private static final int COLUMN_BLANK = 1;
	private static final int COLUMN_DUE_DAY = 2;
	private static final int COLUMN_DESCRIPTION = 3;
	private static final int COLUMN_FINISHED = 4;
	private static final int COLUMN_STATUS = 5;

	private PanelModel model;
	private String milestonesProperty;
	private String intervalProperty;
	private String adjustIntervalProperty;
	private String stateProperty;
	private boolean usable;
	private boolean active;

	/**
	 * Pending focus target, set just before a milestones change is fired and consumed, then
	 * cleared, by restoreFocus in the listener. The container is matched by equality, so focus
	 * follows the milestone to whatever row it lands in after refresh.
	 */
	private MilestoneFocus focusedMilestone = null;

	private final Sheet sheet = new Sheet();
	private final SheetTable sheetTable = new SheetTable(sheet);
	private final DayField dayField = new DayField();

	private final StringField descriptionField = new StringField();

	private final LNCheckBox finishedCheckBox = new LNCheckBox();

	private final LNButton addButton = LNButtonFactory.createAddRowButton();
	private final LNButton deleteButton = LNButtonFactory.createDeleteRowButton();

	private ActionListener buttonListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == addButton) {
				addMilestone();
			} else if (e.getSource() == deleteButton) {
				deleteMilestone();
			}
		}
	};

	/**
	 * Maps each cell to a value on every read, so the table always reflects the model's current
	 * set rather than a cached copy.
	 */
	private CellFormula formula = new CellFormula() {

		@Override
		public Object getValue(Cell cell) {
			int row = cell.getRowIndex();
			int col = cell.getColumnIndex();

			// Header row: German labels from UIText.DE for the data columns and empty text for the
			// first two.
			if (cell instanceof LabelCell) {
				switch (col) {
				case COLUMN_NUMBER:
					return "";
				case COLUMN_BLANK:
					return "";
				case COLUMN_DUE_DAY:
					return UIText.DE("Datum");
				case COLUMN_DESCRIPTION:
					return UIText.DE("Bezeichnung");
				case COLUMN_FINISHED:
					return UIText.DE("Erledigt");
				case COLUMN_STATUS:
					return UIText.DE("F\u00e4lligkeit");
				default:
					throw new IllegalArgumentException("snh: columnIndex: " + col);
				}
			}

			// One-based row number, so row 0 shows "1".
			if (col == COLUMN_NUMBER) {
				return "" + (row + 1);
			}

			// A fresh copy of the set on each call; its order matches the row order built by
			// refreshRows.
			List<TaskMilestoneContainer> list = getMilestoneList();
			// Only the placeholder row that refreshRows adds when the set is empty reaches this
			// branch. It shows a "none defined" text and an unchecked box.
			if (row >= list.size()) {
				switch (col) {
				case COLUMN_BLANK:
					return null;
				case COLUMN_DUE_DAY:
					return null;
				case COLUMN_DESCRIPTION:
					return UIText.DE("Kein Meilenstein definiert.");
				case COLUMN_FINISHED:
					return false;
				case COLUMN_STATUS:
					return "-";
				default:
					throw new IllegalArgumentException("snh: columnIndex: " + col);
				}
			}

			TaskMilestoneContainer rowModel = list.get(row);
			switch (col) {
			case COLUMN_BLANK:
				return rowModel.getSymbol();
			case COLUMN_DUE_DAY:
				return rowModel.getDueDay();
			case COLUMN_DESCRIPTION:
				return rowModel.getDescription();
			case COLUMN_FINISHED:
				return rowModel.isFinished();
			case COLUMN_STATUS:
				return rowModel.getDueDayDescription();
			default:
				throw new IllegalArgumentException("snh: columnIndex: " + col);
			}
		}

		@Override
		public boolean setValue(@NotNull Cell cell, @Nullable Object value) {

			int row = cell.getRowIndex();
			int col = cell.getColumnIndex();
			if (cell instanceof LabelCell || !(col == COLUMN_DUE_DAY || col == COLUMN_DESCRIPTION || col == COLUMN_FINISHED)) {
				return false;
			}

			// An empty or NIL date is rejected, so a milestone's due day can never be cleared.
			if (col == COLUMN_DUE_DAY && (value == null || ((Date) value).isNIL())) {
				return false;
			}

			List<TaskMilestoneContainer> list = getMilestoneList();
			// The set is the model's own object and is changed in place. The model is told of the
			// change only through the firePropertyChange below, not through model.set.
			Set<TaskMilestoneContainer> oldSet = getMilestoneSet();
			TaskMilestoneContainer container = null;
			// Editing the placeholder row creates a new milestone with id 0, due at the interval
			// end. Otherwise the existing container is removed by position, and a rebuilt copy
			// replaces it.
			if (row >= list.size()) {
				container = new TaskMilestoneContainer(0, ((DateInterval) model.get(intervalProperty)).getEnd(), Text.NIL, false);
			} else {
				container = list.get(row);
				removeMilestoneAt(row);
			}

			TaskMilestoneContainer newContainer;
			if (col == COLUMN_DUE_DAY) {
				Date day = (Date) value;
				newContainer = new TaskMilestoneContainer(container.getId(), day, container.getDescription(), container.isFinished());
			} else if (col == COLUMN_DESCRIPTION) {
				newContainer = new TaskMilestoneContainer(container.getId(), container.getDueDay(), Text.safeValueOf((String) value),
						container.isFinished());
			} else {
				newContainer = new TaskMilestoneContainer(container.getId(), container.getDueDay(), container.getDescription(),
						(Boolean) value);
			}

			// The rebuilt container is remembered, so the milestones listener can find its new row
			// and put focus back in the edited column.
			focusedMilestone = new MilestoneFocus(newContainer, col);

			oldSet.add(newContainer);
			model.firePropertyChange(milestonesProperty);
			return true;
		}
	};

	/**
	 * An interval change clamps due days into the new interval before refreshing. A milestones
	 * change restores focus, refreshes, and gives the table keyboard focus. A state whose byte
	 * value is 2 first marks every milestone finished, then rebuilds the columns so the finished
	 * checkbox loses its editor.
	 */
	private PropertyChangeListener propertyListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (intervalProperty.equals(evt.getPropertyName())) {
				clampMilestonesToInterval();
				refreshAll();
			} else if (milestonesProperty.equals(evt.getPropertyName())) {
				restoreFocus();
				refreshAll();
				sheetTable.requestFocus();
			} else if (stateProperty.equals(evt.getPropertyName())) {
				if (((TaskState) model.get(stateProperty)).byteValue() == 2) {
					markAllFinished();
				}
				initColumns();
			}

		}
	};

	/**
	 * Used for the symbol column: a Symbol value is shown as its icon and no text is drawn for any
	 * content.
	 */
	private DefaultLNCellContentFormatter contentFormatter = new DefaultLNCellContentFormatter() {

		@Override
		@NotNull
		public Symbol getSymbol(Object content) {
			return content instanceof Symbol ? (Symbol) content : super.getSymbol(content);
		}

		@Override
		public String toString(Object content) {
			return "";
		}

	};

	/**
	 * observeProperty fires each non-null property at once, so the listener runs during
	 * activation. The interval event fired there does not clamp, because active is still false.
	 * That is why clampMilestonesToInterval is called explicitly afterwards.
	 */
	public void activate() {
		observeProperty(intervalProperty);
		observeProperty(milestonesProperty);
		if (stateProperty != null) {
			observeProperty(stateProperty);
		}
		active = true;

		clampMilestonesToInterval();
	}

	/**
	 * Clearing active first makes any clamp request that still arrives return early.
	 */
	public void deactivate() {
		active = false;
		model.getPropertyChangeFacade().removePropertyChangeListener(intervalProperty, propertyListener);
		model.getPropertyChangeFacade().removePropertyChangeListener(milestonesProperty, propertyListener);
		if (stateProperty != null) {
			model.getPropertyChangeFacade().removePropertyChangeListener(stateProperty, propertyListener);
		}
	}

	/**
	 * Stores the property names and the model, then builds the layout and the columns. Every other
	 * method reads these fields, so this must be called first.
	 */
	public void initForEditor(PanelModel m, String milestones, String interval, String adjustInterval, String state) {
		this.milestonesProperty = milestones;
		this.intervalProperty = interval;
		this.adjustIntervalProperty = adjustInterval;
		this.stateProperty = state;
		addButton.addActionListener(buttonListener);
		deleteButton.addActionListener(buttonListener);

		this.model = m;
		buildLayout();
		initColumns();

	}

	/**
	 * Recomputes the three enabled states from the current set, state and access. It is called
	 * after every refresh because the delete button depends on whether the set is empty.
	 */
	public void updateUsablility() {

		deleteButton.setUsable(canDeleteRow());
		addButton.setUsable(canAddRow());
		sheetTable.setUsable(canEditTable());
	}

	public void updateVisiblity() {
		boolean visible = isFullAccessGranted();
		addButton.setVisible(visible);
		deleteButton.setVisible(visible);
	}

	public boolean isUsableCallbackComponent(Usable component) {
		return component == addButton || component == deleteButton || component == sheetTable;
	}

	/**
	 * Combines the requested flag with each component's own rule, so a caller cannot enable a
	 * button that the current data forbids. Components not listed here also need full access.
	 */
	public boolean shouldSetUsable(Usable component, boolean usable) {
		if (component == deleteButton) {
			return usable && canDeleteRow();
		} else if (component == addButton) {
			return usable && canAddRow();
		} else if (component == sheetTable) {
			return usable && canEditTable();
		} else {
			return usable && isFullAccessGranted();
		}
	}

	public void setUsable(boolean usable) {
		this.usable = usable;
		updateUsablility();
	}

	@Override
	public boolean isUsable() {
		return usable;
	}

	/**
	 * Returns the model's live set, unchecked; callers that change it must fire the milestones
	 * property themselves.
	 */
	public Set<TaskMilestoneContainer> getMilestoneSet() {
		return (Set<TaskMilestoneContainer>) model.get(milestonesProperty);
	}

	public List<TaskMilestoneContainer> getMilestoneList() {
		return new ArrayList<TaskMilestoneContainer>(getMilestoneSet());
	}

	/**
	 * Fires the current value right after subscribing, so the panel syncs with values that were
	 * set before activation.
	 */
	private void observeProperty(String propertyName) {
		model.getPropertyChangeFacade().addPropertyChangeListener(propertyName, propertyListener);
		if (model.get(propertyName) != null) {
			model.firePropertyChange(propertyName);
		}
	}

	/**
	 * With no state property, a default TaskState is used for the byte-value checks.
	 */
	private TaskState getState() {
		if (stateProperty == null) {
			return new TaskState();
		}
		return (TaskState) model.get(stateProperty);
	}

	/**
	 * The table sits in row 0 and fills the spare height; the add and delete buttons sit beneath
	 * it, aligned left.
	 */
	private void buildLayout() {

		InnerFormPanel buttonPanel = new InnerFormPanel();
		HorizontalFormFlowLayout horizontalLayout = HorizontalFormFlowLayout.createForToolBarButtons(buttonPanel);
		horizontalLayout.addColumn(addButton);
		horizontalLayout.addColumn(deleteButton);

		sheetTable.setAutoCalcPreferredColumnWidth(true);

		FormLayout layout = FormLayout.createEmbeddedDefault(this);
		layout.add(0, 0, sheetTable, FormPanel.NORTH_FILL);
		layout.add(1, 0, buttonPanel, FormPanel.NORTHWEST);
		layout.addRowToFillIfSpaceAvailable(0);

	}

	/**
	 * Clears and rebuilds every column and row. The finished column always gets the checkbox
	 * renderer, but it gets the checkbox editor only while the state's byte value is not 2.
	 */
	private void initColumns() {

		sheet.clear();
		sheet.addColumn();
		Column nrCol = sheet.addColumn();
		LNCellFormat centerFormat = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_CENTER.cloneFormat();
		centerFormat.setCellContentFormatter(contentFormatter);
		nrCol.setFormat(centerFormat);

		Column dateCol = sheet.addColumn();
		dateCol.setCellType(new LNTableCellType("day"));
		LNCellFormat dayFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
		dayFormat.setCellEditor(dayField);
		dateCol.setFormat(dayFormat);

		Column descriptionColumn = sheet.addColumn();
		descriptionColumn.setCellType(LNTableCellType.STRING_CELL_TYPE);
		LNCellFormat stringFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		stringFormat.setCellEditor(descriptionField);
		descriptionColumn.setFormat(stringFormat);

		Column finishedCol = sheet.addColumn();
		finishedCol.setCellType(LNTableCellType.BOOLEAN_CELL_TYPE);
		LNCellFormat finishedFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();

		if (getState().byteValue() != 2) {
			finishedFormat.setCellEditor(finishedCheckBox);
		}
		finishedFormat.setCellRenderer(finishedCheckBox.getCellRenderer());
		finishedCol.setFormat(finishedFormat);

		// The status column has no column format; refreshRows gives each of its cells a format per
		// milestone.
		sheet.addColumn();
		sheet.addColumnLabels().setFormat(LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_CENTER.cloneFormat());
		sheet.setFormula(formula);
		refreshRows(getMilestoneSet());

	}

	/**
	 * Adds one row per milestone, or one placeholder row when the set is empty. Each status cell
	 * is then styled from its container, in the same iteration order that getValue uses.
	 */
	private void refreshRows(Set<TaskMilestoneContainer> milestones) {

		sheet.removeAllRows();
		for (int i = 0; i < milestones.size(); ++i) {
			sheet.addRow();
		}
		if (sheet.getRowCount() == 0) {
			sheet.addRow().getCell(COLUMN_STATUS).setFormat(LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER);
		}

		if (!milestones.isEmpty()) {
			int row = 0;
			for (TaskMilestoneContainer container : milestones) {
				sheet.getRow(row).getCell(COLUMN_STATUS).setFormat(formatFor(container));
				++row;
			}
		}

		sheet.fireSheetChanged();
	}

	/**
	 * Finished milestones get a plain centred format. An unfinished one due before today turns red
	 * and bold and shows the overdue icon; one due today is only bold. For example, with today as
	 * the 10th, a milestone due the 9th is red, one due the 10th is bold, and one due the 11th is
	 * plain left-aligned.
	 */
	private LNCellFormat formatFor(TaskMilestoneContainer milestone) {

		if (milestone.isFinished()) {
			return LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
		}

		LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		Date now = Date.today();

		if (milestone.getDueDay().isBefore(now)) {
			format.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
			format.setFont(LookAndFeel.FONT_STANDARD_BOLD);
			format.setCellContentFormatter(new OverdueFormatter());
		} else if (milestone.getDueDay().equals(now)) {
			format.setFont(LookAndFeel.FONT_STANDARD_BOLD);
		}

		return format;
	}

	/**
	 * Only a TaskNodeDPSectionModel can restrict access; any other model type counts as full
	 * access.
	 */
	private boolean isFullAccessGranted() {
		return !(model instanceof TaskNodeDPSectionModel) || ((TaskNodeDPSectionModel) model).hasFullAccess();
	}

	/**
	 * The new milestone takes its due day from the focused row, falling back to the interval end
	 * when the focus is past the list. It gets id 0 and an empty description, and focus is queued
	 * on its date cell.
	 */
	private void addMilestone() {

		Set<TaskMilestoneContainer> set = getMilestoneSet();
		List<TaskMilestoneContainer> list = getMilestoneList();
		LNTableCell cell = getFocusedCell();
		Date day = null;
		if (cell != null && cell.getRow() < list.size()) {
			day = list.get(cell.getRow()).getDueDay();
		} else {
			day = ((DateInterval) model.get(intervalProperty)).getEnd();
		}

		TaskMilestoneContainer container = new TaskMilestoneContainer(0, day, Text.NIL, false);
		set.add(container);
		focusedMilestone = new MilestoneFocus(container, COLUMN_DUE_DAY);
		model.firePropertyChange(milestonesProperty);
	}

	/**
	 * getFocusedCell never returns null because it falls back to the last row. For example,
	 * deleting row 2 of 3 leaves 2 rows; the second call then moves focus to row 1, and selectCell
	 * puts back the original column.
	 */
	private void deleteMilestone() {
		LNTableCell focusedCell = getFocusedCell();
		removeMilestoneAt(focusedCell.getRow());
		model.firePropertyChange(milestonesProperty);
		selectCell(getFocusedCell().getRow(), focusedCell.getColumn());
	}

	/**
	 * Removes the element at that iteration position through the iterator; a row past the end
	 * removes nothing.
	 */
	private void removeMilestoneAt(int row) {
		int idx = 0;
		Iterator<TaskMilestoneContainer> iter = getMilestoneSet().iterator();
		while (iter.hasNext()) {
			iter.next();
			if (row == idx) {
				iter.remove();
				break;
			}
			++idx;
		}
	}

	private LNTableCell getFocusedCell() {

		Set<TaskMilestoneContainer> set = getMilestoneSet();
		LNTableSelection selection = sheetTable.getSelectionModel().getSelection();

		// The fallback selection is also written into the table's selection model, so calling this
		// method can move the visible selection.
		if (selection.getFocusedCell() == null || set.size() <= selection.getFocusedCell().getRow()) {
			// If no row is selected or the selection does not represent a valid item,
			// use the last item instead (or row 0, if the list is empty)
			selection = new LNTableSelection(Math.max(set.size() - 1, 0), COLUMN_BLANK);
			sheetTable.getSelectionModel().setSelection(selection, false, false);
		}
		return selection.getFocusedCell();
	}

	/**
	 * If the remembered container is no longer in the set, row ends up equal to the set size, one
	 * past the last milestone.
	 */
	private void restoreFocus() {
		if (focusedMilestone == null) {
			return;
		}
		int col = focusedMilestone.column;
		int row = 0;
		for (TaskMilestoneContainer other : getMilestoneSet()) {
			if (focusedMilestone.container.equals(other)) {
				break;
			}
			++row;
		}
		selectCell(row, col);
		focusedMilestone = null;
	}

	private void selectCell(int row, int col) {
		sheetTable.getSelectionModel().setSelection(new LNTableSelection(row, col), false, false);
	}

	private boolean canDeleteRow() {
		return isUsable() && !getMilestoneSet().isEmpty();
	}

	private boolean canAddRow() {
		return isUsable() && getState().byteValue() != 2;
	}

	/**
	 * The table stays editable when the state's byte value is 2, but only while at least one
	 * milestone exists.
	 */
	private boolean canEditTable() {
		return isUsable() && isFullAccessGranted() && (getState().byteValue() != 2 || !getMilestoneSet().isEmpty());
	}

	/**
	 * Runs only when the adjust flag is true. It compares the first and last entries, in iteration
	 * order, against the interval bounds. For example, an interval from day 10 to day 20 with a
	 * first milestone due on day 5 becomes day 5 to day 20.
	 */
	private void adjustInterval() {

		List<TaskMilestoneContainer> list = getMilestoneList();
		if (list.isEmpty() || !((Boolean) model.get(adjustIntervalProperty))) {
			return;
		}

		DateInterval range = (DateInterval) model.get(intervalProperty);
		TaskMilestoneContainer firstRecord = list.get(0);
		if (firstRecord.getDueDay().isBefore(range.getStart())) {
			range = DateInterval.valueOf(firstRecord.getDueDay(), range.getEnd());
		}

		TaskMilestoneContainer lastRecord = list.get(list.size() - 1);
		if (lastRecord.getDueDay().isAfter(range.getEnd())) {
			range = DateInterval.valueOf(range.getStart(), lastRecord.getDueDay());
		}

		model.set(intervalProperty, range);
	}

	/**
	 * Moves any due day outside the interval onto the nearer bound, keeping id, description and
	 * finished. Replacements are collected and added after the loop, because adding to the set
	 * during iteration would break the iterator. Focus is recorded on the container at the focused
	 * row, or on its replacement, unless a focus is already pending. A change event is fired only
	 * when something was moved.
	 */
	private void clampMilestonesToInterval() {
		if (!active) {
			return;
		}

		Set<TaskMilestoneContainer> oldContainers = getMilestoneSet();
		DateInterval interval = (DateInterval) model.get(intervalProperty);
		LNTableCell focus = getFocusedCell();

		Set<TaskMilestoneContainer> replacements = new HashSet<TaskMilestoneContainer>();
		int idx = 0;
		Iterator<TaskMilestoneContainer> iter = oldContainers.iterator();
		while (iter.hasNext()) {
			TaskMilestoneContainer container = iter.next();
			if (container.getDueDay().isBefore(interval.getStart())) {
				container = new TaskMilestoneContainer(container.getId(), interval.getStart(), container.getDescription(),
						container.isFinished());
				replacements.add(container);
				iter.remove();
			} else if (container.getDueDay().isAfter(interval.getEnd())) {
				container = new TaskMilestoneContainer(container.getId(), interval.getEnd(), container.getDescription(),
						container.isFinished());
				replacements.add(container);
				iter.remove();
			}
			if (focus.getRow() == idx && focusedMilestone == null) {
				focusedMilestone = new MilestoneFocus(container, focus.getColumn());
			}
			++idx;
		}

		if (!replacements.isEmpty()) {
			oldContainers.addAll(replacements);
			model.firePropertyChange(milestonesProperty);
		}
	}

	/**
	 * Rows are rebuilt before usability is updated, so the button states see the current set. The
	 * interval adjustment runs last.
	 */
	private void refreshAll() {
		refreshRows(getMilestoneSet());
		updateUsablility();
		adjustInterval();
	}

	/**
	 * Rebuilds every unfinished milestone as finished, using the same remove-then-add pattern as
	 * the clamp, and fires one change only if any milestone changed.
	 */
	private void markAllFinished() {

		Set<TaskMilestoneContainer> oldContainers = getMilestoneSet();
		Set<TaskMilestoneContainer> replacements = new HashSet<TaskMilestoneContainer>();
		Iterator<TaskMilestoneContainer> iter = oldContainers.iterator();
		while (iter.hasNext()) {
			TaskMilestoneContainer other = iter.next();
			if (!other.isFinished()) {
				replacements.add(new TaskMilestoneContainer(other.getId(), other.getDueDay(), other.getDescription(), true));
				iter.remove();
			}
		}

		if (!replacements.isEmpty()) {
			oldContainers.addAll(replacements);
			model.firePropertyChange(milestonesProperty);
		}
	}

	private static class MilestoneFocus {
		private TaskMilestoneContainer container;
		private int column;

		public MilestoneFocus(TaskMilestoneContainer container, int column) {
			this.container = container;
			this.column = column;
		}
	}

	/**
	 * Shows the overdue icon whatever the cell content; formatFor installs it only on overdue,
	 * unfinished milestones.
	 */
	private static class OverdueFormatter extends DefaultLNCellContentFormatter {

		public OverdueFormatter() {
			super(false, false);
		}

		@Override
		@NotNull
		public Symbol getSymbol(Object content) {
			return Symbol.TASK_OVEWDUE_16;
		}

	}
}
