/*
 * Immutable holder pairing a snapshot file and a meta info file with an alias name. All three are
 * set once in the package-private constructor, are never checked for null, and are read back only
 * through the getters.
 */
package com.calnolio.sarah.database.apps;

import java.io.File;

import ln.base_data.text.Name;

/**
 * Holds a snapshot file, a meta info file and an alias.
 */
class BlueprintFiles {
	
	private final File snapshotFile;
	private final File metaInfoFile;
	private final Name alias;
	
	BlueprintFiles(File snapshotFile, File metaInfoFile, Name alias) {
		
		this.snapshotFile = snapshotFile;
		this.metaInfoFile = metaInfoFile;
		this.alias = alias;
	}
	
	public File getSnapshotFile() {
		
		return snapshotFile;
	}
	
	public File getMetaInfoFile() {
		
		return metaInfoFile;
	}
	
	public Name getAlias() {
		
		return alias;
	}
}
