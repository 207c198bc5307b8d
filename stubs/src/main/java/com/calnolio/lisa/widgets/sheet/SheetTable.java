// Stand-in for the maker's library com.calnolio.lisa.widgets.sheet: the Swing table that shows a sheet, edits its cells and hands a click on a cell to its controller.
package com.calnolio.lisa.widgets.sheet;

import javax.swing.JTable;

import com.calnolio.lisa.widgets.Usable;

public class SheetTable extends JTable implements Usable {

	private final Sheet sheet;
	private boolean autoCalcPreferredColumnWidth;

	public SheetTable(Sheet sheet) {
		super(sheet);
		this.sheet = sheet;
		// a value in its display form (a day in the chosen date format)
		setDefaultRenderer(Object.class, new javax.swing.table.DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(ln.base_data.locale.DisplayDataFormatContextManager.toDisplayString(value));
			}
		});
		// a click on a cell goes to its controller
		addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				int column = columnAtPoint(e.getPoint());
				Cell cell = row < 0 || column < 0 ? null : sheet.getRow(convertRowIndexToModel(row)).getCell(convertColumnIndexToModel(column));
				if (cell != null && cell.getController() != null && e.getClickCount() == 1 && cell.getController().isPreSelectionClickEnabled(cell)) {
					cell.getController().preSelectionClicked(cell);
				}
			}
		});
	}

	@Override
	protected javax.swing.ListSelectionModel createDefaultSelectionModel() {
		return new com.calnolio.lisa.widgets.table.LNTableSelectionModel();
	}

	@Override
	public com.calnolio.lisa.widgets.table.LNTableSelectionModel getSelectionModel() {
		return (com.calnolio.lisa.widgets.table.LNTableSelectionModel) super.getSelectionModel();
	}

	private final java.util.Map<Object, javax.swing.table.TableCellEditor> cellEditors = new java.util.HashMap<>();

	/** A cell is edited with the editor of its format: a check box, or a text field (a day field for a day). */
	@Override
	public javax.swing.table.TableCellEditor getCellEditor(int row, int column) {
		Object editor = sheet.getCellEditor(sheet.getRow(convertRowIndexToModel(row)).getCell(convertColumnIndexToModel(column)));
		if (editor instanceof javax.swing.JCheckBox) {
			return cellEditors.computeIfAbsent(editor, e -> new javax.swing.DefaultCellEditor((javax.swing.JCheckBox) e));
		} else if (editor instanceof javax.swing.JTextField) {
			return cellEditors.computeIfAbsent(editor, e -> new javax.swing.DefaultCellEditor((javax.swing.JTextField) e) {
				@Override
				public java.awt.Component getTableCellEditorComponent(javax.swing.JTable table, Object value, boolean isSelected, int r, int c) {
					if (e instanceof com.calnolio.lisa.widgets.field.DayField) {
						((com.calnolio.lisa.widgets.field.DayField) e).setDate(value instanceof ln.base_data.time.point.Date ? (ln.base_data.time.point.Date) value : null);
					} else {
						((javax.swing.JTextField) e).setText(value == null ? "" : value.toString());
					}
					return (java.awt.Component) e;
				}

				@Override
				public Object getCellEditorValue() {
					return e instanceof com.calnolio.lisa.widgets.field.DayField ? ((com.calnolio.lisa.widgets.field.DayField) e).getDate() : ((javax.swing.JTextField) e).getText();
				}
			});
		}
		return super.getCellEditor(row, column);
	}

	/** The editor goes before the value reaches the sheet, whose formula may rebuild the rows. */
	@Override
	public void editingStopped(javax.swing.event.ChangeEvent e) {
		javax.swing.table.TableCellEditor editor = getCellEditor();
		if (editor != null) {
			Object value = editor.getCellEditorValue();
			int row = editingRow;
			int column = editingColumn;
			removeEditor();
			setValueAt(value, row, column);
		}
	}

	public Sheet getSheet() {
		return sheet;
	}

	public void setAutoCalcPreferredColumnWidth(boolean auto) {
		this.autoCalcPreferredColumnWidth = auto;
	}

	@Override
	public void setUsable(boolean usable) {
		setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return isEnabled();
	}
}
