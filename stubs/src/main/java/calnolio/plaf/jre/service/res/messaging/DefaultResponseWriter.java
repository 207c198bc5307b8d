// Stand-in for the maker's library calnolio.plaf.jre.service.res.messaging: the response writer of the RES servlet; keeps the rows the RQL query selects and writes them through the result handler of the content type.
package calnolio.plaf.jre.service.res.messaging;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.text.Text;

/**
 * A row is written (as a row of the handler) when write is called; a row without data is not
 * written. The header goes before the first row; write(false) ends the message with the footer.
 * Table columns (TableField) are written as one column holding the list of their values.
 */
public class DefaultResponseWriter extends ResponseWriter {

	public static final DataField<ln.base_data.other.Skin> VIRTUAL_SKIN_FIELD = DataField.valueOf("$skin", ln.base_data.other.Skin.TYPE, true);

	public static final DataField<ln.base_data.text.Name> VIRTUAL_NAME_FIELD = DataField.valueOf("$name", ln.base_data.text.Name.TYPE, true);

	public static final DataField<ln.base_data.uri.URIPath> VIRTUAL_LOCK_FIELD = DataField.valueOf("$lock", ln.base_data.uri.URIPath.TYPE, true);

	public static final DataField<ln.base_data.uri.URIPath> VIRTUAL_PARENT_FIELD = DataField.valueOf("$parent", ln.base_data.uri.URIPath.TYPE, true);

	public static final DataField<ln.base_data.uri.URIPath> VIRTUAL_URI_FIELD = DataField.valueOf("$uri", ln.base_data.uri.URIPath.TYPE, true);

	private final ResponseResultHandler handler;
	private final OutputStream out;
	private final RQLWhereConditionInterpreter interpreter;
	private final List<String> columnNames = new ArrayList<>();
	private final Map<String, DataType> columnTypes = new LinkedHashMap<>();
	private final Map<String, Data> current = new LinkedHashMap<>();
	private final TableWriter tableWriter = new TableWriter();
	private List<String> headers;

	public DefaultResponseWriter(ResponseResultHandler handler, java.io.ByteArrayOutputStream buffer) {
		this(handler, buffer, null);
	}

	public DefaultResponseWriter(ResponseResultHandler handler, com.calnolio.lisa.io.exceptionstream.EmbeddedExceptionOutputStream stream, RQLWhereConditionInterpreter interpreter) {
		this(handler, (OutputStream) stream, interpreter);
	}

	private DefaultResponseWriter(ResponseResultHandler handler, OutputStream out, RQLWhereConditionInterpreter interpreter) {
		this.handler = handler;
		this.out = out;
		this.interpreter = interpreter;
	}

	public void setColumns(DataField[] columns) {
		super.setColumns(columns);
	}

	@Override
	protected void doSetColumns(List<Field> columns) {
		columnNames.clear();
		for (Field column : columns) {
			if (column instanceof TableField) {
				for (Field tableColumn : ((TableField) column).getColumns()) {
					addColumn(tableColumn);
				}
			} else {
				addColumn(column);
			}
		}
	}

	private void addColumn(Field column) {
		if (!(column instanceof IndexField) && !columnNames.contains(column.getName())) {
			columnNames.add(column.getName());
			if (column instanceof DataField) {
				columnTypes.put(column.getName(), ((DataField<?>) column).getDataType());
			}
		}
	}

	@Override
	public <T extends Data> void setData(DataField<T> field, T data) {
		current.put(field.getName(), data);
		columnTypes.putIfAbsent(field.getName(), field.getDataType());
	}

	@Override
	public ResponseWriter getTableWriter() {
		return tableWriter;
	}

	@Override
	public void clearCachedData() {
		current.clear();
		tableWriter.values.clear();
	}

	@Override
	public void write(boolean isTable) {
		try {
			if (!current.isEmpty() || !tableWriter.values.isEmpty()) {
				Map<String, Data> row = new LinkedHashMap<>(current);
				for (Map.Entry<String, List<Data>> e : tableWriter.values.entrySet()) {
					row.put(e.getKey(), Text.valueOf(listString(e.getValue())));
				}
				clearCachedData();
				if (interpreter == null || interpreter.matches(row)) {
					writeRow(row);
				}
			}
			if (!isTable && headers != null) {
				handler.writeFooterContent(out);
				headers = null;
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void writeRow(Map<String, Data> row) throws IOException {
		if (headers == null) {
			List<String> base = new ArrayList<>(columnNames);
			if (base.isEmpty()) {
				for (String name : row.keySet()) {
					if (!name.startsWith("$")) {
						base.add(name);
					}
				}
			}
			headers = interpreter == null ? base : interpreter.selectColumns(base);
			List<DataType> types = new ArrayList<>();
			for (String header : headers) {
				Data value = row.get(header);
				types.add(value != null ? value.getDataType() : columnTypes.getOrDefault(header, Text.TYPE));
			}
			handler.writeHeaderContent(headers, types, out);
		}
		List<ColumnResult> values = new ArrayList<>();
		for (String header : headers) {
			values.add(new ColumnResult(row.get(header)));
		}
		handler.writeRowContent(values.iterator(), out);
	}

	private static String listString(List<Data> values) {
		StringBuilder text = new StringBuilder("[");
		for (Iterator<Data> i = values.iterator(); i.hasNext();) {
			text.append(ResponseResultHandler.encode(i.next())).append(i.hasNext() ? ", " : "");
		}
		return text.append(']').toString();
	}

	/** Collects the values of the table columns of the current row, the index columns left out. */
	private static final class TableWriter extends ResponseWriter {

		private final Map<String, List<Data>> values = new LinkedHashMap<>();

		@Override
		public <T extends Data> void setData(DataField<T> field, T data) {
			if (!(field instanceof IndexField)) {
				values.computeIfAbsent(field.getName(), k -> new ArrayList<>()).add(data);
			}
		}

		@Override
		public void write(boolean isTable) {
		}

		@Override
		public ResponseWriter getTableWriter() {
			return this;
		}

		@Override
		public void clearCachedData() {
			values.clear();
		}
	}
}
