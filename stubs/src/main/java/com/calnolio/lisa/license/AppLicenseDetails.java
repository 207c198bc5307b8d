// Stand-in for the maker's library com.calnolio.lisa.license: what a licence grants for one app (installations, features, limits).
package com.calnolio.lisa.license;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppLicenseDetails implements java.io.Serializable {

	private final int numberOfInstallations;
	private final Set<String> licensedFeatures;
	private final Map<String, Integer> licensedLimitableObjects;

	public AppLicenseDetails(int numberOfInstallations, Set<String> licensedFeatures, Map<String, Integer> licensedLimitableObjects) {
		this.numberOfInstallations = numberOfInstallations;
		this.licensedFeatures = new HashSet<>(licensedFeatures);
		this.licensedLimitableObjects = new HashMap<>(licensedLimitableObjects);
	}

	public int getNumberOfInstallations() {
		return numberOfInstallations;
	}

	public Set<String> getLicensedFeatures() {
		return Collections.unmodifiableSet(licensedFeatures);
	}

	public Map<String, Integer> getLicensedLimitableObjects() {
		return Collections.unmodifiableMap(licensedLimitableObjects);
	}
}
