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

	@Override
	public void close() throws SQLException {
		connection.close();
	}
}
