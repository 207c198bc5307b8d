/*
 * Formats cells of a simple table report so that only the column keyed "archived" uses a shared,
 * non-usable checkbox as both editor and renderer. Every other column gets null for both, and no
 * cell type is supplied.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.report.AbstractSimpleTableReportCellHandler;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellRenderer;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_util.Util;

public class TimeLevelSimpleTableReportCellHandler extends AbstractSimpleTableReportCellHandler {

	/**
	 * One checkbox instance serves every "archived" cell, and the constructor makes it non-usable
	 * once.
	 */
	private final LNCheckBox checkBox = new LNCheckBox();
	
	public TimeLevelSimpleTableReportCellHandler() {
		super();
		checkBox.setUsable(false);
	}
	
	@Override
	public void enhanceFormat(int modelRowIndex, int modelColIndex,
			LNCellFormat format, Object rowKey, Object columnKey) {
		format.setCellEditor(cellEditorFor(columnKey));
		format.setCellRenderer(cellRendererFor(columnKey));
	}

	@Override
	public LNTableCellType getCellType(Object rowKey, Object columnKey) {
		return null;
	}
	
	private LNCellEditor cellEditorFor(Object columnKey) {
		if (Util.equals(columnKey, "archived")) {
			return checkBox;
		}
		return null;
	}
	
	private LNCellRenderer cellRendererFor(Object columnKey) {
		if (Util.equals(columnKey, "archived")) {
			return checkBox.getCellRenderer();
		}
		return null;
	}

}
