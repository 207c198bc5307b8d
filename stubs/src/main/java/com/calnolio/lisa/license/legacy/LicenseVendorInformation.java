// Stand-in for the maker's library com.calnolio.lisa.license: who sold an older licence (the maker or an OEM partner).
package com.calnolio.lisa.license.legacy;

public enum LicenseVendorInformation {
	CALNOLIO, OEM
}
