// Stand-in for the maker's library com.calnolio.common: the licence type of an app program and the names of the types (a plain stand-in of the app platform): no program or licence is read here, so none is made; it has no identifier.
package com.calnolio.common.ide.nodes.mainclasses;

public class LicenseType {

	public ln.base_data.text.Identifier getIdentifier() {
		return null;
	}

	public static final String FULL_VERSION = "FULL_VERSION";

	public static final String TEST_VERSION = "TEST_VERSION";

	public static final String EMPLOYEE_VERSION = "EMPLOYEE_VERSION";
}
