// Stand-in for the maker's library com.calnolio.file: the constants of ShallClearDirectoryCallback that the project names.
package com.calnolio.file;

public enum ShallClearDirectoryCallback {
	CLEAR;
}
