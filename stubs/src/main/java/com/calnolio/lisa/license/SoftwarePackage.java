// Stand-in for the maker's library com.calnolio.lisa.license: the software package a licence covers.
package com.calnolio.lisa.license;

public enum SoftwarePackage {
	STANDARD, PROFESSIONAL, ENTERPRISE
}
