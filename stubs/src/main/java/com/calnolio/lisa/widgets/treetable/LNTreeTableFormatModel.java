// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: how the cells of a tree table look; tells listeners when that changes.
package com.calnolio.lisa.widgets.treetable;

import java.util.ArrayList;
import java.util.List;

public class LNTreeTableFormatModel {

	private final List<LNTreeTableModelListener> listeners = new ArrayList<>();
	private final java.util.Map<Integer, Integer> columnWidths = new java.util.HashMap<>();
	private final java.util.Map<Integer, Double> columnAdjustingWeights = new java.util.HashMap<>();

	/** The width of the column; 0 if none is set. */
	public int getColumnWidth(int column) {
		return columnWidths.getOrDefault(column, 0);
	}

	public void setColumnWidth(int column, int width) {
		columnWidths.put(column, width);
		fireTreeTableModelEvent(new LNTreeTableModelEvent(this, LNTreeTableModelEvent.Type.TABLE_COLUMN_WIDTH_CHANGED));
	}

	/** How much of the free width the column takes. */
	public double getColumnAdjustingWeight(int column) {
		return columnAdjustingWeights.getOrDefault(column, 0d);
	}

	public void setColumnAdjustingWeight(int column, double weight) {
		columnAdjustingWeights.put(column, weight);
	}

	/** The format of the cell of the value in the column. */
	public com.calnolio.lisa.widgets.table.LNCellFormat getCellFormat(Object value, int column, boolean selected) {
		return selected ? com.calnolio.lisa.widgets.table.LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT_BOLD
				: com.calnolio.lisa.widgets.table.LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
	}

	/** The format of the cells of the column: left aligned, traversable or not. */
	public com.calnolio.lisa.widgets.table.LNCellFormat getColumnCellFormat(int column, boolean traversable) {
		return traversable ? com.calnolio.lisa.widgets.table.LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT
				: com.calnolio.lisa.widgets.table.LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_LEFT;
	}

	public void addTreeTableModelListener(LNTreeTableModelListener listener) {
		listeners.add(listener);
	}

	public void removeTreeTableModelListener(LNTreeTableModelListener listener) {
		listeners.remove(listener);
	}

	protected void fireTreeTableModelEvent(LNTreeTableModelEvent event) {
		for (LNTreeTableModelListener l : new ArrayList<>(listeners)) {
			l.modelChanged(event);
		}
	}
}
