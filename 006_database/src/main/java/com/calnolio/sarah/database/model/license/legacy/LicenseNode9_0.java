/*
 * Keeps one license-functions value per license node (company bens, full users, read-only users
 * and a module set) in a transactional field, and moves it between panel maps, XML, license files,
 * copies and revisions. The value is never held directly: readField and writeField pass a local
 * index plus 22 to the current transaction's change manager, and the _ln_* accessors map absolute
 * index 22 onto the licenseFunctions member. Values enter from defaults in the no-argument
 * constructor, from setPanelData, from initLicenseFunctionsByXMLElement or from configureNode.
 * They leave through getPanelData, doFillXMLElement, createLicenseFile and createLicenseRevision.
 * Subclasses change the stored type only by overriding the three create... factory methods.
 */
package com.calnolio.sarah.database.model.license.legacy;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseRevision;
import com.calnolio.lisa.license.legacy.LicenseInformation;
import com.calnolio.lisa.license.legacy.LicenseVendorInformation;
import com.calnolio.lisa.license.legacy.LoadLicenseException;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.sarah.database.model.IndexManager;
import com.calnolio.sarah.database.model.license.license11.LicenseUtil;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.server.license.legacy.License9;
import com.calnolio.sarah.server.license.legacy.PersistentLicenseFunctions9_0;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.UTC_MS;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class LicenseNode9_0 extends ActivatableLicenseNode implements DefaultObjectGraphMember
{
	/**
	 * Stores the default functions (1, 1, 0) through the overridable factory, so a subclass gets
	 * its own default type here, before the subclass constructor body runs.
	 */
	public LicenseNode9_0()
	{
		final Transaction tx = Transaction.current();
		writeField(createNewPersistentLicenseFunctionsInstance(), licenseFunctionsIndex, tx);
	}

	public LicenseNode9_0(final LNElement licenseElement)
	{
		// Unlike the no-argument constructor, this writes no default functions value itself.
		super(licenseElement);
	}

	@Override
	public NodeID getNodeID()
	{
		return NodeIDs.LICENSE9_0;
	}

	@Override
	@NotNull
	public Symbol getOriginSymbol()
	{
		// Overlays stack on the default symbol: an activation request adds DEFAULT_16, then a lock
		// adds SMALL_DELETE_16 on top, so a locked node with a pending request carries both.
		Symbol result = getDefaultSymbol();
		if (generateCodes() == LicenseInformation.ActivationState.ACTIVATION_REQUESTED)
		{
			result = Symbol.createCascadingSymbol(result, Symbol.DEFAULT_16);
		}

		if (isLicenseLocked())
		{
			result = Symbol.createCascadingSymbol(result, Symbol.SMALL_DELETE_16);
		}

		return result;
	}

	@Override
	@NotNull
	public Map<String, Object> getPanelData()
	{
		final Transaction tx = Transaction.current();
		final Map<String, Object> result = super.getPanelData();
		// The keys written here must match the ones
		// createPersistenLicenseFunctionsInstanceFromPanelData reads back, or a panel round trip
		// loses values or fails on a cast.
		result.put("companyBens", new FormattedNumber(((PersistentLicenseFunctions9_0) readField(licenseFunctionsIndex, tx)).getCompanyBens(), 0, true));
		result.put("fullUsers", new FormattedNumber(((PersistentLicenseFunctions9_0) readField(licenseFunctionsIndex, tx)).getFullUsers(), 0, true));
		result.put("readOnlyUsers", new FormattedNumber(((PersistentLicenseFunctions9_0) readField(licenseFunctionsIndex, tx)).getReadOnlyUsers(), 0, true));
		// Subclasses overwrite this entry after calling super, so their own type name wins.
		result.put("typeNameKey", NodeMetaInfo.getNodeMetaInfo(NodeIDs.LICENSE9_0).getTypeName());
		result.put("modules", ((PersistentLicenseFunctions9_0) readField(licenseFunctionsIndex, tx)).getModules());
		return result;
	}

	@Override
	public void setPanelData(final Map<String, Object> panelData)
	{
		final Transaction tx = Transaction.current();

		// The superclass stores its panel values first, then the whole functions object is
		// replaced by a new one built from the map. A missing count key fails with a
		// NullPointerException at intValue, and a value of the wrong type fails on a cast.
		super.setPanelData(panelData);
		writeField(createPersistenLicenseFunctionsInstanceFromPanelData(panelData, (Set<LicenseModule>) panelData.get("modules")), licenseFunctionsIndex, tx);
	}

	@Override
	public byte[] createLicenseFile()
	{
		final Transaction tx = Transaction.current();
		final License9 tmpLicense = new License9();
		try
		{
			tmpLicense.setSerialID(getSerialID());
			tmpLicense.setLicenseOwner(getLicenseOwner());
			tmpLicense.setLicenseType(getExpirationDay());
			tmpLicense.setLicenseFunctions((PersistentLicenseFunctions9_0) readField(licenseFunctionsIndex, tx));
			// When getLicenseType() is null the fixed vendor constant is used; otherwise the value
			// comes from generateDigits().
			tmpLicense.setVendorInformation(getLicenseType() == null ? LicenseVendorInformation.CALNOLIO : generateDigits());

			return tmpLicense.createLicenseFileBytes();
		}
		catch (final IOException ex)
		{
			// An IOException becomes a user-facing IllegalUserActionException carrying the
			// exception class name and its message.
			throw new IllegalUserActionException(UITextBlock.textDE("Fehler beim Erzeugen des Lizenz-Files (%1: %2)!").param("%1", Text.safeValueOf(ex.getClass().getName())).param("%2", LNException.getMessageDataFrom(ex)).build());
		}
	}

	@Override
	protected boolean skipChildToCopy(@NotNull final CopyContext copyContext)
	{
		// Child nodes are never copied; configureNode copies this node's own state instead.
		return true;
	}

	@Override
	public LicenseRevision createLicenseRevision()
	{
		// Maps the legacy counts onto a new revision numbered 0 and named "Legacy". Each unlimited
		// amount goes through convertLegacyUnlimitedAmounts, and the two converted user counts are
		// each passed in two positions. Because this value type has no database limit, null goes
		// to getLegacyDatabaseCount, and 0 is passed where the 9.1 subclass passes its document
		// instance count.
		final PersistentLicenseFunctions9_0 legacyLicFunctions = getLicenseFunctions();
		final UTC_MS now = UTC_MS.now();
		final int roClientUsers = LicenseUtil.convertLegacyUnlimitedAmounts(legacyLicFunctions.getReadOnlyUsers());
		final int rcUsersTotal = LicenseUtil.convertLegacyUnlimitedAmounts(legacyLicFunctions.getFullUsers());
		return new LicenseRevision(0, now, TextBlock.safeValueOf(getLicenseOwner()), getExpirationDay(), null, null, false, LicenseUtil.getLegacySwUpdatePolicy(getExpirationDay()), Text.NIL,
				LicenseUtil.getLegacyLicenseModules(getExpirationDay(), legacyLicFunctions.getModules(), LicenseUtil.CalnoLioVersion.CALNOLIO_9_0), LicenseUtil.getLegacyDatabaseCount(getExpirationDay(), null), roClientUsers, 0, rcUsersTotal,
				roClientUsers, 0, rcUsersTotal, LicenseUtil.convertLegacyUnlimitedAmounts(legacyLicFunctions.getCompanyBens()), 0, 0, Collections.emptyList(), now, Name.valueOf("Legacy"));
	}

	@Override
	protected Set<LicenseModule> getActualRegisteredModules()
	{
		final Transaction tx = Transaction.current();
		return ((PersistentLicenseFunctions9_0) readField(licenseFunctionsIndex, tx)).getModules();
	}

	@Override
	protected Set<LicenseModule> getRegisteredModulesFromPanelData(final Map<String, Object> data)
	{
		// Unchecked cast; if the map has no "modules" entry, the result is null.
		return (Set<LicenseModule>) data.get("modules");
	}

	protected final PersistentLicenseFunctions9_0 getLicenseFunctions()
	{
		final Transaction tx = Transaction.current();
		return (PersistentLicenseFunctions9_0) readField(licenseFunctionsIndex, tx);
	}

	protected PersistentLicenseFunctions9_0 createNewPersistentLicenseFunctionsInstance()
	{
		return new PersistentLicenseFunctions9_0(1, 1, 0);
	}

	protected PersistentLicenseFunctions9_0 createPersistenLicenseFunctionsInstanceFromPanelData(final Map<String, Object> panelData, final Set<LicenseModule> modules)
	{
		// Each count is read as a FormattedNumber and narrowed with intValue; the module set is
		// taken from the caller, not from the map.
		return
				new PersistentLicenseFunctions9_0(
						((FormattedNumber) panelData.get("companyBens")).intValue(),
						((FormattedNumber) panelData.get("fullUsers")).intValue(),
						((FormattedNumber) panelData.get("readOnlyUsers")).intValue(),
						modules
				);
	}

	/**
	 * A LoadLicenseException thrown here is wrapped by initLicenseFunctionsByXMLElement.
	 */
	protected PersistentLicenseFunctions9_0 createPersistentLicenseFunctionsByXMLElement(LNElement child) throws LoadLicenseException
	{
		return new PersistentLicenseFunctions9_0(child);
	}

	protected void setLicenseFunctions(final PersistentLicenseFunctions9_0 newValue)
	{
		final Transaction tx = Transaction.current();
		writeField(newValue, licenseFunctionsIndex, tx);
	}

	/**
	 * Local field indices: licenseFunctionsIndex 0 becomes absolute index 22 in readField and
	 * writeField.
	 */
	private static int licenseFunctionsIndex;
	private static int secondaryFieldIndex;

	/**
	 * Client section class name handed out by getDPSectionJavaClassNames; the 9.1 subclass
	 * supplies its own array.
	 */
	private static String[] dpSectionClassNames = { "com.calnolio.adam.client.sections.license.License90DPSection" };

	static
	{
		licenseFunctionsIndex = 0;
		secondaryFieldIndex = licenseFunctionsIndex + 1;
	}

	@Override
	protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames()
	{
		return DPSectionJavaClassNameInfo.create(dpSectionClassNames);
	}

	@Override
	protected LicenseNode9_0 newInstance(final CopyContext pContext)
	{
		// The no-argument constructor already writes default functions; configureNode then
		// overwrites them with the source's values.
		return new LicenseNode9_0();
	}

	@Override
	protected void configureNode(@NotNull final CopyContext pContext, @NotNull final Node pNode)
	{
		final Transaction tx = Transaction.current();
		// The cast holds because newInstance creates the target as this class or an overriding
		// subclass.
		final LicenseNode9_0 target = (LicenseNode9_0) pNode;
		copyBaseTo(target);
		// The target gets the value returned by createCopy, not the source's reference.
		target.writeField(((PersistentLicenseFunctions9_0) readField(licenseFunctionsIndex, tx)).createCopy(), licenseFunctionsIndex, tx);
	}

	protected Symbol getDefaultSymbol()
	{
		return Symbol.LICENSE3_16;
	}

	@Override
	protected void addToIndex()
	{
		super.addToIndex();
		// The node is registered in the activatable-license index after the superclass indexing,
		// and removeFromIndex removes it in the same order.
		IndexManager.current().getActivatableLicenseNodeClassIndex().getOrAdd(this);
	}

	@Override
	protected void removeFromIndex()
	{
		super.removeFromIndex();
		IndexManager.current().getActivatableLicenseNodeClassIndex().remove(this);
	}

	@Override
	protected void doFillXMLElement(final LNElement xml)
	{
		final Transaction tx = Transaction.current();
		// The child name "LicenseFunctions" must equal the name read in
		// initLicenseFunctionsByXMLElement, or an XML round trip breaks.
		xml.addChild(((PersistentLicenseFunctions9_0) readField(licenseFunctionsIndex, tx)).getXMLElement("LicenseFunctions"));
	}

	@Override
	protected void initLicenseFunctionsByXMLElement(final LNElement xml)
	{
		final Transaction tx = Transaction.current();

		final LNElement child = xml.getChild("LicenseFunctions");
		try
		{
			writeField(createPersistentLicenseFunctionsByXMLElement(child), licenseFunctionsIndex, tx);
		}
		catch (LoadLicenseException e)
		{
			// The checked load failure is rethrown unchecked, so the caller gets an
			// IllegalStateException with the cause attached.
			throw new IllegalStateException(e);
		}
	}

	// Own persistent fields are numbered after the 22 inherited ones.
	private Object readField(final int fieldIndex, Transaction tx)
	{
		// For example, local index 0 reads absolute field 22, which _ln_getFieldValue maps to
		// licenseFunctions.
		return _ln_getChangeManager(tx).getFieldValue(this, fieldIndex + 22, tx);
	}

	private void writeField(final Object newValue, final int fieldIndex, final Transaction tx)
	{
		_ln_getChangeManager(tx).setFieldValue(this, fieldIndex + 22, newValue, tx);
	}

	private Object readSwapField(final int fieldIndex, final Transaction tx)
	{
		// Swap data is addressed as an offset from the superclass's field count rather than from
		// the constant 22.
		return tx.readSwapData(this, fieldIndex + super._ln_getFieldCount());
	}

	private void writeSwapField(final Object newValue, final int fieldIndex, final Transaction tx)
	{
		// The value must be a Data, or the cast throws.
		tx.writeSwapData(this, fieldIndex + super._ln_getFieldCount(), (Data) newValue);
	}

	@Override
	public Object _ln_getFieldValue(final int pIndex)
	{
		// Indices 0 to 21 belong to the superclass, 22 is licenseFunctions, and any higher index
		// throws.
		if (pIndex < 22)
		{
			return super._ln_getFieldValue(pIndex);
		}
		switch (pIndex - 22)
		{
		case 0:
			return this.licenseFunctions;
		default:
			throw new IllegalStateException("wrong index: " + pIndex);
		}
	}

	@Override
	public void _ln_setFieldValue(final int pIndex, final Object pValue)
	{
		if (pIndex < 22)
		{
			super._ln_setFieldValue(pIndex, pValue);
			return;
		}
		switch (pIndex - 22)
		{
		case 0:
			this.licenseFunctions = (PersistentLicenseFunctions9_0) pValue;
			return;
		default:
			throw new IllegalStateException("wrong index: " + pIndex);
		}
	}

	@Override
	public int _ln_getFieldCount()
	{
		// 22 inherited fields plus the single own field.
		return 23;
	}

	@Override
	public String _ln_getFieldName(final int pIndex)
	{
		if (pIndex < 22)
		{
			return super._ln_getFieldName(pIndex);
		}
		switch (pIndex - 22)
		{
		case 0:
			return "licenseFunctions";
		default:
			throw new IllegalStateException("wrong index: " + pIndex);
		}
	}

	@Override
	public boolean _ln_isSwappedField(final int pIndex)
	{
		if (pIndex < 22)
		{
			return super._ln_isSwappedField(pIndex);
		}
		switch (pIndex - 22)
		{
		case 0:
			// Not swapped, so this value goes through the change manager and not through swap
			// data.
			return false;
		default:
			throw new IllegalStateException("wrong index: " + pIndex);
		}
	}

	public LicenseNode9_0(final LogConstructorElement pElement)
	{
		// The restore constructors write no default functions value either.
		super(pElement);
	}

	public LicenseNode9_0(final InstanceConstructorElement pElement)
	{
		super(pElement);
	}

	/**
	 * In this file, the member is read and written only through _ln_getFieldValue and
	 * _ln_setFieldValue; all other access goes through readField and writeField.
	 */
	private PersistentLicenseFunctions9_0 licenseFunctions;
}
