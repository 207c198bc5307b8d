// Stand-in for the maker's library com.calnolio.changeevent: keeps change events in an embedded H2 database ("changeevents") in the database directory of a model (or the system database directory).
package com.calnolio.changeevent.server;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import ln.base_data.time.point.UTC_MS;
import ln.base_util.IteratorUtil;
import ln.imdb.ModuleIMDB;
import ln.imdb.string.ModelKey;

public class ChangeEventReadWriteHandler {

	/** Whether the change event database is opened for reading or writing. */
	public enum AccessType {
		READ, WRITE
	}

	static final ObjectMapper JSON = new ObjectMapper();

	private final DatabaseDirectoryDelegate directories;

	/** The directories of the server's databases, as the last handler made names them; null until one is made. */
	private static volatile DatabaseDirectoryDelegate serverDirectories;

	public ChangeEventReadWriteHandler(DatabaseDirectoryDelegate directories) {
		this.directories = directories;
		serverDirectories = directories;
	}

	/**
	 * The change event database of the IMDB: a model's own when the model is kept in files, else (the
	 * server's own databases: users, configuration) the system's.
	 */
	public JDBCConnection openChangeEventDatabase(ModuleIMDB imdb, AccessType access) {
		return isModel(imdb) ? openChangeEventDatabase(imdb.getModelKey(), access) : openSystemChangeEventDatabase(access);
	}

	static boolean isModel(ModuleIMDB imdb) {
		return imdb != null && imdb.getModelKey() != null && imdb.getDatabase() instanceof ln.imdb.FileBasedDatabase;
	}

	/** The change event database of the IMDB as {@link #openChangeEventDatabase(ModuleIMDB, AccessType)}; null before the server made a handler. */
	static JDBCConnection openForServer(ModuleIMDB imdb, AccessType access) {
		DatabaseDirectoryDelegate directories = serverDirectories;
		return directories == null ? null : new ChangeEventReadWriteHandler(directories).openChangeEventDatabase(imdb, access);
	}

	public JDBCConnection openChangeEventDatabase(ModelKey modelKey, AccessType access) {
		File dir = directories.getCurrentDatabaseDirectory(modelKey);
		return open(dir.toPath(), access);
	}

	public JDBCConnection openSystemChangeEventDatabase(AccessType access) {
		return open(directories.getSystemDatabaseDirectory(), access);
	}

	private static JDBCConnection open(Path directory, AccessType access) {
		try {
			java.nio.file.Files.createDirectories(directory);
			Connection c = DriverManager.getConnection("jdbc:h2:file:" + directory.resolve("changeevents").toAbsolutePath(), "sa", "");
			c.setReadOnly(access == AccessType.READ);
			return new JDBCConnection(c);
		} catch (SQLException | java.io.IOException e) {
			throw new IllegalStateException("cannot open the change event database in " + directory, e);
		}
	}

	static void ensureTable(Connection c, String table) throws SQLException {
		try (Statement s = c.createStatement()) {
			s.execute("CREATE TABLE IF NOT EXISTS " + table + " (ID BIGINT AUTO_INCREMENT PRIMARY KEY, OWNER_OID BIGINT, TS BIGINT,"
					+ " USER_OID BIGINT, CATEGORY SMALLINT, CONTEXT_OID BIGINT, ACTION INT, PARAMS VARCHAR, SYSTEM_EVENT BOOLEAN, USER_NAME VARCHAR, OWNER_NAME VARCHAR)");
			s.execute("ALTER TABLE " + table + " ADD COLUMN IF NOT EXISTS USER_NAME VARCHAR");
			s.execute("ALTER TABLE " + table + " ADD COLUMN IF NOT EXISTS OWNER_NAME VARCHAR");
		}
	}

	/** Writes the events; the database gives them their ids. */
	public void writePersistentChangeEventsWithAutoincrementID(JDBCConnection connection, String table, Iterator<PersistentChangeEvent> events) {
		write(connection.getConnection(), table, events);
	}

	static void write(Connection c, String table, Iterator<? extends PersistentChangeEvent> events) {
		try {
			ensureTable(c, table);
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + table
					+ " (OWNER_OID, TS, USER_OID, CATEGORY, CONTEXT_OID, ACTION, PARAMS, SYSTEM_EVENT, USER_NAME, OWNER_NAME) VALUES (?,?,?,?,?,?,?,?,?,?)")) {
				while (events.hasNext()) {
					PersistentChangeEvent e = events.next();
					ps.setLong(1, e.getOwnerOID());
					ps.setLong(2, e.getTime());
					ps.setLong(3, e.getUserOID());
					ps.setShort(4, e.getCategoryID());
					ps.setLong(5, e.getContextOID());
					ps.setInt(6, e.getActionID());
					ps.setString(7, JSON.writeValueAsString(e.getParameters()));
					ps.setBoolean(8, e.isSystemEvent());
					ps.setString(9, e.getUserName());
					ps.setString(10, e.getOwnerName());
					ps.addBatch();
				}
				ps.executeBatch();
			}
		} catch (SQLException | JsonProcessingException e) {
			throw new IllegalStateException("cannot write change events to " + table, e);
		}
	}

	/** Writes the events of the tables to the file (JSON: per table its events, oldest first); a table not made yet has none. */
	static void exportTables(Connection c, File file, String... tables) throws java.io.IOException {
		java.util.Map<String, List<java.util.Map<String, Object>>> content = new java.util.LinkedHashMap<>();
		for (String table : tables) {
			List<java.util.Map<String, Object>> rows = new ArrayList<>();
			try (IteratorUtil.ClosableIterator<PersistentChangeEvent> it = read(c, table, "")) {
				while (it.hasNext()) {
					PersistentChangeEvent e = it.next();
					java.util.Map<String, Object> row = new java.util.LinkedHashMap<>();
					row.put("owner", e.getOwnerOID());
					row.put("time", e.getTime());
					row.put("userOID", e.getUserOID());
					row.put("userName", e.getUserName());
					row.put("ownerName", e.getOwnerName());
					row.put("category", e.getCategoryID());
					row.put("context", e.getContextOID());
					row.put("action", e.getActionID());
					row.put("params", e.getParameters());
					row.put("system", e.isSystemEvent());
					rows.add(row);
				}
			}
			content.put(table, rows);
		}
		JSON.writeValue(file, content);
	}

	/**
	 * Adds the events of a file that {@link #exportTables} wrote to the tables of the database that hold
	 * none yet: the server reads its own database back from its backup at every start, and its events
	 * are there already.
	 */
	static void importTables(Connection c, File file) throws java.io.IOException {
		java.util.Map<String, List<java.util.Map<String, Object>>> content = JSON.readValue(file,
				new TypeReference<java.util.Map<String, List<java.util.Map<String, Object>>>>() {
				});
		for (java.util.Map.Entry<String, List<java.util.Map<String, Object>>> table : content.entrySet()) {
			try (IteratorUtil.ClosableIterator<PersistentChangeEvent> existing = read(c, table.getKey(), "")) {
				if (existing.hasNext()) {
					continue;
				}
			}
			List<PersistentChangeEvent> events = new ArrayList<>();
			for (java.util.Map<String, Object> row : table.getValue()) {
				events.add(new PersistentChangeEvent(-1, number(row, "owner"), UTC_MS.valueOf(number(row, "time")), number(row, "userOID"),
						(String) row.get("userName"), (String) row.get("ownerName"), (short) number(row, "category"), number(row, "context"), (int) number(row, "action"),
						JSON.convertValue(row.get("params"), new TypeReference<List<PersistentChangeEventParameter>>() {
						}), Boolean.TRUE.equals(row.get("system"))));
			}
			write(c, table.getKey(), events.iterator());
		}
	}

	private static long number(java.util.Map<String, Object> row, String key) {
		return ((Number) row.get(key)).longValue();
	}

	/** The events of the table that the condition (SQL with a ? for each value, may be empty) selects, oldest first. */
	static IteratorUtil.ClosableIterator<PersistentChangeEvent> read(Connection c, String table, String condition, long... values) {
		List<PersistentChangeEvent> result = new ArrayList<>();
		try {
			boolean exists;
			try (ResultSet rs = c.getMetaData().getTables(null, null, table.toUpperCase(), null)) {
				exists = rs.next();
			}
			if (exists) {
				try (PreparedStatement s = c.prepareStatement("SELECT ID, OWNER_OID, TS, USER_OID, CATEGORY, CONTEXT_OID, ACTION, PARAMS,"
						+ " SYSTEM_EVENT, USER_NAME, OWNER_NAME FROM " + table + (condition.isEmpty() ? "" : " WHERE " + condition) + " ORDER BY ID")) {
					for (int i = 0; i < values.length; i++) {
						s.setLong(i + 1, values[i]);
					}
					ResultSet rs = s.executeQuery();
					while (rs.next()) {
						List<PersistentChangeEventParameter> params = JSON.readValue(rs.getString(8),
								new TypeReference<List<PersistentChangeEventParameter>>() {
								});
						result.add(new PersistentChangeEvent(rs.getLong(1), rs.getLong(2), UTC_MS.valueOf(rs.getLong(3)), rs.getLong(4),
								rs.getString(10), rs.getString(11), rs.getShort(5), rs.getLong(6), rs.getInt(7), params, rs.getBoolean(9)));
					}
				}
			}
		} catch (SQLException | JsonProcessingException e) {
			throw new IllegalStateException("cannot read change events from " + table, e);
		}
		Iterator<PersistentChangeEvent> it = result.iterator();
		return new IteratorUtil.ClosableIterator<PersistentChangeEvent>() {

			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public PersistentChangeEvent next() {
				if (!it.hasNext()) {
					throw new NoSuchElementException();
				}
				return it.next();
			}

			@Override
			public void close() {
			}
		};
	}
}
