// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: reads the rows of a request message, column by column; here rows held in memory.
package calnolio.plaf.jre.service.res.messaging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;

import calnolio.api.rest.exceptions.ResourceException;

public class RequestReader {

	private final List<Map<String, Object>> rows;

	public RequestReader() {
		this(new ArrayList<>());
	}

	/** A reader of the given rows: column name to a Data value, or to a list of rows for a table column. */
	public RequestReader(List<Map<String, Object>> rows) {
		this.rows = rows;
	}

	/** Fails when a mandatory column is missing in a row. */
	public void checkColumns(Field[] columns) throws ResourceException {
		for (Map<String, Object> row : rows) {
			for (Field column : columns) {
				if (column.isMandatory() && row.get(column.getName()) == null) {
					throw ContractViolationException.mandatoryDataMissing(column);
				}
			}
		}
	}

	public void checkSingleRow() throws ResourceException {
		if (rows.size() > 1) {
			throw new ContractViolationException("A single row was expected, but the request has " + rows.size());
		}
	}

	/** The value of the column in the first row, the default value if there is none. */
	@SuppressWarnings("unchecked")
	public <T extends Data> T getData(DataField<T> field, T defaultValue) throws ResourceException {
		if (rows.isEmpty()) {
			return defaultValue;
		}
		Object value = rows.get(0).get(field.getName());
		return value == null ? defaultValue : convert(field, value);
	}

	/** The values of the column over all rows. */
	@SuppressWarnings("unchecked")
	public <T extends Data> Iterator<T> getDataIterator(DataField<T> field) throws ResourceException {
		List<T> values = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			Object value = row.get(field.getName());
			if (value != null) {
				values.add(convert(field, value));
			}
		}
		return values.iterator();
	}

	/** The value as a value of the column's type; texts read from a request body are decoded. */
	@SuppressWarnings("unchecked")
	private static <T extends Data> T convert(DataField<T> field, Object value) {
		return field.getDataType() == null ? (T) value : field.getDataType().convert(value);
	}

	/** Reads a header line of column names and one row per further line, split by the given reader of a line into cells; empty cells are left out. */
	protected static List<Map<String, Object>> readRows(java.io.BufferedReader in, java.util.function.Function<String, List<String>> cells) throws java.io.IOException {
		List<Map<String, Object>> rows = new ArrayList<>();
		String line = in.readLine();
		if (line == null) {
			return rows;
		}
		List<String> header = cells.apply(line);
		while ((line = in.readLine()) != null) {
			if (line.isEmpty()) {
				continue;
			}
			List<String> values = cells.apply(line);
			Map<String, Object> row = new LinkedHashMap<>();
			for (int i = 0; i < header.size() && i < values.size(); i++) {
				if (!values.get(i).isEmpty()) {
					row.put(header.get(i).trim(), values.get(i));
				}
			}
			rows.add(row);
		}
		return rows;
	}

	/** A reader of the rows of the table column in the first row. */
	@SuppressWarnings("unchecked")
	public RequestReader getReader(TableField field) {
		Object table = rows.isEmpty() ? null : rows.get(0).get(field.getName());
		return new RequestReader(table instanceof List ? (List<Map<String, Object>>) table : new ArrayList<>());
	}

	public boolean isReaderContentEmpty() {
		for (Map<String, Object> row : rows) {
			if (!row.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** Adds a row (column name to value) to the message. */
	public void addRow(Map<String, Object> row) {
		rows.add(new LinkedHashMap<>(row));
	}
}
