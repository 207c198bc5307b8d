// Stand-in for the maker's library com.calnolio.changeevent: the change events of the system database and of the models (tables CHANGE_EVENT and DB_LEVEL_CHANGE_EVENT, see ChangeEventReadWriteHandler).
package com.calnolio.changeevent.server;

public class PersistentChangeEventReadWriteHandler extends ChangeEventReadWriteHandler {

	/** Adds the system's change events to the backup as one file (the second argument, which the callers leave null, is not used). */
	public void fillBackupFile(ChangeEventFileHolder backupFile, Object unused) throws java.io.IOException, ln.imdb.DatabaseException {
		java.io.File file = java.io.File.createTempFile("systemChangeEvents", ".json");
		file.deleteOnExit();
		try (com.calnolio.lisa.connections.jdbc.JDBCConnection c = openSystemChangeEventDatabase(AccessType.READ)) {
			exportTables(c.getConnection(), file, CHANGE_EVENT_TABLE_NAME);
		}
		backupFile.addChangeEventFile(file);
	}

	public PersistentChangeEventReadWriteHandler(DatabaseDirectoryDelegate directories) {
		super(directories);
	}


	public static final String CHANGE_EVENT_TABLE_NAME = "CHANGE_EVENT";

	public static final String DB_LEVEL_CHANGE_EVENT_TABLE_NAME = "DB_LEVEL_CHANGE_EVENT";

	/** The system change events of the owners (closed after reading). */
	public ln.base_util.IteratorUtil.ClosableIterator<PersistentChangeEvent> readPersistentChangeEventsByOwnerOIDs(java.util.Set<java.lang.Long> ownerOIDs) {
		long[] oids = ownerOIDs.stream().mapToLong(Long::longValue).toArray();
		String in = String.join(",", java.util.Collections.nCopies(oids.length, "?"));
		try (com.calnolio.lisa.connections.jdbc.JDBCConnection c = openSystemChangeEventDatabase(AccessType.READ)) {
			return read(c.getConnection(), CHANGE_EVENT_TABLE_NAME, oids.length == 0 ? "1=0" : "OWNER_OID IN (" + in + ")", oids);
		}
	}

	/** The change events of the model whose change event database is open. */
	public ln.base_util.IteratorUtil.ClosableIterator<PersistentChangeEvent> readPersistentChangeEventsByModelKey(com.calnolio.lisa.connections.jdbc.JDBCConnection connection) {
		return read(connection.getConnection(), DB_LEVEL_CHANGE_EVENT_TABLE_NAME, "");
	}

	/** The updaters to apply to events read from backups of the given XML versions. */
	public static class LegacyCase {

		private final java.util.Set<XmlVersion> versions;
		private final com.calnolio.changeevent.server.legacy.ChangeEventLegacyUpdater[] updaters;

		public LegacyCase(java.util.Set<XmlVersion> versions, com.calnolio.changeevent.server.legacy.ChangeEventLegacyUpdater[] updaters) {
			this.versions = versions;
			this.updaters = updaters.clone();
		}

		public boolean appliesTo(XmlVersion version) {
			return versions.contains(version);
		}

		public PersistentChangeEvent update(PersistentChangeEvent event) {
			PersistentChangeEvent result = event;
			for (com.calnolio.changeevent.server.legacy.ChangeEventLegacyUpdater updater : updaters) {
				result = updater.update(result);
			}
			return result;
		}
	}

	public enum XmlVersion {
		XML_VERSION_8, XML_VERSION_9, XML_VERSION_11, XML_VERSION_12, XML_VERSION_13
	}

	/**
	 * Takes the system's change events of a backup (a file that {@link #fillBackupFile} wrote; null: the
	 * backup has none) when the system has none yet. Such files are of the current version, so no legacy
	 * case applies.
	 */
	public void executeRestorePersistentSystemChangeEvents(java.io.File changeEventFile, LegacyCase[] legacyCases) {
		if (changeEventFile == null) {
			return;
		}
		try (com.calnolio.lisa.connections.jdbc.JDBCConnection c = openSystemChangeEventDatabase(AccessType.WRITE)) {
			importTables(c.getConnection(), changeEventFile);
		} catch (java.io.IOException e) {
			throw new IllegalStateException("cannot restore the change events of " + changeEventFile, e);
		}
	}

}
