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
		return value == null ? defaultValue : (T) value;
	}

	/** The values of the column over all rows. */
	@SuppressWarnings("unchecked")
	public <T extends Data> Iterator<T> getDataIterator(DataField<T> field) throws ResourceException {
		List<T> values = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			Object value = row.get(field.getName());
			if (value != null) {
				values.add((T) value);
			}
		}
		return values.iterator();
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
