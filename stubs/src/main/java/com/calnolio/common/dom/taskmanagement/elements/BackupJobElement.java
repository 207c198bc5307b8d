// Stand-in for the maker's library com.calnolio.common: BackupJobElement, a DOM element whose settings are kept as attributes of the node (saved with the DOM).
package com.calnolio.common.dom.taskmanagement.elements;

public class BackupJobElement extends AbstractDatabaseRelatedJobElement {

	/** Whether all databases are backed up (attribute "useAllDatabases", as the backup job reads it; true if unset). */
	public boolean isUseAllModelKeys() {
		return !Boolean.FALSE.equals(getValue("useAllDatabases"));
	}

	/** Whether the backups go to the standard folder (true if unset, as the backup job reads it). */
	public boolean isUseStandardBackupDir() {
		return !Boolean.FALSE.equals(getValue("useStandardBackupDir"));
	}

	public java.lang.String getBackupDir() {
		return (java.lang.String) getValue("backupDir");
	}

	public void setDeleteOldBackups(Object context, boolean value) {
		setValue(context, "deleteOldBackups", value);
	}

	public void setDeleteBackupsAfterInDays(Object context, int value) {
		setValue(context, "deleteBackupsAfterInDays", value);
	}

	public void setUseStandardBackupDir(Object context, boolean value) {
		setValue(context, "useStandardBackupDir", value);
	}

	public void setBackupDir(Object context, java.lang.String value) {
		setValue(context, "backupDir", value);
	}

}
