// Stand-in for the maker's library com.calnolio.common: TaskManagementService with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.spi;

public interface TaskManagementService {

	java.lang.String getProhibitedBackupDir();

	boolean createDirectoryWithParentStructure(java.lang.String a0);

	com.calnolio.common.dom.taskmanagement.spi.PathExistenceState getPathExistenceState(java.lang.String a0);

	java.util.TimeZone getServerTimeZone();
}
