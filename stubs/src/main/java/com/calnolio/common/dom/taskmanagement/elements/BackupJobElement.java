// Stand-in for the maker's library com.calnolio.common: BackupJobElement with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements;

public class BackupJobElement extends AbstractDatabaseRelatedJobElement {

	public boolean isUseAllModelKeys() {
		return false;
	}

	public boolean isUseStandardBackupDir() {
		return false;
	}

	public Object getBackupDir() {
		return null;
	}

	public void setDeleteOldBackups(Object a0, boolean a1) {
	}

	public void setDeleteBackupsAfterInDays(Object a0, int a1) {
	}

	public void setUseStandardBackupDir(Object a0, boolean a1) {
	}

	public void setBackupDir(Object a0, java.lang.String a1) {
	}

	public Object addAttributeMapValue(Object a0, java.lang.String a1, java.lang.String a2, java.lang.String a3) {
		return null;
	}
}
