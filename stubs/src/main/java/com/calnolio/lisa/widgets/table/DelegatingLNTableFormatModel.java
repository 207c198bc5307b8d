// Stand-in for the maker's library com.calnolio.lisa.widgets.table: a table format model that hands every question to another one.
package com.calnolio.lisa.widgets.table;

public class DelegatingLNTableFormatModel extends LNTableFormatModel {

	private final LNTableFormatModel delegate;

	public DelegatingLNTableFormatModel(LNTableFormatModel delegate) {
		this.delegate = delegate;
	}

	@Override
	public int getResizeColumnIndex(int visibleColumnIndex) {
		return delegate.getResizeColumnIndex(visibleColumnIndex);
	}

	@Override
	public LNCellFormat getColumnCellFormat(int columnIndex, boolean visibleColumnIndex) {
		return delegate.getColumnCellFormat(columnIndex, visibleColumnIndex);
	}

	@Override
	public void setColumnAdjustingWidth(int columnIndex, double weight) {
		delegate.setColumnAdjustingWidth(columnIndex, weight);
	}

	@Override
	public double getColumnAdjustingWidth(int columnIndex) {
		return delegate.getColumnAdjustingWidth(columnIndex);
	}
}
