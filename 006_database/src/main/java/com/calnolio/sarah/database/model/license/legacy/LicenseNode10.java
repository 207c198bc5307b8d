/*
 * License node for the LICENSE10 type. It extends the 9.1 node with a consolidation-unit count, a
 * maximum database count and a list of licensed app URIs, all held in
 * PersistentLicenseFunctions10. It overrides the base-class hooks that build license functions
 * (fresh defaults, from panel data, from XML) so that they return that type, and getPanelData and
 * createLicenseRevision cast to it. A package-private constructor turns a 9.1 node into an
 * inactive LICENSE10 copy.
 */
package com.calnolio.sarah.database.model.license.legacy;

import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseRevision;
import com.calnolio.lisa.license.legacy.LoadLicenseException;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.sarah.database.model.license.license11.LicenseUtil;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.server.license.legacy.PersistentLicenseFunctions10;
import com.calnolio.sarah.server.license.legacy.PersistentLicenseFunctions9_1;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.UTC_MS;
import ln.base_data.uri.URI;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class LicenseNode10 extends LicenseNode9_1 implements DefaultObjectGraphMember {

	/**
	 * Class names returned through getDPSectionJavaClassNames, held as strings rather than class
	 * references.
	 */
	private static String[] dpSectionClassNames4 = {
		"com.calnolio.adam.client.sections.license.License10DPSection"
	};
	
	@SuppressWarnings("unused")
	private static int counter = 0;
	
	public LicenseNode10() {
		super();
	}
	
	public LicenseNode10(LNElement parentElement) {
		super(parentElement);
	}

	/**
	 * The copy takes the name with " (ab 10)" appended, plus the serial ID, OEM flag, licensee,
	 * type and description document of the 9.1 node. The new node starts inactive.
	 */
	LicenseNode10(LicenseNode9_1 legacyLicense) {
		super();
		setName((NameData) legacyLicense.getNameData().getGlobalName().concat(" (ab 10)"));
		setSerialID(legacyLicense.getSerialID());
		// The cast requires the 9.1 node's functions to be PersistentLicenseFunctions9_1; anything
		// else throws ClassCastException.
		PersistentLicenseFunctions9_1 legacyFunctions = (PersistentLicenseFunctions9_1)legacyLicense.getLicenseFunctions();
		Set<LicenseModule> modules = legacyFunctions.getModules();
		int maxEmployees = legacyFunctions.getCompanyBens();
		// Going by the argument order used when building from panel data, the old company
		// beneficiary count also becomes the maximum database count. The consolidation-unit count
		// is fixed at 1000 and the app list starts empty.
		setLicenseFunctions(new PersistentLicenseFunctions10(maxEmployees, legacyFunctions.getFullUsers(), legacyFunctions.getReadOnlyUsers(),
					legacyFunctions.getDocumentInstanceCount(),
					maxEmployees, 1000, Collections.<URI>emptyList(), modules));
		setActive(false);
		setOemVersion(legacyLicense.isOemVersion());
		setLicensee(legacyLicense.getLicenseOwner());
		setLicenseType(legacyLicense.getLicenseType());
		setDescriptionMediaDocument(legacyLicense.getMediaDocument());
	}	
	
	@Override
	public NodeID getNodeID() {
		return NodeIDs.LICENSE10;
	}

	@NotNull
	@Override
	public Map<String,Object> getPanelData() {
		// Adds three entries on top of the base map. Their keys, consolidationUnits,
		// maximumNumberOfDatabases and licensedApps, are the ones
		// createPersistenLicenseFunctionsInstanceFromPanelData reads back.
		Map<String, Object> dataMap = super.getPanelData();
		dataMap.put("typeNameKey",
				NodeMetaInfo.getNodeMetaInfo(NodeIDs.LICENSE10).getTypeName());
		PersistentLicenseFunctions10 licenseFunctions = (PersistentLicenseFunctions10) getLicenseFunctions();
		dataMap.put("consolidationUnits", new FormattedNumber(licenseFunctions.getConsolidationUnitsCount(), 0, true));
		dataMap.put("maximumNumberOfDatabases", new FormattedNumber(licenseFunctions.getMaximumNumberOfDatabases(), 0, true));
		dataMap.put("licensedApps", licenseFunctions.getLicensedApps());
		return dataMap;
	}
	
	@Override
	public LicenseRevision createLicenseRevision() {
		PersistentLicenseFunctions10 licenseFunctions = (PersistentLicenseFunctions10) getLicenseFunctions();
		UTC_MS now = UTC_MS.now();
		// Every legacy count passes through convertLegacyUnlimitedAmounts before use. The
		// concurrent limits equal the total limits, and both admin limits are 0.
		int readOnlyUsers = LicenseUtil.convertLegacyUnlimitedAmounts(licenseFunctions.getReadOnlyUsers());
		int maxAdminUsers = 0;
		int fullUsers = LicenseUtil.convertLegacyUnlimitedAmounts(licenseFunctions.getFullUsers());
		int maxConcurrentAdminUsers = 0;
		int maxConcurrentFullUsers = fullUsers;
		int maxConcurrentReadOnlyUsers = readOnlyUsers;
		int maxBeneficiaries = LicenseUtil.convertLegacyUnlimitedAmounts(licenseFunctions.getCompanyBens());
		// databasesCount comes from the consolidation-unit count. The separate maximum-database
		// value goes through getLegacyDatabaseCount together with the license type.
		int databasesCount = LicenseUtil.convertLegacyUnlimitedAmounts(licenseFunctions.getConsolidationUnitsCount());
		int dokumentenLogik = LicenseUtil.convertLegacyUnlimitedAmounts(licenseFunctions.getDocumentInstanceCount());
		// The same timestamp, now, is passed in two argument positions, and the revision is built
		// with the name "Legacy".
		return new LicenseRevision(0, now, TextBlock.safeValueOf(getLicenseOwner()), getLicenseType(),
				null, null, false, LicenseUtil.getLegacySwUpdatePolicy(getLicenseType()), Text.NIL,
				LicenseUtil.getLegacyLicenseModules(getLicenseType(), licenseFunctions.getModules(), LicenseUtil.CalnoLioVersion.CALNOLIO_10), LicenseUtil.getLegacyDatabaseCount(getLicenseType(), licenseFunctions.getMaximumNumberOfDatabases()),
				readOnlyUsers, maxAdminUsers, fullUsers, maxConcurrentReadOnlyUsers, maxConcurrentAdminUsers,
				maxConcurrentFullUsers, maxBeneficiaries, databasesCount, dokumentenLogik, licenseFunctions.getLicensedApps(),
				now, Name.valueOf("Legacy"));
	}
	
	@Override
	protected AddableChildrenConfig getLegacyAddableChildrenConfig() {
		// Only LICENSE9_1 nodes are offered as legacy addable children.
		return AddableChildrenConfig.of(NodeIDs.LICENSE9_1);
	}
	
	@Override
	protected PersistentLicenseFunctions10 createNewPersistentLicenseFunctionsInstance() {
		// Defaults for a new node, going by the panel-data argument order: one company
		// beneficiary, one full user, no read-only users or documents, one database, one
		// consolidation unit, no apps and null modules.
		return new PersistentLicenseFunctions10(1, 1, 0, 0, 1, 1,
				Collections.<URI> emptyList(), null);
	}

	@Override
	protected PersistentLicenseFunctions10 createPersistenLicenseFunctionsInstanceFromPanelData(
			Map<String, Object> dataMap, Set<LicenseModule> modules) {
		// The base class builds the shared fields, and only the three LICENSE10 values are read
		// here. The casts expect the FormattedNumber and List values that getPanelData stores; a
		// missing number key makes intValue throw NullPointerException.
		PersistentLicenseFunctions9_1 functions9_1 = super.createPersistenLicenseFunctionsInstanceFromPanelData(dataMap, modules);
		return new PersistentLicenseFunctions10(functions9_1.getCompanyBens(), functions9_1.getFullUsers(), functions9_1.getReadOnlyUsers(),
				functions9_1.getDocumentInstanceCount(),
				((FormattedNumber) dataMap
						.get("maximumNumberOfDatabases")).intValue(),
				((FormattedNumber) dataMap.get("consolidationUnits"))
						.intValue(), (List<URI>) dataMap
						.get("licensedApps"), modules);
	}
	
	@Override
	protected PersistentLicenseFunctions10 createPersistentLicenseFunctionsByXMLElement(LNElement element) throws LoadLicenseException {
		return new PersistentLicenseFunctions10(element);
	}

	@Override
	protected LicenseNode10 newInstance(CopyContext copyContext) {
		return new LicenseNode10();
	}

	@Override
	protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
		return DPSectionJavaClassNameInfo.create(dpSectionClassNames4);
	}

	/**
	 * The log-element and snapshot-element constructors pass their argument straight to the base
	 * class.
	 */
	public LicenseNode10(LogConstructorElement parent) {
		super(parent);
	}

	public LicenseNode10(InstanceConstructorElement parent) {
		super(parent);
	}
	
}
