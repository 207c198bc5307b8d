// Stand-in for the maker's library com.calnolio.lisa.license: the licence content of version 10: adds consolidation units and the licensed apps.
package com.calnolio.lisa.license.legacy;

import ln.base_data.uri.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import com.calnolio.lisa.license.LicenseModule;

public class LicenseFunctions10 extends LicenseFunctions9_1 {

	private final int consolidationUnitCount;
	private final List<URI> licensedApps;

	public LicenseFunctions10(int companyBens, int fullRichClientUsers, int readOnlyRichClientUsers, int documentInstancesCount,
			int maximumNumberOfDatabases, int consolidationUnitCount, List<URI> licensedApps, Set<LicenseModule> modules) {
		super(companyBens, fullRichClientUsers, readOnlyRichClientUsers, documentInstancesCount, maximumNumberOfDatabases, modules);
		this.consolidationUnitCount = consolidationUnitCount;
		this.licensedApps = licensedApps == null ? new ArrayList<>() : new ArrayList<>(licensedApps);
	}

	public int getConsolidationUnitCount() {
		return consolidationUnitCount;
	}

	public List<URI> getLicensedApps() {
		return Collections.unmodifiableList(licensedApps);
	}
}
