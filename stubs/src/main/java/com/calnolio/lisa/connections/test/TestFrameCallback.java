// Stand-in for the maker's library com.calnolio.lisa.connections: how the table-information frame of a database connection behaves and where chosen tables go.
package com.calnolio.lisa.connections.test;

import java.util.List;

import com.calnolio.lisa.connections.TableSchemaContainer;

public interface TestFrameCallback {

	/** Receives what the query frame of the connection reports. */
	interface QueryFrameCallback {
	}

	boolean isAddTableHyperlinkVisible();

	boolean isSingleSelection();

	QueryFrameCallback getJDBCQueryFrameCallback();

	void addTables(List<TableSchemaContainer> schemaContainers);
}
