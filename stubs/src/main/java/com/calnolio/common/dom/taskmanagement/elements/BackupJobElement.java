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

	public void setDeleteOldBackups(Object a0, boolean a1) {
		setValue(a0, "deleteOldBackups", a1);
	}

	public void setDeleteBackupsAfterInDays(Object a0, int a1) {
		setValue(a0, "deleteBackupsAfterInDays", a1);
	}

	public void setUseStandardBackupDir(Object a0, boolean a1) {
		setValue(a0, "useStandardBackupDir", a1);
	}

	public void setBackupDir(Object a0, java.lang.String a1) {
		setValue(a0, "backupDir", a1);
	}

}
