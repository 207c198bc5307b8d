// Stand-in for the maker's library calnolio.service: a cell of an Apache POI sheet, read as the text it shows.
package calnolio.service.excel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;

public class ExcelCell {

	private final Cell cell;

	ExcelCell(Cell cell) {
		this.cell = cell;
	}

	/** The text of the cell ("" when blank); a whole number without decimals, a formula by its value. */
	public String getStringValue() {
		if (cell.getCellType() == CellType.NUMERIC && !DateUtil.isCellDateFormatted(cell)
				&& cell.getNumericCellValue() == Math.rint(cell.getNumericCellValue())) {
			return Long.toString((long) cell.getNumericCellValue());
		}
		return new DataFormatter().formatCellValue(cell, cell.getSheet().getWorkbook().getCreationHelper().createFormulaEvaluator());
	}

	/** The cell's name with its sheet, e.g. 'Data'!B2. */
	@Override
	public String toString() {
		return ExcelUtil.getCellName(cell.getSheet().getSheetName(), cell.getRowIndex() + 1, cell.getColumnIndex() + 1);
	}
}
