// Stand-in for the maker's library calnolio.service: the Excel file formats (97-2003 .xls, 2007 and later .xlsx).
package calnolio.service.excel;

public enum ExcelVersion {
	EXCEL_2003, EXCEL_2007;

	/** The extension of the workbook files of this version, with its dot. */
	public java.lang.String getFileExtension() {
		return this == EXCEL_2003 ? ".xls" : ".xlsx";
	}
}
