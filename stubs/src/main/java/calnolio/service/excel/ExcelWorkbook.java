// Stand-in for the maker's library calnolio.service: ExcelWorkbook, kept in memory.
package calnolio.service.excel;

public class ExcelWorkbook {

	public Object getSheetCount() {
		return null;
	}

	public calnolio.service.excel.ExcelSheet getSheet(int a0) {
		return null;
	}
}
