// Stand-in for the maker's library calnolio.service: a workbook read by Apache POI, sheet by sheet.
package calnolio.service.excel;

import org.apache.poi.ss.usermodel.Workbook;

public class ExcelWorkbook {

	private final Workbook workbook;

	ExcelWorkbook(Workbook workbook) {
		this.workbook = workbook;
	}

	public int getSheetCount() {
		return workbook.getNumberOfSheets();
	}

	public ExcelSheet getSheet(int index) {
		return new ExcelSheet(workbook.getSheetAt(index));
	}
}
