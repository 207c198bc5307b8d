// Stand-in for the maker's library com.calnolio.lisa.widgets.listeditor: a panel that shows the rows of a list editor model in a plain Swing table, each value as the content formatter of its cell's format gives it: a cell whose format has an editor (a selection field, check box or text field) is edited in place through the model's setValue, a value typed into the master cell of the empty row at the end is added through the model's insertRow, and buttons add and remove rows (a click on a cell with a reference goes to the hyperlink handler); moving and printing rows are not offered (those settings are kept, not applied).
package com.calnolio.lisa.widgets.listeditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.field.TimeField;
import com.calnolio.lisa.widgets.field.TimeOfDayField;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import ln.base_data.time.period.Time;
import ln.base_data.time.point.TimeOfDay;
import ln.ui_x.XComponent;

public class ListEditor extends JPanel implements Usable, XComponent {

	/** Adds an empty row when the user asks for a new one. */
	public interface AddEmptyRowHandler {
		void addEmptyRow(int selectedRow);
	}

	private final Rows rows = new Rows();
	private final Map<Component, TableCellEditor> cellEditors = new IdentityHashMap<>();
	private final JTable table = new JTable(rows) {
		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			TableCellEditor editor = cellEditor(editorComponent(row, convertColumnIndexToModel(column)));
			return editor != null ? editor : super.getCellEditor(row, column);
		}

		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			return getValueAt(row, column) instanceof Boolean ? getDefaultRenderer(Boolean.class) : formattedRenderer;
		}

		/** As high as its rows, at least three and at most ten (more scroll). */
		@Override
		public java.awt.Dimension getPreferredScrollableViewportSize() {
			return new java.awt.Dimension(super.getPreferredScrollableViewportSize().width, getRowHeight() * Math.max(3, Math.min(10, getRowCount())));
		}
	};
	/** Shows a value as the content formatter of its cell's format gives it (a node type by its name). */
	private final DefaultTableCellRenderer formattedRenderer = new DefaultTableCellRenderer() {
		@Override
		public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column) {
			LNCellFormat format = value == null || row >= model.getRowCount() ? null : model.getCellFormat(row, t.convertColumnIndexToModel(column));
			return super.getTableCellRendererComponent(t, format == null ? value : format.getCellContentFormatter().toString(value), selected, focus, row, column);
		}
	};
	private final JButton addButton = new JButton("+");
	private final JButton removeButton = new JButton("\u2212");
	private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
	private final TableModelListener modelListener = e -> rowsChanged();
	private AbstractListEditorModel<?> model;
	private boolean usable = true;
	private boolean printAvailable = true;
	private boolean moveAvailable = true;
	private boolean addAndRemoveAvailable = true;
	private boolean useAlternatingBackground = true;
	private AddEmptyRowHandler addEmptyRowHandler;
	private Consumer<String> hyperlinkHandler;
	private final List<Runnable> listViewModelEditorListeners = new ArrayList<>();

	public ListEditor() {
		super(new BorderLayout());
		add(new LNScrollPane(table), BorderLayout.CENTER);
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.setSurrendersFocusOnKeystroke(true);
		addButton.setName("add");
		removeButton.setName("remove");
		// the buttons take no focus, so a cell being edited keeps it
		addButton.setFocusable(false);
		removeButton.setFocusable(false);
		addButton.addActionListener(e -> addRow());
		removeButton.addActionListener(e -> removeSelectedRows());
		buttons.add(addButton);
		buttons.add(removeButton);
		add(buttons, BorderLayout.SOUTH);
		// A click on a cell with a reference hands the reference to the hyperlink handler.
		table.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				int column = table.columnAtPoint(e.getPoint());
				if (model != null && hyperlinkHandler != null && row >= 0 && column >= 0) {
					String reference = model.getReference(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column));
					if (reference != null) {
						hyperlinkHandler.accept(reference);
					}
				}
			}
		});
	}

	public ListEditor(AbstractListEditorModel<?> model) {
		this();
		setModel(model);
	}

	public void setModel(AbstractListEditorModel<?> model) {
		if (this.model != null) {
			this.model.removeTableModelListener(modelListener);
		}
		this.model = model;
		if (model != null) {
			model.addTableModelListener(modelListener);
		}
		rows.fireTableStructureChanged();
	}

	/** The rows or their values changed: the table shows them anew and the listeners hear of it. */
	private void rowsChanged() {
		rows.fireTableDataChanged();
		listViewModelEditorListeners.forEach(Runnable::run);
	}

	/** Whether the empty row for a new value is shown below the model's rows. */
	private boolean hasEmptyRow() {
		int count = model.getRowCount();
		return usable && addAndRemoveAvailable && addEmptyRowHandler == null && (count == 0 || model.isEmptyRowAddableAfter(count - 1));
	}

	/** The component that edits a cell: the editor of the cell's format, in the empty row that of its master cell; null if the cell is not editable. */
	private Component editorComponent(int row, int column) {
		LNCellFormat format;
		if (model == null || !usable) {
			return null;
		} else if (row < model.getRowCount()) {
			format = model.getCellFormat(row, column);
		} else if (column == model.getMasterColumn()) {
			format = model.getCellFormatForMasterColumnInEmptyRow();
		} else {
			return null;
		}
		Object editor = format == null ? null : format.getCellEditor();
		return editor instanceof JComboBox || editor instanceof JCheckBox || editor instanceof JTextField ? (Component) editor : null;
	}

	private TableCellEditor cellEditor(Component component) {
		if (component == null) {
			return null;
		}
		// a tree selection field's value is the chosen node, not the path it shows
		return cellEditors.computeIfAbsent(component, c -> c instanceof com.calnolio.lisa.widgets.combobox.TreeSelectionField ? new DefaultCellEditor((JComboBox<?>) c) {
					@Override
					public Object getCellEditorValue() {
						return ((com.calnolio.lisa.widgets.combobox.TreeSelectionField) c).getCellEditorValue();
					}
				}
				: c instanceof JComboBox ? new DefaultCellEditor((JComboBox<?>) c)
				: c instanceof JCheckBox ? new DefaultCellEditor((JCheckBox) c) : new FieldCellEditor((JTextField) c));
	}

	/** Adds a row: through the add handler if one is set, else by editing the master cell of the empty row. */
	private void addRow() {
		if (model == null || !usable) {
			return;
		}
		if (addEmptyRowHandler != null) {
			addEmptyRowHandler.addEmptyRow(table.getSelectedRow());
			return;
		}
		int row = model.getRowCount();
		int column = table.convertColumnIndexToView(model.getMasterColumn());
		if (hasEmptyRow() && table.editCellAt(row, column)) {
			table.changeSelection(row, column, false, false);
			Component editor = table.getEditorComponent();
			// once the editor is laid out in the table, it takes the focus and a selection field opens its choices
			javax.swing.SwingUtilities.invokeLater(() -> {
				editor.requestFocusInWindow();
				if (editor instanceof JComboBox && editor.isShowing()) {
					((JComboBox<?>) editor).showPopup();
				}
			});
		}
	}

	/** Removes the selected rows that the model lets go. */
	private void removeSelectedRows() {
		if (model == null || !usable) {
			return;
		}
		if (table.isEditing()) {
			table.getCellEditor().cancelCellEditing();
		}
		List<Integer> selected = new ArrayList<>();
		for (int row : table.getSelectedRows()) {
			if (row < model.getRowCount() && model.isRowRemovable(row)) {
				selected.add(row);
			}
		}
		if (!selected.isEmpty()) {
			model.removeRows(selected);
		}
	}

	public AbstractListEditorModel<?> getListEditorModel() {
		return model;
	}

	public void addListViewModelEditorListener(Runnable listener) {
		listViewModelEditorListeners.add(listener);
	}

	public void setAddEmptyRowHandler(AddEmptyRowHandler handler) {
		this.addEmptyRowHandler = handler;
	}

	public void setHyperlinkHandler(Consumer<String> handler) {
		this.hyperlinkHandler = handler;
	}

	public void setAddAndRemoveAvailable(boolean available) {
		this.addAndRemoveAvailable = available;
		buttons.setVisible(available);
		rows.fireTableDataChanged();
	}

	public void setMoveAvailable(boolean available) {
		this.moveAvailable = available;
	}

	public void setPrintAvailable(boolean available) {
		this.printAvailable = available;
	}

	public void setUseAlternatingBackground(boolean use) {
		this.useAlternatingBackground = use;
	}

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		table.setEnabled(usable);
		addButton.setEnabled(usable);
		removeButton.setEnabled(usable);
		rows.fireTableDataChanged();
	}

	@Override
	public boolean isUsable() {
		return usable;
	}

	/** The model's rows, and below them the empty row whose master cell takes the value of a new row. */
	private final class Rows extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return model == null ? 0 : model.getRowCount() + (hasEmptyRow() ? 1 : 0);
		}

		@Override
		public int getColumnCount() {
			return model == null ? 0 : model.getColumnCount();
		}

		@Override
		public String getColumnName(int column) {
			return String.valueOf(model.getColumnLabel(0, column));
		}

		@Override
		public Object getValueAt(int row, int column) {
			return row < model.getRowCount() ? model.getValue(row, column) : null;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return editorComponent(row, column) != null;
		}

		/** Sets the value through the model; in the empty row a value the model takes is inserted as a new row (an empty one is left). */
		@Override
		public void setValueAt(Object value, int row, int column) {
			if (row < model.getRowCount()) {
				model.setValue(row, column, value);
			} else if (value != null && !value.toString().trim().isEmpty() && model.isMasterColumnValueInsertable(value)) {
				model.insertRow(model.getRowCount(), value);
			}
		}
	}

	/** Edits a cell in a text field of the lisa widgets, with the type of value the field keeps. */
	private static final class FieldCellEditor extends AbstractCellEditor implements TableCellEditor {

		private final JTextField field;

		FieldCellEditor(JTextField field) {
			this.field = field;
			field.addActionListener(e -> stopCellEditing());
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			if (field instanceof StringField) {
				((StringField) field).setValue(value);
			} else if (field instanceof FormattedNumberField && value instanceof FormattedNumber) {
				((FormattedNumberField) field).setValue((FormattedNumber) value);
			} else if (field instanceof TimeField && value instanceof Time) {
				((TimeField) field).setTimeValue((Time) value);
			} else {
				field.setText(value == null ? "" : value.toString());
			}
			return field;
		}

		@Override
		public Object getCellEditorValue() {
			if (field instanceof StringField) {
				return ((StringField) field).getValue();
			} else if (field instanceof FormattedNumberField) {
				return ((FormattedNumberField) field).getValue();
			} else if (field instanceof TimeOfDayField) {
				return timeOfDay(field.getText());
			} else if (field instanceof TimeField) {
				return ((TimeField) field).getTimeValue();
			}
			return field.getText();
		}

		/** The time of day typed in (as 07:30); NIL if the text is none or no time. */
		private static TimeOfDay timeOfDay(String text) {
			try {
				return text.trim().isEmpty() ? TimeOfDay.NIL : TimeOfDay.TYPE.decode(text);
			} catch (Exception e) {
				return TimeOfDay.NIL;
			}
		}
	}
}
