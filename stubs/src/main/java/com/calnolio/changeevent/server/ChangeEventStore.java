// Stand-in for the maker's library com.calnolio.changeevent: where the change event protocol of a database is kept: the table CHANGE_EVENT of its change event database (ChangeEventReadWriteHandler), in memory before the server named its directories.
package com.calnolio.changeevent.server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.calnolio.changeevent.database.model.ChangeEvent;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;

import ln.base_util.IteratorUtil;
import ln.imdb.ModuleIMDB;

public final class ChangeEventStore {

	private final ModuleIMDB imdb;
	private final List<ChangeEvent> events = new CopyOnWriteArrayList<>();

	/** The protocol of the database of the IMDB (null: of the process, in memory). */
	public ChangeEventStore(ModuleIMDB imdb) {
		this.imdb = imdb;
	}

	private JDBCConnection open(ChangeEventReadWriteHandler.AccessType access) {
		return imdb == null ? null : ChangeEventReadWriteHandler.openForServer(imdb, access);
	}

	public void add(ChangeEvent event) {
		try (JDBCConnection c = open(ChangeEventReadWriteHandler.AccessType.WRITE)) {
			if (c == null) {
				events.add(event);
			} else {
				ChangeEventReadWriteHandler.write(c.getConnection(), PersistentChangeEventReadWriteHandler.CHANGE_EVENT_TABLE_NAME,
						Collections.singletonList((PersistentChangeEvent) event).iterator());
			}
		}
	}

	/** The events of the owner (-1: all), oldest first. */
	public List<ChangeEvent> read(long ownerOID) {
		List<ChangeEvent> result = new ArrayList<>();
		try (JDBCConnection c = open(ChangeEventReadWriteHandler.AccessType.READ)) {
			if (c == null) {
				events.stream().filter(e -> ownerOID == -1 || e.getOwnerOID() == ownerOID).forEach(result::add);
			} else {
				try (IteratorUtil.ClosableIterator<PersistentChangeEvent> it = ownerOID == -1
						? ChangeEventReadWriteHandler.read(c.getConnection(), PersistentChangeEventReadWriteHandler.CHANGE_EVENT_TABLE_NAME, "")
						: ChangeEventReadWriteHandler.read(c.getConnection(), PersistentChangeEventReadWriteHandler.CHANGE_EVENT_TABLE_NAME,
								"OWNER_OID = ?", ownerOID)) {
					it.forEachRemaining(result::add);
				}
			}
		}
		return result;
	}

	/** A file of the protocol and of the server's events about the database, for a backup. */
	public File export() throws IOException {
		File file = File.createTempFile("changeEvents", ".json");
		file.deleteOnExit();
		try (JDBCConnection c = open(ChangeEventReadWriteHandler.AccessType.READ)) {
			if (c != null) {
				ChangeEventReadWriteHandler.exportTables(c.getConnection(), file, PersistentChangeEventReadWriteHandler.CHANGE_EVENT_TABLE_NAME,
						PersistentChangeEventReadWriteHandler.DB_LEVEL_CHANGE_EVENT_TABLE_NAME);
			} else {
				ChangeEventReadWriteHandler.JSON.writeValue(file, Collections.emptyMap());
			}
		}
		return file;
	}

	/** Adds the events of a file that {@link #export()} wrote. */
	public void restore(File file) {
		try (JDBCConnection c = open(ChangeEventReadWriteHandler.AccessType.WRITE)) {
			if (c != null) {
				ChangeEventReadWriteHandler.importTables(c.getConnection(), file);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot restore the change events of " + file, e);
		}
	}
}
