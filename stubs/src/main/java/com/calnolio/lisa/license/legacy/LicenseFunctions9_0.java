// Stand-in for the maker's library com.calnolio.lisa.license: the licence content of version 9.0: counts and the licensed modules.
package com.calnolio.lisa.license.legacy;

import java.util.EnumSet;
import java.util.Set;

import com.calnolio.lisa.license.LicenseModule;

public class LicenseFunctions9_0 extends LicenseFunctions {

	private final Set<LicenseModule> modules;

	public LicenseFunctions9_0(int companyBens, int fullRichClientUsers, int readOnlyRichClientUsers, Set<LicenseModule> modules) {
		super(null, companyBens, fullRichClientUsers, readOnlyRichClientUsers);
		this.modules = modules.isEmpty() ? EnumSet.noneOf(LicenseModule.class) : EnumSet.copyOf(modules);
	}

	@Override
	public Set<LicenseModule> getRegisteredModules() {
		return EnumSet.copyOf(modules.isEmpty() ? EnumSet.noneOf(LicenseModule.class) : modules);
	}
}
