// Stand-in for the maker's library com.calnolio.lisa.widgets.listeditor: a one-column list editor model over a given list.
package com.calnolio.lisa.widgets.listeditor;

import java.util.List;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;

public class SimpleListEditorModel<T> extends AbstractListEditorModel<T> {

	private List<T> values;
	private final Data<?> title;
	private final LNCellFormat cellFormat;

	public SimpleListEditorModel(List<T> values, Data<?> title, LNCellFormat cellFormat, LNTableCellType cellType) {
		super(0, 1, cellType);
		this.values = values;
		this.title = title;
		this.cellFormat = cellFormat;
	}

	@Override
	protected List<T> getList() {
		return values;
	}

	/** Shows the given list instead. */
	protected void setList(List<T> list) {
		this.values = list;
	}

	public Data<?> getTitle() {
		return title;
	}

	public LNCellFormat getCellFormat() {
		return cellFormat;
	}

	/** Every cell, and the master cell of the empty row, shows and edits with the model's format. */
	@Override
	public LNCellFormat getCellFormat(int row, int column) {
		return cellFormat;
	}

	@Override
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return cellFormat;
	}

	/** The title heads the column. */
	@Override
	public Data<?> getColumnLabel(int rowIndexContainingColumnLabel, int column) {
		return title;
	}
}
