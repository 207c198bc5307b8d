// Stand-in for the maker's library calnolio.service: a row of an Apache POI sheet; cells counted from 0.
package calnolio.service.excel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class ExcelRow {

	private final Row row;

	ExcelRow(Row row) {
		this.row = row;
	}

	public ExcelCell getOrCreateCell(int columnIndex) {
		Cell cell = row.getCell(columnIndex);
		return new ExcelCell(cell != null ? cell : row.createCell(columnIndex));
	}

	public ExcelCell getOrCreateCell(Integer columnIndex) {
		return getOrCreateCell(columnIndex.intValue());
	}

	/** The cells up to the last one that is filled. */
	public int getColumnCount() {
		return Math.max(row.getLastCellNum(), 0);
	}

	/** The index of the row in its sheet, from 0. */
	public int getRowIndex() {
		return row.getRowNum();
	}
}
