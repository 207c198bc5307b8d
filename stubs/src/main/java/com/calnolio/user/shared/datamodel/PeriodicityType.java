// Stand-in for the maker's library com.calnolio.user: PeriodicityType, kept in memory.
package com.calnolio.user.shared.datamodel;

public enum PeriodicityType {
	;
}
