// Stand-in for the maker's library com.calnolio.lisa.license: whether an app is covered by a licence (valid, not expired, app listed).
package com.calnolio.lisa.license;

import com.calnolio.app_descriptor.AppDescriptor;

public final class LicenseTools {

	private LicenseTools() {
	}

	public static boolean isLicensed(License license, AppDescriptor app) {
		if (license == null || app == null || license.isLicenseInvalid() || license.isExpired()) {
			return false;
		}
		String id = String.valueOf(app.getAppId());
		return license.getLicensedApps().stream().anyMatch(uri -> uri.toString().equals(id));
	}
}
