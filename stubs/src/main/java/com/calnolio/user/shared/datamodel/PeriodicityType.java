// Stand-in for the maker's library com.calnolio.user: the unit of the period after which a password must be changed.
package com.calnolio.user.shared.datamodel;

public enum PeriodicityType {
	DAYS, WEEKS, MONTHS
}
