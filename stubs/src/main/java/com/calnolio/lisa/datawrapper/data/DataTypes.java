// Stand-in for the maker's library com.calnolio.lisa.datawrapper: the column types of logged or exported data.
package com.calnolio.lisa.datawrapper.data;

public enum DataTypes {
	VARCHAR_UNLIMITED, INT, LONG, BOOLEAN
}
