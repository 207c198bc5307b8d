// Stand-in for the maker's library com.calnolio.lisa.connections: a table of a database (schema and name) and its column names.
package com.calnolio.lisa.connections;

import java.util.ArrayList;
import java.util.List;

public class TableSchemaContainer implements java.io.Serializable {

	private final String schema;
	private final String table;
	private final List<String> columns;

	public TableSchemaContainer(String schema, String table, List<String> columns) {
		this.schema = schema;
		this.table = table;
		this.columns = new ArrayList<>(columns);
	}

	public String getSchema() {
		return schema;
	}

	public List<String> getColumns() {
		return new ArrayList<>(columns);
	}

	@Override
	public String toString() {
		return schema == null || schema.isEmpty() ? table : schema + "." + table;
	}
}
