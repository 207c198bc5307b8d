// Stand-in for the maker's library calnolio.service: ExcelVersion with the members the project calls, values held in memory.
package calnolio.service.excel;

public enum ExcelVersion {
	EXCEL_2003, EXCEL_2007;

	public java.lang.String getFileExtension() {
		return null;
	}
}
