// Stand-in for the maker's library com.calnolio.file: ShallCreateDirectoryCallback, kept in memory.
package com.calnolio.file;

public enum ShallCreateDirectoryCallback {
	CREATE;
}
