// Stand-in for the maker's library com.calnolio.lisa.license: one revision of a licence; here only the form of a customer id.
package com.calnolio.lisa.license;

import java.util.regex.Pattern;

public class LicenseRevision implements java.io.Serializable {

	/** A customer id: letters and digits, 3 to 20 characters. */
	public static final Pattern CUSTOMER_ID_PATTERN = Pattern.compile("[A-Za-z0-9]{3,20}");

	private int revisionNumber;
	private ln.base_data.time.point.UTC_MS createdAt;
	private ln.base_data.text.TextBlock licenseOwner;
	private LicenseType licenseType;
	private ContractType contractType;
	private SoftwarePackage softwarePackage;
	private boolean previewFeaturesEnabled;
	private SwUpdatePolicy swUpdatePolicy;
	private ln.base_data.text.Text customerID;
	private java.util.Set<LicenseModule> licenseModules;
	private int maxNumberOfDatabases;
	private int[] users;
	private int accountingAreas;
	private int consolidationAreas;
	private int eBalanceReportingUnits;
	private java.util.List<String> licensedApps;
	private ln.base_data.time.point.UTC_MS changedAt;
	private ln.base_data.text.Name changedBy;

	public LicenseRevision(int revisionNumber, ln.base_data.time.point.UTC_MS createdAt, ln.base_data.text.TextBlock licenseOwner,
			LicenseType licenseType, ContractType contractType, SoftwarePackage softwarePackage, boolean previewFeaturesEnabled,
			SwUpdatePolicy swUpdatePolicy, ln.base_data.text.Text customerID, java.util.Set<LicenseModule> licenseModules,
			int maxNumberOfDatabases, int userDomainObserverUsers, int userDomainAdministratorUsers, int userDomainMasterUsers,
			int databaseDomainObserverUsers, int databaseDomainGroupReportUsers, int databaseDomainEditorUsers,
			int accountingAreas, int consolidationAreas, int eBalanceReportingUnits, java.util.List<?> licensedApps,
			ln.base_data.time.point.UTC_MS changedAt, ln.base_data.text.Name changedBy) {
		this.revisionNumber = revisionNumber;
		this.createdAt = createdAt;
		this.licenseOwner = licenseOwner;
		this.licenseType = licenseType;
		this.contractType = contractType;
		this.softwarePackage = softwarePackage;
		this.previewFeaturesEnabled = previewFeaturesEnabled;
		this.swUpdatePolicy = swUpdatePolicy;
		this.customerID = customerID;
		this.licenseModules = licenseModules;
		this.maxNumberOfDatabases = maxNumberOfDatabases;
		this.users = new int[] { userDomainObserverUsers, userDomainAdministratorUsers, userDomainMasterUsers,
				databaseDomainObserverUsers, databaseDomainGroupReportUsers, databaseDomainEditorUsers };
		this.accountingAreas = accountingAreas;
		this.consolidationAreas = consolidationAreas;
		this.eBalanceReportingUnits = eBalanceReportingUnits;
		this.licensedApps = new java.util.ArrayList<>();
		for (Object app : licensedApps) {
			this.licensedApps.add(String.valueOf(app));
		}
		this.changedAt = changedAt;
		this.changedBy = changedBy;
	}

	public int getRevisionNumber() { return revisionNumber; }
	public ln.base_data.time.point.UTC_MS getCreatedAt() { return createdAt; }
	public ln.base_data.text.TextBlock getLicenseOwner() { return licenseOwner; }
	public LicenseType getLicenseType() { return licenseType; }
	public ContractType getContractType() { return contractType; }
	public SoftwarePackage getSoftwarePackage() { return softwarePackage; }
	public boolean isPreviewFeaturesEnabled() { return previewFeaturesEnabled; }
	public SwUpdatePolicy getSwUpdatePolicy() { return swUpdatePolicy; }
	public ln.base_data.text.Text getCustomerID() { return customerID; }
	public java.util.Set<LicenseModule> getLicenseModules() { return licenseModules; }
	public int getMaxNumberOfDatabases() { return maxNumberOfDatabases; }
	public int getUserDomainObserverUsers() { return users[0]; }
	public int getUserDomainAdministratorUsers() { return users[1]; }
	public int getUserDomainMasterUsers() { return users[2]; }
	public int getDatabaseDomainObserverUsers() { return users[3]; }
	public int getDatabaseDomainGroupReportUsers() { return users[4]; }
	public int getDatabaseDomainEditorUsers() { return users[5]; }
	public int getAccountingAreas() { return accountingAreas; }
	public int getConsolidationAreas() { return consolidationAreas; }
	public int getEBalanceReportingUnits() { return eBalanceReportingUnits; }
	public java.util.List<String> getLicensedApps() { return licensedApps; }
	public ln.base_data.time.point.UTC_MS getChangedAt() { return changedAt; }
	public ln.base_data.text.Name getChangedBy() { return changedBy; }
}
