// Stand-in for the maker's library com.calnolio.lisa.excel: something that can be exported as a sheet of an Excel workbook.
package com.calnolio.lisa.excel.export;

import ln.base_data.Data;

public interface ExcelExportObject {

	/** Called once before the sheet is written. */
	void prepareExport();

	Data getSheetName();
}
