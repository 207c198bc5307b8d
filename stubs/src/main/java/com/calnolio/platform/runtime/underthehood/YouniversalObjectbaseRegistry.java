// Stand-in for the maker's library com.calnolio.platform: the objectbases of the apps of one database (below the given base directory), held in memory.
package com.calnolio.platform.runtime.underthehood;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YouniversalObjectbaseRegistry {

	private final List<YouniversalAppObjectbase> objectbases = new CopyOnWriteArrayList<>();

	public YouniversalObjectbaseRegistry(com.calnolio.file.DirectoryPath baseDirectory) {
	}

	/** The app objectbases known so far; none until an app brings one. */
	public java.lang.Iterable<YouniversalAppObjectbase> getObjectbases() {
		return objectbases;
	}
}
