// Stand-in for the maker's library com.calnolio.file: the constants of ShallCreateDirectoryCallback that the project names.
package com.calnolio.file;

public enum ShallCreateDirectoryCallback {
	CREATE;
}
