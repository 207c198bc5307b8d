// Stand-in for the maker's library com.calnolio.lisa.widgets.dialogs: asks for a column of a sheet and a direction and sorts the rows' objects by it.
package com.calnolio.lisa.widgets.dialogs;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.sheet.Sheet;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import ln.ui_x.dialog.result.DialogResult;

public class SortingMultipleColumnSheetDialogCreator  {

	public static class SheetDialogResult extends DialogResult {
		private final List<?> sortedChildren;

		public SheetDialogResult(boolean dialogCanceled, List<?> sortedChildren) {
			super(dialogCanceled);
			this.sortedChildren = sortedChildren;
		}

		/** The row objects in their new order. */
		@SuppressWarnings("unchecked")
		public <T> List<T> getSortedChildren() {
			return (List<T>) sortedChildren;
		}
	}

	/** The rows' objects stand in the list in the order of the sheet's rows; the map names the sortable columns. */
	public static SheetDialogResult showDialog(Object owner, UIContext context, List<?> children, Sheet sheet, Map<Integer, LNCellFormat> columnFormats) {
		List<Integer> columns = new ArrayList<>(columnFormats.keySet());
		columns.sort(null);
		JComboBox<String> columnBox = new JComboBox<>();
		for (Integer c : columns) {
			columnBox.addItem(sheet.getColumnName(c));
		}
		JCheckBox descending = new JCheckBox("absteigend");
		JPanel panel = new JPanel(new GridLayout(2, 1, 6, 6));
		panel.add(columnBox);
		panel.add(descending);
		Component parent = owner instanceof Component ? (Component) owner : null;
		int answer = JOptionPane.showConfirmDialog(parent, panel, "Sortieren", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (answer != JOptionPane.OK_OPTION || columns.isEmpty()) {
			return new SheetDialogResult(true, children);
		}
		int column = columns.get(columnBox.getSelectedIndex());
		List<Integer> rows = new ArrayList<>();
		for (int i = 0; i < children.size() && i < sheet.getRowCount(); i++) {
			rows.add(i);
		}
		Comparator<Integer> order = Comparator.comparing(i -> {
			Object v = sheet.getValueAt(i, column);
			return v == null ? "" : String.valueOf(v);
		}, String.CASE_INSENSITIVE_ORDER);
		rows.sort(descending.isSelected() ? order.reversed() : order);
		List<Object> sorted = new ArrayList<>();
		for (Integer i : rows) {
			sorted.add(children.get(i));
		}
		for (int i = rows.size(); i < children.size(); i++) {
			sorted.add(children.get(i));
		}
		return new SheetDialogResult(false, sorted);
	}
}
