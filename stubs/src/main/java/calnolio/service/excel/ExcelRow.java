// Stand-in for the maker's library calnolio.service: ExcelRow with the members the project calls, values held in memory.
package calnolio.service.excel;

public class ExcelRow {

	public calnolio.service.excel.ExcelCell getOrCreateCell(int a0) {
		return null;
	}

	public int getColumnCount() {
		return 0;
	}

	public int getRowIndex() {
		return 0;
	}

	public calnolio.service.excel.ExcelCell getOrCreateCell(java.lang.Integer a0) {
		return null;
	}
}
