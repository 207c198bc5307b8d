// Stand-in for the maker's library calnolio.service: ExcelSheet with the members the project calls, values held in memory.
package calnolio.service.excel;

public class ExcelSheet {

	public calnolio.service.excel.ExcelRow getOrCreateRow(int a0) {
		return null;
	}

	public int getRowCount() {
		return 0;
	}

	public ln.base_data.text.Name getName() {
		return null;
	}

	public Object getOrCreateCell(int a0, int a1) {
		return null;
	}
}
