// Stand-in for the maker's library calnolio.service: ExcelHandler with the members the project calls, values held in memory.
package calnolio.service.excel;

public class ExcelHandler {

	public static ExcelHandler get() {
		return null;
	}

	public calnolio.service.excel.ExcelWorkbook createWorkbook(Object a0) throws ExcelException {
		return null;
	}
}
