// Stand-in for the maker's library calnolio.service: Excel cell names (rows and columns counted from 1, columns as letters A, B, ... AA).
package calnolio.service.excel;

public final class ExcelUtil {

	private ExcelUtil() {
	}

	/** e.g. (1, 1) gives "A1". */
	public static String getCellName(int row, int column) {
		return getColumnName(column) + row;
	}

	/** e.g. ("Data", 2, 3) gives "'Data'!C2". */
	public static String getCellName(String sheetName, int row, int column) {
		return sheetPrefix(sheetName) + getCellName(row, column);
	}

	/** e.g. 1 gives "A", 27 gives "AA". */
	public static String getColumnName(int column) {
		if (column < 1) {
			throw new IllegalArgumentException("column " + column);
		}
		StringBuilder name = new StringBuilder();
		for (int c = column; c > 0; c = (c - 1) / 26) {
			name.insert(0, (char) ('A' + (c - 1) % 26));
		}
		return name.toString();
	}

	/** e.g. ("Data", 2) gives "'Data'!2:2". */
	public static String getRowName(String sheetName, int row) {
		return sheetPrefix(sheetName) + row + ":" + row;
	}

	private static String sheetPrefix(String sheetName) {
		return "'" + sheetName.replace("'", "''") + "'!";
	}

	/** An Excel error at the named cell. */
	public static ExcelException buildException(String cellName, ln.base_data.i18n.UIText message) {
		return new ExcelException(cellName + ": " + message);
	}

	/** An Excel error at the cell. */
	public static ExcelException buildException(ExcelCell cell, ln.base_data.i18n.UIText message) {
		return new ExcelException(cell + ": " + message);
	}
}
