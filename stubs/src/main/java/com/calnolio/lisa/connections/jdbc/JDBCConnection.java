// Stand-in for the maker's library com.calnolio.lisa.connections: an open JDBC connection that is closed with try-with-resources.
package com.calnolio.lisa.connections.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public class JDBCConnection implements AutoCloseable {

	private final Connection connection;

	public JDBCConnection(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	/** A failure to close is thrown unchecked. */
	@Override
	public void close() {
		try {
			connection.close();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
