// Stand-in for the maker's library com.calnolio.common: the interface TaskManagementService: the members that the project's classes implement or call, no state of its own.
package com.calnolio.common.dom.taskmanagement.spi;

public interface TaskManagementService {

	java.lang.String getProhibitedBackupDir();

	boolean createDirectoryWithParentStructure(java.lang.String path);

	com.calnolio.common.dom.taskmanagement.spi.PathExistenceState getPathExistenceState(java.lang.String path);

	java.util.TimeZone getServerTimeZone();
}
