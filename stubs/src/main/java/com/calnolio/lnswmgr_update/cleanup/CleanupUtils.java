// Stand-in for the maker's library com.calnolio.lnswmgr_update: CleanupUtils with the members the project calls, values held in memory.
package com.calnolio.lnswmgr_update.cleanup;

public class CleanupUtils {

	public static void deleteNewProgramsDir(com.calnolio.file.DirectoryPath a0) {
	}
}
