// Stand-in for the maker's library com.calnolio.lisa.widgets.filechooser: what a file chooser lets the user pick.
package com.calnolio.lisa.widgets.filechooser;

public enum FileSelectionMode {
	FILE, DIRECTORY, FILE_OR_DIRECTORY
}
