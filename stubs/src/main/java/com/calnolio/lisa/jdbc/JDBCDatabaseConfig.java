// Stand-in for the maker's library com.calnolio.lisa.jdbc: where a JDBC database is (host or full JDBC URL, port, user, password) and a connection test.
package com.calnolio.lisa.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class JDBCDatabaseConfig implements java.io.Serializable {

	private final String host;
	private final String user;
	private final String password;
	private final String port;

	public JDBCDatabaseConfig(String host, String user, String password, String port) {
		this.host = host;
		this.user = user;
		this.password = password;
		this.port = port;
	}

	/** The host if it is a JDBC URL already, else an H2 server database on host and port. */
	public String getURL() {
		return host.startsWith("jdbc:") ? host : "jdbc:h2:tcp://" + host + (port == null || port.isEmpty() ? "" : ":" + port) + "/changeevents";
	}

	public Connection openConnection() throws SQLException {
		return DriverManager.getConnection(getURL(), user, password);
	}

	public void testConnection() throws SQLException {
		try (Connection c = openConnection()) {
			if (!c.isValid(5)) {
				throw new SQLException("Connection not valid: " + getURL());
			}
		}
	}

	public String getHost() {
		return host;
	}

	public String getUser() {
		return user;
	}

	public String getPort() {
		return port;
	}
}
