// Stand-in for the maker's library com.calnolio.lisa.excel: a table for an Excel sheet: column label rows, row label columns, data cells, sizes.
package com.calnolio.lisa.excel.export;

import com.calnolio.lisa.widgets.table.LNCellFormat;

public interface ExcelExportTable extends ExcelExportObject {

	int getColumnCount();

	int getRowCount();

	int getRowLabelColumnCount();

	int getColumnLabelRowCount();

	int getColumnSpanning(int row, int column);

	Object getDataItem(int row, int column);

	Object getColumnLabel(int row, int column);

	Object getRowLabel(int row, int column);

	LNCellFormat getCellFormat(int row, int column);

	int getRowHeight(int row);

	int getColumnWidth(int column);
}
