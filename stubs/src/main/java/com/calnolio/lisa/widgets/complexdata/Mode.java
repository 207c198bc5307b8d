// Stand-in for the maker's library com.calnolio.lisa.widgets.complexdata: whether a complex data dialog shows or edits.
package com.calnolio.lisa.widgets.complexdata;

public enum Mode {
	READ, WRITE
}
