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

	private static final ObjectMapper JSON = new ObjectMapper();

	private final DatabaseDirectoryDelegate directories;

	public ChangeEventReadWriteHandler(DatabaseDirectoryDelegate directories) {
		this.directories = directories;
	}

	/** The change event database of the model of the IMDB (the system database when it has no model key). */
	public JDBCConnection openChangeEventDatabase(ModuleIMDB imdb, AccessType access) {
		ModelKey key = imdb == null ? null : imdb.getModelKey();
		return key == null ? openSystemChangeEventDatabase(access) : openChangeEventDatabase(key, access);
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
					+ " USER_OID BIGINT, CATEGORY SMALLINT, CONTEXT_OID BIGINT, ACTION INT, PARAMS VARCHAR, SYSTEM_EVENT BOOLEAN)");
		}
	}

	/** Writes the events; the database gives them their ids. */
	public void writePersistentChangeEventsWithAutoincrementID(JDBCConnection connection, String table, Iterator<PersistentChangeEvent> events) {
		Connection c = connection.getConnection();
		try {
			ensureTable(c, table);
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + table
					+ " (OWNER_OID, TS, USER_OID, CATEGORY, CONTEXT_OID, ACTION, PARAMS, SYSTEM_EVENT) VALUES (?,?,?,?,?,?,?,?)")) {
				while (events.hasNext()) {
					PersistentChangeEvent e = events.next();
					ps.setLong(1, e.getOwnerOID());
					ps.setLong(2, e.getTimestamp() == null || e.getTimestamp().isNIL() ? System.currentTimeMillis() : e.getTimestamp().toEpochMillis());
					ps.setLong(3, e.getUserOID());
					ps.setShort(4, e.getCategoryID());
					ps.setLong(5, e.getContextOID());
					ps.setInt(6, e.getActionID());
					ps.setString(7, JSON.writeValueAsString(e.getParameters()));
					ps.setBoolean(8, e.isSystemEvent());
					ps.addBatch();
				}
				ps.executeBatch();
			}
		} catch (SQLException | JsonProcessingException e) {
			throw new IllegalStateException("cannot write change events to " + table, e);
		}
	}

	/** The events of the table that the condition (SQL, may be empty) selects, oldest first. */
	static IteratorUtil.ClosableIterator<PersistentChangeEvent> read(Connection c, String table, String condition) {
		List<PersistentChangeEvent> result = new ArrayList<>();
		try {
			boolean exists;
			try (ResultSet rs = c.getMetaData().getTables(null, null, table.toUpperCase(), null)) {
				exists = rs.next();
			}
			if (exists) {
				try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT ID, OWNER_OID, TS, USER_OID, CATEGORY,"
						+ " CONTEXT_OID, ACTION, PARAMS, SYSTEM_EVENT FROM " + table + (condition.isEmpty() ? "" : " WHERE " + condition)
						+ " ORDER BY ID")) {
					while (rs.next()) {
						List<PersistentChangeEventParameter> params = JSON.readValue(rs.getString(8),
								new TypeReference<List<PersistentChangeEventParameter>>() {
								});
						result.add(new PersistentChangeEvent(rs.getLong(1), rs.getLong(2), UTC_MS.valueOf(rs.getLong(3)), rs.getLong(4),
								rs.getShort(5), rs.getLong(6), rs.getInt(7), params, rs.getBoolean(9)));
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
