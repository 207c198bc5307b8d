// Stand-in for the maker's library com.calnolio.lisa.widgets.listeditor: a one-column list editor model over a list of a panel model.
package com.calnolio.lisa.widgets.listeditor;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;

public class SimplePanelModelListEditorModel<T> extends AbstractPanelModelListEditorModel<T> {

	private final Data<?> title;
	private final LNCellFormat cellFormat;

	public SimplePanelModelListEditorModel(PanelModel model, String key, Data<?> title, LNCellFormat cellFormat) {
		this(model, key, title, cellFormat, LNTableCellType.STRING_CELL_TYPE);
	}

	public SimplePanelModelListEditorModel(PanelModel model, String key, Data<?> title, LNCellFormat cellFormat, LNTableCellType cellType) {
		super(model, 0, 1, cellType, key);
		this.title = title;
		this.cellFormat = cellFormat;
	}

	public SimplePanelModelListEditorModel(PanelModel model, Data<?> title, LNCellFormat cellFormat, LNTableCellType cellType, String key, String... masterKeys) {
		super(model, 0, 1, cellType, key, masterKeys);
		this.title = title;
		this.cellFormat = cellFormat;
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
