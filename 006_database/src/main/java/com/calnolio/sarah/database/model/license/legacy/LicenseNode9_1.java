/*
 * Specialises the 9.0 license node to store PersistentLicenseFunctions9_1, which adds a document
 * instance count and a maximum number of databases. Overriding the factory methods makes the
 * inherited constructor, panel, XML and copy paths produce the 9.1 type. This class adds the two
 * extra panel keys and maps the extra counts into a LicenseRevision. A node can also be built from
 * an older LicenseNode, and upgradeToLicense10 places a new LicenseNode10 above it and drops two
 * modules from its own set.
 */
package com.calnolio.sarah.database.model.license.legacy;

import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseRevision;
import com.calnolio.lisa.license.legacy.LicenseFunctions9_1;
import com.calnolio.lisa.license.legacy.LoadLicenseException;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.sarah.database.model.license.license11.LicenseUtil;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.server.license.legacy.PersistentLicenseFunctions;
import com.calnolio.sarah.server.license.legacy.PersistentLicenseFunctions9_0;
import com.calnolio.sarah.server.license.legacy.PersistentLicenseFunctions9_1;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.UTC_MS;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class LicenseNode9_1 extends LicenseNode9_0 implements DefaultObjectGraphMember
{
	/**
	 * Used by this class's getDPSectionJavaClassNames in place of the parent's array.
	 */
	private static String[] dpSectionClassNames91 = { "com.calnolio.adam.client.sections.license.License91DPSection" };
	/**
	 * No _ln_* methods are overridden here, so the persistent field layout stays the inherited 23
	 * fields.
	 */
	private static int nextFieldIndex = 0;

	/**
	 * The implicit super() call stores PersistentLicenseFunctions9_1(1, 1, 0, 0, 1, null) through
	 * the overridden factory.
	 */
	public LicenseNode9_1()
	{
	}

	public LicenseNode9_1(final LNElement licenseElement)
	{
		super(licenseElement);
	}

	/**
	 * Builds a 9.1 node from an older one. The name gets the suffix " (9.1)"; serial, OEM flag,
	 * owner, type and description are copied; the counts come from the old functions, with 0
	 * document instances and a database maximum of 1000. Modules come from the old product line,
	 * and the node starts unpublished. The implicit super() call first stores defaults, which are
	 * then replaced.
	 */
	public LicenseNode9_1(final LicenseNode oldestLicense)
	{
		setName((NameData) Name.safeValueOf(oldestLicense.getNameData().getGlobalName().stringValue() + " (9.1)"));
		setSerialID(oldestLicense.getSerialID());
		final PersistentLicenseFunctions lic0LicFunc = oldestLicense.getLicenseFunctions();
		final EnumSet<LicenseModule> modules = lic0LicFunc.getProductLine().getRegisteredModules();
		setLicenseFunctions(
				new
				PersistentLicenseFunctions9_1(
						lic0LicFunc.getCompanyBens(),
						lic0LicFunc.getFullUsers(),
						lic0LicFunc.getReadOnlyUsers(),
						0,
						1000,
						modules
				)
		);
		
		setPublished(false);
		setOemVersion(oldestLicense.isOemVersion());
		setLicenseOwner(oldestLicense.getLicenseOwner());
		setLicenseType(oldestLicense.getLicenseType());
		setDescriptionMediaDocument(MediaDocument.fromString(oldestLicense.getDescription(), false));
	}

	@Override
	public NodeID getNodeID()
	{
		return NodeIDs.LICENSE9_1;
	}

	@Override
	@NotNull
	public Map<String, Object> getPanelData()
	{
		final Map<String, Object> result = super.getPanelData();
		// Replaces the 9.0 type name set by super.
		result.put("typeNameKey", NodeMetaInfo.getNodeMetaInfo(NodeIDs.LICENSE9_1).getTypeName());

		// The cast relies on the stored value being the 9.1 type, which every factory in this
		// class produces.
		final PersistentLicenseFunctions9_1 lic1LicFunc = (PersistentLicenseFunctions9_1) getLicenseFunctions();
		result.put("instanceDocuments", new FormattedNumber(lic1LicFunc.getDocumentInstanceCount(), 0, true));

		final int maximumNumberOfDatabases = lic1LicFunc.getMaximumNumberOfDatabases();
		result.put("maximumNumberOfDatabases", new FormattedNumber(maximumNumberOfDatabases, 0, true));

		return result;
	}

	/**
	 * The parent must be non-null; with assertions disabled, a null parent fails at getChildren.
	 * The child order is taken before the node is moved. The new LicenseNode10 is added to the
	 * parent and this node becomes its child. The snapshot then has this node replaced by the new
	 * one, so sorting puts the new node in the old position; for example [a, this, b] becomes [a,
	 * newNode, b].
	 */
	public void upgradeToLicense10()
	{
		final Node myParent = getParent();
		assert myParent != null : "snh: parent is null";

		final LicenseNode10 newNode = new LicenseNode10(this);
		final ArrayList<com.calnolio.sarah.database.model.util.HierarchyElement> children = new ArrayList<>(myParent.getChildren());
		myParent.addChild(newNode);
		newNode.addChild(this);
		java.util.Collections.replaceAll(children, this, newNode);
		myParent.sort(children);

		// The LicenseNode10 above is constructed before FAST_CLOSE and FI_CONSOLIDATION_2 are
		// removed from this node's own functions.
		final LicenseFunctions9_1 lf = (LicenseFunctions9_1) getLicenseFunctions().createLicenseFunctions();
		final Set<LicenseModule> modules = lf.getRegisteredModules();
		modules.remove(LicenseModule.FAST_CLOSE);
		modules.remove(LicenseModule.FI_CONSOLIDATION_2);

		setLicenseFunctions(
				new PersistentLicenseFunctions9_1(
						lf.getCompanyBens(),
						lf.getFullRichClientUsers(),
						lf.getReadOnlyRichClientUsers(),
						lf.getDocumentInstancesCount(),
						lf.getMaximumNumberOfDatabases(),
						modules
				)
		);
	}

	@Override
	public LicenseRevision createLicenseRevision()
	{
		// Same mapping as the 9.0 node, except that the stored database maximum goes to
		// getLegacyDatabaseCount and the converted document instance count replaces the 0.
		final PersistentLicenseFunctions9_1 legacyLicFunctions = (PersistentLicenseFunctions9_1) getLicenseFunctions();
		final UTC_MS now = UTC_MS.now();
		final int roClientUsers = LicenseUtil.convertLegacyUnlimitedAmounts(legacyLicFunctions.getReadOnlyUsers());
		final int rcUsersTotal = LicenseUtil.convertLegacyUnlimitedAmounts(legacyLicFunctions.getFullUsers());
		return new LicenseRevision(0, now, TextBlock.safeValueOf(getLicenseOwner()), getExpirationDay(), null, null, false, LicenseUtil.getLegacySwUpdatePolicy(getExpirationDay()), Text.NIL,
				LicenseUtil.getLegacyLicenseModules(getExpirationDay(), legacyLicFunctions.getModules(), LicenseUtil.CalnoLioVersion.CALNOLIO_9_1), LicenseUtil.getLegacyDatabaseCount(getExpirationDay(),
				legacyLicFunctions.getMaximumNumberOfDatabases()), roClientUsers, 0, rcUsersTotal, roClientUsers, 0, rcUsersTotal,
				LicenseUtil.convertLegacyUnlimitedAmounts(legacyLicFunctions.getCompanyBens()), 0, LicenseUtil.convertLegacyUnlimitedAmounts(legacyLicFunctions.getDocumentInstanceCount()), Collections.emptyList(),
				now, Name.valueOf("Legacy"));
	}

	@Override
	protected Symbol getDefaultSymbol()
	{
		return Symbol.LICENSE4_16;
	}

	@Override
	protected PersistentLicenseFunctions9_1 createNewPersistentLicenseFunctionsInstance()
	{
		// Defaults: 1 company ben, 1 full user, 0 read-only users, 0 document instances, 1
		// database and null modules.
		return new PersistentLicenseFunctions9_1(1, 1, 0, 0, 1, null);
	}

	@Override
	protected PersistentLicenseFunctions9_1 createPersistenLicenseFunctionsInstanceFromPanelData(final Map<String, Object> panelData, final Set<LicenseModule> modules)
	{
		// The parent parses the three shared counts; the two extra keys must match those written
		// by getPanelData.
		final PersistentLicenseFunctions9_0 lic91LicFunc = super.createPersistenLicenseFunctionsInstanceFromPanelData(panelData, modules);
		return
				new PersistentLicenseFunctions9_1
					(
							lic91LicFunc.getCompanyBens(),
							lic91LicFunc.getFullUsers(),
							lic91LicFunc.getReadOnlyUsers(),
							((FormattedNumber) panelData.get("instanceDocuments")).intValue(),
							((FormattedNumber) panelData.get("maximumNumberOfDatabases")).intValue(),
							modules
					);
	}

	@Override
	protected PersistentLicenseFunctions9_1 createPersistentLicenseFunctionsByXMLElement(LNElement child) throws LoadLicenseException
	{
		// Reached through the inherited initLicenseFunctionsByXMLElement, so XML loading yields
		// the 9.1 type.
		return new PersistentLicenseFunctions9_1(child);
	}

	@Override
	protected LicenseNode9_1 newInstance(final CopyContext context)
	{
		// Returning this class keeps the inherited configureNode cast valid and the copy of the
		// 9.1 type.
		return new LicenseNode9_1();
	}

	@Override
	protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames()
	{
		return DPSectionJavaClassNameInfo.create(dpSectionClassNames91);
	}

	public LicenseNode9_1(final LogConstructorElement pElement)
	{
		super(pElement);
	}

	public LicenseNode9_1(final InstanceConstructorElement pElement)
	{
		super(pElement);
	}
}
