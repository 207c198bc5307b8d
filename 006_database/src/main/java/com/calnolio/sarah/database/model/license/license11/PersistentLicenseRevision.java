/*
 * Pairs a LicenseRevision with the language for license mails and makes the pair storable. It can
 * be built from values, from the element that getXMLElement writes, or through the two-field _ln_
 * access. The XML round trip flattens enums to their names, Text and UTC_MS values to their
 * encoded strings, and the module and app lists to comma-separated strings. The remaining getters
 * read straight through to the wrapped revision.
 */
package com.calnolio.sarah.database.model.license.license11;

import com.calnolio.lisa.license.ContractType;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseRevision;
import com.calnolio.lisa.license.LicenseType;
import com.calnolio.lisa.license.SoftwarePackage;
import com.calnolio.lisa.license.SwUpdatePolicy;
import com.calnolio.sarah.database.model.util.PersistentFields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.UTC_MS;
import ln.base_encode.DecodingException;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One revision of a License11Node: the license data that was valid from this revision on, together with the
 * language in which mails about the license are written. Revisions are never changed once they are kept.
 */
@Persistent
public class PersistentLicenseRevision extends DefaultPersistentObject implements DefaultObjectGraphMember {

	/**
	 * Holds all license values; every getter below except getEmailLanguage reads from it.
	 */
	private LicenseRevision revision;

	private LanguageTag emailLanguage;

	public PersistentLicenseRevision(@NotNull LicenseRevision revision, @NotNull LanguageTag emailLanguage) {
		this.revision = revision;
		this.emailLanguage = emailLanguage;
	}

	/**
	 * Reads the element written by getXMLElement.
	 */
	public PersistentLicenseRevision(@NotNull LNElement el) {
		// A DecodingException is rethrown as IllegalStateException; an unknown enum name throws
		// IllegalArgumentException from valueOf.
		try {
			// An absent or empty attribute gives an empty list, and "a,b" gives ["a", "b"];
			// without the empty check, split would return a list holding one empty string.
			List<String> apps = new ArrayList<>();
			String appList = XMLUtil.getString(el, "licensedApps");
			if (appList != null && !appList.isEmpty()) {
				apps.addAll(Arrays.asList(appList.split(",")));
			}
			// Modules are read the same way; each name must be a LicenseModule constant or valueOf
			// throws, and the EnumSet keeps them in declaration order.
			Set<LicenseModule> modules = EnumSet.noneOf(LicenseModule.class);
			String moduleList = XMLUtil.getString(el, "licenseModules");
			if (moduleList != null && !moduleList.isEmpty()) {
				for (String module : moduleList.split(",")) {
					modules.add(LicenseModule.valueOf(module));
				}
			}
			// The arguments must follow the LicenseRevision constructor's parameter order; many
			// are ints, so a swap would still compile but would silently exchange counts. Contract
			// type and software package go through enumOrNull because getXMLElement writes "" for
			// null, and previewFeaturesEnabled is read with false as the fallback argument.
			this.revision = new LicenseRevision(XMLUtil.getInteger(el, "revisionNumber"),
					(UTC_MS) UTC_MS.TYPE.decode(XMLUtil.getString(el, "createdAt")),
					TextBlock.safeValueOf(XMLUtil.getString(el, "licenseOwner")),
					LicenseType.valueOf(XMLUtil.getString(el, "licenseType")),
					enumOrNull(ContractType.class, XMLUtil.getString(el, "contractType")),
					enumOrNull(SoftwarePackage.class, XMLUtil.getString(el, "softwarePackage")),
					XMLUtil.getBoolean(el, "previewFeaturesEnabled", false),
					SwUpdatePolicy.valueOf(XMLUtil.getString(el, "swUpdatePolicy")),
					(Text) Text.TYPE.decode(XMLUtil.getString(el, "customerID")), modules,
					XMLUtil.getInteger(el, "maxNumberOfDatabases"), XMLUtil.getInteger(el, "userDomainObserverUsers"),
					XMLUtil.getInteger(el, "userDomainAdministratorUsers"), XMLUtil.getInteger(el, "userDomainMasterUsers"),
					XMLUtil.getInteger(el, "databaseDomainObserverUsers"),
					XMLUtil.getInteger(el, "databaseDomainGroupReportUsers"),
					XMLUtil.getInteger(el, "databaseDomainEditorUsers"), XMLUtil.getInteger(el, "accountingAreas"),
					XMLUtil.getInteger(el, "consolidationAreas"), XMLUtil.getInteger(el, "eBalanceReportingUnits"), apps,
					(UTC_MS) UTC_MS.TYPE.decode(XMLUtil.getString(el, "changedAt")),
					Name.safeValueOf(XMLUtil.getString(el, "changedBy")));
			this.emailLanguage = LanguageTag.of(XMLUtil.getString(el, "emailLanguage"));
		} catch (DecodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Turns the "" that getXMLElement writes for a missing value back into null; any other string
	 * must name a constant of the type, or Enum.valueOf throws IllegalArgumentException.
	 */
	@Nullable
	private static <E extends Enum<E>> E enumOrNull(Class<E> type, @Nullable String name) {
		return name == null || name.isEmpty() ? null : Enum.valueOf(type, name);
	}

	@NotNull
	public LNElement getXMLElement(String tag) {
		// Each attribute here matches one read in the XML constructor, so a new revision value
		// needs both sides.
		LNElement el = new LNElement(tag);
		el.setAttribute("revisionNumber", XMLUtil.toString(revision.getRevisionNumber()));
		el.setAttribute("createdAt", XMLUtil.toString(revision.getCreatedAt().encode()));
		el.setAttribute("licenseOwner", XMLUtil.toString(revision.getLicenseOwner().stringValue()));
		el.setAttribute("licenseType", revision.getLicenseType().name());
		// Null enums are written as "" so that the reader's enumOrNull can restore null.
		el.setAttribute("contractType", revision.getContractType() == null ? "" : revision.getContractType().name());
		el.setAttribute("softwarePackage", revision.getSoftwarePackage() == null ? "" : revision.getSoftwarePackage().name());
		el.setAttribute("previewFeaturesEnabled", XMLUtil.toString(revision.isPreviewFeaturesEnabled()));
		el.setAttribute("swUpdatePolicy", revision.getSwUpdatePolicy().name());
		el.setAttribute("customerID", XMLUtil.toString(revision.getCustomerID().encode()));
		StringBuilder modules = new StringBuilder();
		for (LicenseModule module : revision.getLicenseModules()) {
			// A comma goes before every name but the first, so modules A and B give "A,B" and no
			// modules give "", which the reader turns back into an empty set.
			modules.append(modules.length() == 0 ? "" : ",").append(module.name());
		}
		el.setAttribute("licenseModules", modules.toString());
		el.setAttribute("maxNumberOfDatabases", XMLUtil.toString(revision.getMaxNumberOfDatabases()));
		el.setAttribute("userDomainObserverUsers", XMLUtil.toString(revision.getUserDomainObserverUsers()));
		el.setAttribute("userDomainAdministratorUsers", XMLUtil.toString(revision.getUserDomainAdministratorUsers()));
		el.setAttribute("userDomainMasterUsers", XMLUtil.toString(revision.getUserDomainMasterUsers()));
		el.setAttribute("databaseDomainObserverUsers", XMLUtil.toString(revision.getDatabaseDomainObserverUsers()));
		el.setAttribute("databaseDomainGroupReportUsers", XMLUtil.toString(revision.getDatabaseDomainGroupReportUsers()));
		el.setAttribute("databaseDomainEditorUsers", XMLUtil.toString(revision.getDatabaseDomainEditorUsers()));
		el.setAttribute("accountingAreas", XMLUtil.toString(revision.getAccountingAreas()));
		el.setAttribute("consolidationAreas", XMLUtil.toString(revision.getConsolidationAreas()));
		el.setAttribute("eBalanceReportingUnits", XMLUtil.toString(revision.getEBalanceReportingUnits()));
		// An empty app list becomes "", which is read back as an empty list.
		el.setAttribute("licensedApps", String.join(",", revision.getLicensedApps()));
		el.setAttribute("changedAt", XMLUtil.toString(revision.getChangedAt().encode()));
		el.setAttribute("changedBy", XMLUtil.toString(revision.getChangedBy().stringValue()));
		el.setAttribute("emailLanguage", emailLanguage.stringValue());
		return el;
	}

	@NotNull
	public LicenseRevision getLicenseRevision() {
		return revision;
	}

	/**
	 * License11Node uses this to report the current revision number.
	 */
	public int getRevisionNumber() {
		return revision.getRevisionNumber();
	}

	@NotNull
	public LanguageTag getEmailLanguage() {
		return emailLanguage;
	}

	public TextBlock getLicenseOwner() {
		return revision.getLicenseOwner();
	}

	public LicenseType getLicenseType() {
		return revision.getLicenseType();
	}

	@Nullable
	public ContractType getContractType() {
		return revision.getContractType();
	}

	@Nullable
	public SoftwarePackage getSoftwarePackage() {
		return revision.getSoftwarePackage();
	}

	public boolean isPreviewFeaturesEnabled() {
		return revision.isPreviewFeaturesEnabled();
	}

	public SwUpdatePolicy getSwUpdatePolicy() {
		return revision.getSwUpdatePolicy();
	}

	public Text getCustomerID() {
		return revision.getCustomerID();
	}

	public Set<LicenseModule> getLicenseModules() {
		return revision.getLicenseModules();
	}

	public int getMaxNumberOfDatabases() {
		return revision.getMaxNumberOfDatabases();
	}

	public int getUserDomainObserverUsers() {
		return revision.getUserDomainObserverUsers();
	}

	public int getUserDomainAdministratorUsers() {
		return revision.getUserDomainAdministratorUsers();
	}

	public int getUserDomainMasterUsers() {
		return revision.getUserDomainMasterUsers();
	}

	public int getDatabaseDomainObserverUsers() {
		return revision.getDatabaseDomainObserverUsers();
	}

	public int getDatabaseDomainGroupReportUsers() {
		return revision.getDatabaseDomainGroupReportUsers();
	}

	public int getDatabaseDomainEditorUsers() {
		return revision.getDatabaseDomainEditorUsers();
	}

	public int getAccountingAreas() {
		return revision.getAccountingAreas();
	}

	public int getConsolidationAreas() {
		return revision.getConsolidationAreas();
	}

	public int getEBalanceReportingUnits() {
		return revision.getEBalanceReportingUnits();
	}

	public List<String> getLicensedApps() {
		return revision.getLicensedApps();
	}

	public UTC_MS getChangedAt() {
		return revision.getChangedAt();
	}

	// ---------------------------------------------------------------------------------------------------------------------
	// ObjectFactory
	// ---------------------------------------------------------------------------------------------------------------------

	@Override
	public Object _ln_getFieldValue(int index) {
		// Index 0 is the revision and index 1 the email language; _ln_setFieldValue and
		// _ln_getFieldName use the same order, and the count of 2 must match.
		switch (index) {
		case 0:
			return revision;
		case 1:
			return emailLanguage;
		}
		throw new IllegalStateException("wrong index: " + index);
	}

	@Override
	public void _ln_setFieldValue(int index, Object value) {
		switch (index) {
		case 0:
			revision = (LicenseRevision) value;
			return;
		case 1:
			emailLanguage = (LanguageTag) value;
			return;
		}
		throw new IllegalStateException("wrong index: " + index);
	}

	@Override
	public int _ln_getFieldCount() {
		return 2;
	}

	@Override
	public String _ln_getFieldName(int index) {
		// The names are given in index order.
		return PersistentFields.name(index, 0, "revision", "emailLanguage");
	}

	@Override
	public boolean _ln_isSwappedField(int index) {
		return PersistentFields.notSwapped(index, 2);
	}

	/**
	 * Sets neither field itself; both stay null until assigned, for example through
	 * _ln_setFieldValue.
	 */
	public PersistentLicenseRevision(LogConstructorElement element) {
		super(element);
	}

	public PersistentLicenseRevision(InstanceConstructorElement element) {
		super(element);
	}
}
