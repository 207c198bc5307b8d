// Stand-in for the maker's library com.calnolio.objectbase: ObjectbaseOptions, kept in memory.
package com.calnolio.objectbase;

public class ObjectbaseOptions {

	public static ObjectbaseOptions of() {
		return null;
	}

	public Object shallCreateDirectoryCallback(com.calnolio.file.ShallCreateDirectoryCallback a0) {
		return null;
	}
}
