// Stand-in for the maker's library com.calnolio.file: ShallCreateDirectoryCallback with the members the project calls, values held in memory.
package com.calnolio.file;

public enum ShallCreateDirectoryCallback {
	CREATE;
}
