// Stand-in for the maker's library calnolio.service: ExcelSheet with the members the project calls, values held in memory.
package calnolio.service.excel;

public class ExcelSheet {

	public calnolio.service.excel.ExcelRow getOrCreateRow(int a0) {
		return null;
	}

	public int getRowCount() {
		return 0;
	}

	public String getName() {
		return null;
	}

	public calnolio.service.excel.ExcelCell getOrCreateCell(int a0, int a1) {
		return null;
	}
}
