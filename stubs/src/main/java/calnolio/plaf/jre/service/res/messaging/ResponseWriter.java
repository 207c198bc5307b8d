// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: writes the rows of a response message, column by column; here rows kept in memory.
package calnolio.plaf.jre.service.res.messaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;

public class ResponseWriter {

	private final List<Field> columns = new ArrayList<>();
	private Map<Field, Data> row = new LinkedHashMap<>();
	private final List<Map<Field, Data>> rows = new ArrayList<>();

	public void setColumns(Field[] columns) {
		this.columns.clear();
		this.columns.addAll(Arrays.asList(columns));
		doSetColumns(Collections.unmodifiableList(this.columns));
	}

	/** Told the columns of the message when they are set. */
	protected void doSetColumns(List<Field> columns) {
	}

	public List<Field> getColumns() {
		return Collections.unmodifiableList(columns);
	}

	public <T extends Data> void setData(DataField<T> field, T data) {
		row.put(field, data);
	}

	/** Ends the current row. */
	public void write(boolean isTable) {
		rows.add(row);
		row = new LinkedHashMap<>();
	}

	/** A writer for the rows of a table column. */
	public ResponseWriter getTableWriter() {
		return new ResponseWriter();
	}

	/** Drops the data of the row not yet written. */
	public void clearCachedData() {
		row.clear();
	}

	public List<Map<Field, Data>> getRows() {
		return Collections.unmodifiableList(rows);
	}
}
