// Stand-in for the maker's library com.calnolio.file: ShallClearDirectoryCallback, kept in memory.
package com.calnolio.file;

public enum ShallClearDirectoryCallback {
	CLEAR;
}
