package com.calnolio.sarah.shared.container.excel;

import com.calnolio.lisa.util.Map2D;
import com.calnolio.lisa.util.Map2DImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ln.base_util.FormatUtil;
import ln.base_util.LNStringTokenizer;

import calnolio.service.excel.ExcelUtil;

/**
 * Transfer container for sheet content encoded in a String, for client/server communication.
 * 
 * 
 */
public class ExcelBESheetContainer implements Serializable {

	private String excelFileName;

	private int rowCount;

	private int columnCount;

	private final Map2D values = new Map2DImpl();

	private String name;


	/**
	 * Takes saved BE sheet content and transforms it into a list of {@link ExcelBESheetContainer}.
	 * Takes the content which must have the matching format and then creates an according
	 * ExcelBESheetContainer instance with initialized values
	 * 
	 * @param objectEncoding
	 *            saved content for 1..n {@link ExcelBESheetContainer}
	 * @return the according containers
	 */
	public static List<ExcelBESheetContainer> createExcelSheetContainers(String objectEncoding) {
		final List<ExcelBESheetContainer> ibContainers = new ArrayList<ExcelBESheetContainer>(1);

		// Each token becomes one container. A non-numeric index in any token throws
		// NumberFormatException, and then no list is returned at all.
		final LNStringTokenizer st = new LNStringTokenizer(objectEncoding, "<Sheet>");
		while (st.hasMoreTokens()) {
			ibContainers.add(new ExcelBESheetContainer(st.nextToken()));
		}
		return ibContainers;
	}


	/**
	 * Factory method for a new wanted ExcelBESheetContainer by passing the necessary values
	 * 
	 * @param excelFileName
	 *            {@link ExcelBESheetContainer#getExcelFileName()}
	 * @param name
	 *            {@link ExcelBESheetContainer#getName()}
	 * @param objectEncoding
	 *            saved sheet data
	 * @return instance of ExcelBESheetContainer
	 */
	public static ExcelBESheetContainer createExcelBESheetContainer(String excelFileName,
			String name, String objectEncoding) {
		// The constructor first parses a file name and sheet name from the encoding. The two
		// assignments below then replace those parsed values with the arguments.
		final ExcelBESheetContainer container = new ExcelBESheetContainer(objectEncoding);
		container.excelFileName = excelFileName;
		container.name = name;
		return container;
	}


	/**
	 * Parsing is the only initialization. The constructor is private, so instances come only from
	 * the two factory methods.
	 */
	private ExcelBESheetContainer(String objectEncoding) {
		parseContent(objectEncoding);
	}


	/**
	 * @see ExcelUtil#getCellName(String, int, int)
	 */
	public String getCellName(int row, int col) {
		return ExcelUtil.getCellName(getName(), row, col);
	}


	/**
	 * @see ExcelUtil#getRowName(String, int)
	 */
	public String getRowName(int row) {
		return ExcelUtil.getRowName(getName(), row);
	}


	/**
	 * Get the excel file name from which this entry comes from.
	 */
	public String getExcelFileName() {
		return excelFileName;
	}


	public String getName() {
		return name;
	}


	public int getRowCount() {
		return rowCount;
	}


	public int getColumnCount() {
		return columnCount;
	}


	/**
	 * @param rowIdx
	 *            row index of value
	 * @param colIdx
	 *            column index of value
	 * @return the content found at a wanted position, empty string if nothing exists at this
	 *         position, trimmed
	 */
	public String getValue(int rowIdx, int colIdx) {
		String value = (String) values.get(rowIdx, colIdx);
		if (value == null) {
			value = "";
		}
		// Trimming happens only on read, so the stored value keeps its surrounding whitespace.
		return value.trim();
	}


	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder("ExcelFileName = ").append(excelFileName).append(
				"\n");
		// Loops use the highest indices ever added, so cells that were never set show as empty
		// strings.
		for (int row = 0; row < getRowCount(); row++) {
			result.append(row).append(": ");
			for (int col = 0; col < getColumnCount(); col++) {
				final String cellContent = getValue(row, col);
				result.append(FormatUtil.left(cellContent, 15)).append("  ");
			}
			result.append('\n');
		}
		return result.toString();
	}


	private void parseContent(String content) {
		final LNStringTokenizer einzelfelder = new LNStringTokenizer(content, "<Row>");

		// The header token before the first row marker holds the file name and then the sheet
		// name, separated by "<>".
		final LNStringTokenizer sheettokens = new LNStringTokenizer(einzelfelder.nextToken(), "<>");
		excelFileName = EdgarEncodingUtil.decodeUTF8(sheettokens.nextToken());
		name = EdgarEncodingUtil.decodeUTF8(sheettokens.nextToken());

		// each field is encoded as column<>row<>value, both indices 1-based
		while (einzelfelder.hasMoreTokens()) {
			final LNStringTokenizer einzelfeld = new LNStringTokenizer(einzelfelder.nextToken(), "<>");
			// The column comes first in the encoding. For example, "3<>2<>x" stores "x" at row 1,
			// column 2.
			final int colIdx = Integer.parseInt(einzelfeld.nextToken()) - 1;
			final int rowIdx = Integer.parseInt(einzelfeld.nextToken()) - 1;
			final String value = EdgarEncodingUtil.decodeUTF8(einzelfeld.nextToken());
			addValue(rowIdx, colIdx, value);
		}
	}


	/**
	 * Fills the container with the given parameters.
	 * 
	 * @param rowIdx
	 *            row index of content
	 * @param colIdx
	 *            column index of content
	 * @param content
	 *            String value to set the content of the position row and col
	 */
	public void addValue(int rowIdx, int colIdx, Object content) {
		// getValue casts to String, so the content stored here must be a String or null for reads
		// to succeed.
		values.put(rowIdx, colIdx, content);
		// Counts are one more than the highest index ever added and never shrink. For example,
		// adding only cell (4, 1) gives rowCount 5 and columnCount 2.
		rowCount = Math.max(rowCount, rowIdx + 1);
		columnCount = Math.max(columnCount, colIdx + 1);
	}
}
