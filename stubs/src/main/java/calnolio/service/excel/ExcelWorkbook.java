// Stand-in for the maker's library calnolio.service: ExcelWorkbook with the members the project calls, values held in memory.
package calnolio.service.excel;

public class ExcelWorkbook {

	public int getSheetCount() {
		return 0;
	}

	public calnolio.service.excel.ExcelSheet getSheet(int a0) {
		return null;
	}
}
