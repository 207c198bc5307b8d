// Stand-in for the maker's library com.calnolio.common: LicenseType with the members the project calls, values held in memory.
package com.calnolio.common.ide.nodes.mainclasses;

public class LicenseType {

	public ln.base_data.text.Identifier getIdentifier() {
		return null;
	}

	public static final String FULL_VERSION = "FULL_VERSION";

	public static final String TEST_VERSION = "TEST_VERSION";

	public static final String EMPLOYEE_VERSION = "EMPLOYEE_VERSION";
}
