// Stand-in for the maker's library calnolio.service: ExcelWorkbook with the members the project calls, values held in memory.
package calnolio.service.excel;

public class ExcelWorkbook {

	public Object getSheetCount() {
		return null;
	}

	public calnolio.service.excel.ExcelSheet getSheet(int a0) {
		return null;
	}
}
