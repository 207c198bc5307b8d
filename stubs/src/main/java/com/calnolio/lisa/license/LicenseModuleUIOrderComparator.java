// Stand-in for the maker's library com.calnolio.lisa.license: orders licence modules as the UI lists them (by display name).
package com.calnolio.lisa.license;

import java.util.Comparator;

public class LicenseModuleUIOrderComparator implements Comparator<LicenseModule> {

	@Override
	public int compare(LicenseModule a, LicenseModule b) {
		if (a == LicenseModule.LN_BASIS || b == LicenseModule.LN_BASIS) {
			return a == b ? 0 : a == LicenseModule.LN_BASIS ? -1 : 1;
		}
		return String.valueOf(a.getDisplayName()).compareToIgnoreCase(String.valueOf(b.getDisplayName()));
	}
}
