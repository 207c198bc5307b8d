// Stand-in for the maker's library com.calnolio.file: ShallClearDirectoryCallback with the members the project calls, values held in memory.
package com.calnolio.file;

public enum ShallClearDirectoryCallback {
	CLEAR;
}
