// Stand-in for the maker's library com.calnolio.lisa.license: the state of a licence handed out by the licence server.
package com.calnolio.lisa.license;

public enum LicenseState {
	INACTIVE, ACTIVATED, LOCKED
}
