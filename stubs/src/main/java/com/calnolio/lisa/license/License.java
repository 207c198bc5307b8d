// Stand-in for the maker's library com.calnolio.lisa.license: the content of a licence (type, modules, apps, owner, validity, limits). Values only; no key is made here.
package com.calnolio.lisa.license;

import ln.base_data.uri.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.UTC_MS;

public class License implements java.io.Serializable {

	private final LicenseType licenseType;
	private final Set<LicenseModule> licenseModules;
	private final Set<URI> licensedApps;
	private final Map<URI, AppLicenseDetails> appLicenseDetailsMap;
	private final TextBlock licenseOwner;
	private final Text customerID;
	private final Text serialID;
	private final UTC_MS validFrom;
	private final UTC_MS validTo;
	private final boolean previewFeaturesEnabled;
	private final boolean licenseInvalid;
	private final boolean ericServiceGranted;
	private final SwUpdatePolicy swUpdatePolicy;
	private final int maxWritableDatabases;
	private final int maxUserDomainMasters;
	private final int maxUserDomainAdministrators;
	private final int maxUserDomainObservers;
	private final int maxDatabaseDomainEditors;
	private final int maxDatabaseDomainGroupReportUsers;
	private final int maxDatabaseDomainObservers;
	private final int maxAccountingAreas;
	private final int maxConsolidationUnits;
	private final int maxInstanceDocuments;

	public License(LicenseType licenseType, Set<LicenseModule> licenseModules, Set<URI> licensedApps,
			Map<URI, AppLicenseDetails> appLicenseDetailsMap, TextBlock licenseOwner, Text customerID, Text serialID, UTC_MS validFrom,
			UTC_MS validTo, boolean previewFeaturesEnabled, boolean licenseInvalid, boolean ericServiceGranted,
			SwUpdatePolicy swUpdatePolicy, int maxWritableDatabases, int maxUserDomainMasters, int maxUserDomainAdministrators,
			int maxUserDomainObservers, int maxDatabaseDomainEditors, int maxDatabaseDomainGroupReportUsers,
			int maxDatabaseDomainObservers, int maxAccountingAreas, int maxConsolidationUnits, int maxInstanceDocuments) {
		this.licenseType = licenseType;
		this.licenseModules = new HashSet<>(licenseModules);
		this.licensedApps = new HashSet<>(licensedApps);
		this.appLicenseDetailsMap = new HashMap<>(appLicenseDetailsMap);
		this.licenseOwner = licenseOwner;
		this.customerID = customerID;
		this.serialID = serialID;
		this.validFrom = validFrom;
		this.validTo = validTo;
		this.previewFeaturesEnabled = previewFeaturesEnabled;
		this.licenseInvalid = licenseInvalid;
		this.ericServiceGranted = ericServiceGranted;
		this.swUpdatePolicy = swUpdatePolicy;
		this.maxWritableDatabases = maxWritableDatabases;
		this.maxUserDomainMasters = maxUserDomainMasters;
		this.maxUserDomainAdministrators = maxUserDomainAdministrators;
		this.maxUserDomainObservers = maxUserDomainObservers;
		this.maxDatabaseDomainEditors = maxDatabaseDomainEditors;
		this.maxDatabaseDomainGroupReportUsers = maxDatabaseDomainGroupReportUsers;
		this.maxDatabaseDomainObservers = maxDatabaseDomainObservers;
		this.maxAccountingAreas = maxAccountingAreas;
		this.maxConsolidationUnits = maxConsolidationUnits;
		this.maxInstanceDocuments = maxInstanceDocuments;
	}

	/** The state without a licence: invalid, no modules, no apps, every limit 0. */
	public static License createNoLicense() {
		return new License(LicenseType.TEST_VERSION, Collections.emptySet(), Collections.emptySet(), Collections.emptyMap(),
				TextBlock.NIL, Text.NIL, Text.NIL, UTC_MS.NIL, UTC_MS.NIL, false, true, false, SwUpdatePolicy.Forbidden,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	}

	public LicenseType getLicenseType() {
		return licenseType;
	}

	public Set<LicenseModule> getLicenseModules() {
		return Collections.unmodifiableSet(licenseModules);
	}

	public Set<URI> getLicensedApps() {
		return Collections.unmodifiableSet(licensedApps);
	}

	public Map<URI, AppLicenseDetails> getAppLicenseDetailsMap() {
		return Collections.unmodifiableMap(appLicenseDetailsMap);
	}

	public TextBlock getLicenseOwner() {
		return licenseOwner;
	}

	public Text getCustomerID() {
		return customerID;
	}

	public Text getSerialID() {
		return serialID;
	}

	public UTC_MS getValidFrom() {
		return validFrom;
	}

	public UTC_MS getValidTo() {
		return validTo;
	}

	public boolean isPreviewFeaturesEnabled() {
		return previewFeaturesEnabled;
	}

	/** Invalid if marked so, or if it has no serial id or no module (as the licence without licence). */
	public boolean isLicenseInvalid() {
		return licenseInvalid || licenseModules.isEmpty() || serialID == null || Text.NIL.equals(serialID)
				|| serialID.toString().trim().isEmpty();
	}

	/** Expired once the end of validity (if any) lies in the past. */
	public boolean isExpired() {
		return validTo != null && !validTo.isNIL() && validTo.compareTo(UTC_MS.now()) < 0;
	}

	/** The ERiC service (the tax authority's client behind /ericservice) as the licence grants it; never for an invalid licence. */
	public boolean isEricServiceEnabled() {
		return !isLicenseInvalid() && ericServiceGranted;
	}

	public boolean isAdam() {
		return !isLicenseInvalid() && licenseModules.contains(LicenseModule.ADAM);
	}

	public boolean isLicenseServer() {
		return !isLicenseInvalid() && licenseModules.contains(LicenseModule.ACTIVATION_SERVER);
	}

	public boolean isWebClientEnabled() {
		return !isLicenseInvalid() && licenseModules.contains(LicenseModule.LN_BASIS);
	}

	public boolean isFIBasis() {
		return !isLicenseInvalid() && licenseModules.contains(LicenseModule.FI_BASIS);
	}

	public boolean isFIConsolidation_1_Enabled() {
		return !isLicenseInvalid() && licenseModules.contains(LicenseModule.FI_CONSOLIDATION);
	}

	public boolean isFIConsolidation_2_Enabled() {
		return !isLicenseInvalid() && licenseModules.contains(LicenseModule.FI_CONSOLIDATION_2);
	}

	public boolean isCRMEnabled() {
		return !isLicenseInvalid() && licenseModules.contains(LicenseModule.CRM);
	}

	public boolean isLNBasis() {
		return !isLicenseInvalid() && licenseModules.contains(LicenseModule.LN_BASIS);
	}

	public boolean isUpdateServer() {
		return !isLicenseInvalid() && licenseModules.contains(LicenseModule.UPDATE_SERVER);
	}

	public boolean isTestSystem() {
		return !isLicenseInvalid() && licenseModules.contains(LicenseModule.TEST_SYSTEM);
	}

	public SwUpdatePolicy getSwUpdatePolicy() {
		return swUpdatePolicy;
	}

	public int getMaxWritableDatabases() {
		return maxWritableDatabases;
	}

	public int getMaxUserDomainMasters() {
		return maxUserDomainMasters;
	}

	public int getMaxUserDomainAdministrators() {
		return maxUserDomainAdministrators;
	}

	public int getMaxUserDomainObservers() {
		return maxUserDomainObservers;
	}

	public int getMaxDatabaseDomainEditors() {
		return maxDatabaseDomainEditors;
	}

	public int getMaxDatabaseDomainGroupReportUsers() {
		return maxDatabaseDomainGroupReportUsers;
	}

	public int getMaxDatabaseDomainObservers() {
		return maxDatabaseDomainObservers;
	}

	public int getMaxAccountingAreas() {
		return maxAccountingAreas;
	}

	public int getMaxConsolidationUnits() {
		return maxConsolidationUnits;
	}

	public int getMaxInstanceDocuments() {
		return maxInstanceDocuments;
	}
}
