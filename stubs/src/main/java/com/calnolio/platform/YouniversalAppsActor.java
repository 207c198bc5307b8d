// Stand-in for the maker's library com.calnolio.platform: YouniversalAppsActor with the members the project calls, values held in memory.
package com.calnolio.platform;

public class YouniversalAppsActor {

	public YouniversalAppsActor(java.lang.String a0, com.calnolio.file.DirectoryPath a1) {
	}
}
