// Stand-in for the maker's library com.calnolio.lnswmgr_update: InstallationContext, kept in memory.
package com.calnolio.lnswmgr_update;

public class InstallationContext {

	public void addCreatedFile(com.calnolio.file.FilePath a0) {
	}
}
