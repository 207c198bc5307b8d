// Stand-in for the maker's library com.calnolio.lisa.report: decides the format and kind of the cells of a report table.
package com.calnolio.lisa.report;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

public interface SimpleTableReportCellHandler {

	void enhanceFormat(int modelRowIndex, int modelColumnIndex, LNCellFormat cellFormat, Object rowKey, Object columnKey);

	LNTableCellType getCellType(Object rowKey, Object columnKey);
}
