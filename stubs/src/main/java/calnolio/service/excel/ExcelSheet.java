// Stand-in for the maker's library calnolio.service: a sheet of an Apache POI workbook; rows and cells counted from 0.
package calnolio.service.excel;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class ExcelSheet {

	private final Sheet sheet;

	ExcelSheet(Sheet sheet) {
		this.sheet = sheet;
	}

	public ExcelRow getOrCreateRow(int rowIndex) {
		Row row = sheet.getRow(rowIndex);
		return new ExcelRow(row != null ? row : sheet.createRow(rowIndex));
	}

	/** The rows up to the last one that is filled. */
	public int getRowCount() {
		return sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1;
	}

	public String getName() {
		return sheet.getSheetName();
	}

	public ExcelCell getOrCreateCell(int rowIndex, int columnIndex) {
		return getOrCreateRow(rowIndex).getOrCreateCell(columnIndex);
	}
}
