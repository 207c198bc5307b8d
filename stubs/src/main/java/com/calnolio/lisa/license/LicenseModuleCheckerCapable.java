// Stand-in for the maker's library com.calnolio.lisa.license: a resource that checks that its licence module is licensed before use.
package com.calnolio.lisa.license;

public interface LicenseModuleCheckerCapable {

	/** Throws if the module this resource needs is not licensed. */
	void checkLicenseModule();
}
