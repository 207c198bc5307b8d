// Stand-in for the maker's library com.calnolio.platform: YouniversalObjectbaseRegistry with the members the project calls, values held in memory.
package com.calnolio.platform.runtime.underthehood;

public class YouniversalObjectbaseRegistry {

	public java.lang.Iterable<com.calnolio.platform.runtime.underthehood.YouniversalAppObjectbase> getObjectbases() {
		return null;
	}

	public YouniversalObjectbaseRegistry(com.calnolio.file.DirectoryPath a0) {
	}
}
