// Stand-in for the maker's library com.calnolio.lisa.connections: opens JDBC connections and counts how often each driver was tried.
package com.calnolio.lisa.connections.jdbc;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class JDBCConnectionFactory {

	private static final Map<String, Integer> ATTEMPTS = new ConcurrentHashMap<>();

	private JDBCConnectionFactory() {
	}

	public static JDBCConnection open(String url, String user, String password) throws SQLException {
		String driver = url.startsWith("jdbc:") && url.indexOf(':', 5) > 0 ? url.substring(5, url.indexOf(':', 5)) : url;
		ATTEMPTS.merge(driver, 1, Integer::sum);
		return new JDBCConnection(DriverManager.getConnection(url, user, password));
	}

	/** How often a connection was tried per driver name. */
	public static Map<String, Integer> getJdbcDriverAttemptsMap() {
		return new TreeMap<>(ATTEMPTS);
	}
}
