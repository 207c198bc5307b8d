// Stand-in for the maker's library com.calnolio.lnswmgr_update: InstallationContext with the members the project calls, values held in memory.
package com.calnolio.lnswmgr_update;

public class InstallationContext {

	public void addCreatedFile(com.calnolio.file.FilePath a0) {
	}
}
