/*
 * Stores one pre-11 legacy license as a tree node: serial ID, activation code, owner, type, expiry
 * day, activation flag, OEM vendor and product line with user counts. Values are read and written
 * through the transaction's change manager via getField3/setField3, so every accessor either takes
 * the current transaction or fetches Transaction.current(). The node moves data to and from a
 * panel map (getPanelData/setPanelData), an XML element (fillXMLElement2/loadFromXML), copies of
 * itself (newInstance plus configureNode) and a License8_0 file or LicenseRevision. A new node
 * generates its own serial and activation code from its object ID and random digits.
 */
package com.calnolio.sarah.database.model.license.legacy;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseRevision;
import com.calnolio.lisa.license.LicenseType;
import com.calnolio.lisa.license.legacy.LicenseFunctions;
import com.calnolio.lisa.license.legacy.LicenseVendorInformation;
import com.calnolio.lisa.license.legacy.LoadLicenseException;
import com.calnolio.lisa.time.LisaTimeLegacyUtil;
import com.calnolio.lisa.util.FormattedNumber;

import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.database.model.IndexManager;
import com.calnolio.sarah.database.model.license.license11.LicenseUtil;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.tree.DescriptionNode;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.server.license.legacy.License8_0;
import com.calnolio.sarah.server.license.legacy.PersistentLicenseFunctions;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.TimeOfDayMS;
import ln.base_data.time.point.UTC_MS;
import ln.base_util.StringUtil;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class LicenseNode extends DescriptionNode implements Pre11LicenseNode, DefaultObjectGraphMember {

	private static String dpSectionClassNames3[] = { "com.calnolio.adam.client.sections.license.LicenseDPSection" };

	private static SecureRandom random = new SecureRandom();

	private String serialID;

	private String activationCode;

	private String licenseOwner;

	private String oemVersion;

	private PersistentLicenseFunctions licenseFunctions;

	private boolean activated;

	private int expirationDay;

	private LicenseType licenseType;

	private boolean isOemVersion;

	/**
	 * Indexes below 13 belong to the superclass; this class owns the nine slots 13 to 21, so for
	 * example index 18 maps to case 5, the activation flag.
	 */
	@Override
	public Object _ln_getFieldValue(int fieldIndex) {
		if (fieldIndex < 13) {
			return super._ln_getFieldValue(fieldIndex);
		}
		switch (fieldIndex - 13) {
		case 0:
			return serialID;
		case 1:
			return activationCode;
		case 2:
			return licenseOwner;
		case 3:
			return oemVersion;
		case 4:
			return licenseFunctions;
		case 5:
			return activated;
		case 6:
			return expirationDay;
		case 7:
			return licenseType;
		case 8:
			return isOemVersion;
		}
		throw new IllegalStateException("wrong index: " + fieldIndex);
	}

	/**
	 * Mirrors _ln_getFieldValue slot for slot; boolean and int slots must be given boxed Boolean
	 * and Integer values, or the cast throws.
	 */
	@Override
	public void _ln_setFieldValue(int fieldIndex, Object value) {
		if (fieldIndex < 13) {
			super._ln_setFieldValue(fieldIndex, value);
			return;
		}
		switch (fieldIndex - 13) {
		case 0:
			serialID = (String) value;
			return;
		case 1:
			activationCode = (String) value;
			return;
		case 2:
			licenseOwner = (String) value;
			return;
		case 3:
			oemVersion = (String) value;
			return;
		case 4:
			licenseFunctions = (PersistentLicenseFunctions) value;
			return;
		case 5:
			activated = ((Boolean) value).booleanValue();
			return;
		case 6:
			expirationDay = ((Integer) value).intValue();
			return;
		case 7:
			licenseType = (LicenseType) value;
			return;
		case 8:
			isOemVersion = ((Boolean) value).booleanValue();
			return;
		}
		throw new IllegalStateException("wrong index: " + fieldIndex);
	}

	/**
	 * 13 superclass slots plus the nine declared here.
	 */
	@Override
	public int _ln_getFieldCount() {
		return 22;
	}

	/**
	 * Slot 19 is reported as "persistentExpirationDay" although the field is expirationDay,
	 * because it holds the encoded integer day rather than a Date.
	 */
	@Override
	public String _ln_getFieldName(int fieldIndex) {
		if (fieldIndex < 13) {
			return super._ln_getFieldName(fieldIndex);
		}
		switch (fieldIndex - 13) {
		case 0:
			return "serialID";
		case 1:
			return "activationCode";
		case 2:
			return "licenseOwner";
		case 3:
			return "oemVersion";
		case 4:
			return "licenseFunctions";
		case 5:
			return "activated";
		case 6:
			return "persistentExpirationDay";
		case 7:
			return "licenseType";
		case 8:
			return "isOEMVersion";
		}
		throw new IllegalStateException("wrong index: " + fieldIndex);
	}

	/**
	 * None of this class's slots is swapped, so all of them go through the change manager rather
	 * than swap data.
	 */
	@Override
	public boolean _ln_isSwappedField(int fieldIndex) {
		if (fieldIndex < 13) {
			return super._ln_isSwappedField(fieldIndex);
		}
		switch (fieldIndex - 13) {
		case 0:
			return false;
		case 1:
			return false;
		case 2:
			return false;
		case 3:
			return false;
		case 4:
			return false;
		case 5:
			return false;
		case 6:
			return false;
		case 7:
			return false;
		case 8:
			return false;
		}
		throw new IllegalStateException("wrong index: " + fieldIndex);
	}

	/**
	 * The static index constants below are offsets relative to slot 13; getField3 and setField3
	 * add the 13.
	 */
	private static int serialIdIndex = 0;

	private static int activationCodeIndex = 1;

	private static int licenseOwnerIndex = 2;

	private static int oemVersionIndex = 3;

	private static int licenseFunctionsIndex = 4;

	private static int activatedIndex = 5;

	private static int expirationDayIndex = 6;

	private static int licenseTypeIndex = 7;

	private static int isOemVersionIndex = 8;

	private static int reservedIndex2 = 9;

	/**
	 * Reads a field through the transaction's change manager, so it returns the value as seen by
	 * that transaction, not a raw field read.
	 */
	private Object getField3(int index, Transaction txn) {
		return _ln_getChangeManager(txn).getFieldValue(this, index + 13, txn);
	}

	private void setField3(Object value, int index, Transaction txn) {
		_ln_getChangeManager(txn).setFieldValue(this, index + 13, value, txn);
	}

	@SuppressWarnings({ "unused" })
	private Object getSwapField4(int index, Transaction txn) {
		return (Object) txn.readSwapData(this, index + super._ln_getFieldCount());
	}

	@SuppressWarnings({ "unused" })
	private void setSwapField4(Object value, int index, Transaction txn) {
		txn.writeSwapData(this, index + super._ln_getFieldCount(), ((Data) value));
	}

	public LicenseNode(LogConstructorElement loadElement) {
		super(loadElement);
	}

	public LicenseNode(InstanceConstructorElement copyElement) {
		super(copyElement);
	}

	/**
	 * A fresh node starts unactivated, non-expiring (-1), full version and non-OEM, with one
	 * company, one full user and no read-only users; generateCodes uses getObjectID, so the serial
	 * embeds this node's ID.
	 */
	public LicenseNode() {
		super();
		Transaction txn = Transaction.current();
		setActivated(false, txn);
		setExpirationDay(-1, txn);
		setLicenseType(LicenseType.FULL_VERSION, txn);
		setOemVersion(false, txn);
		generateCodes();
		setLicenseFunctions(
				new PersistentLicenseFunctions(LicenseFunctions.ProductLine.CALNOLIO_CO, 1, 1, 0), txn);
	}

	/**
	 * Defaults are written before loadFromXML because the XML may omit isOEMVersion, and that
	 * value must already be set for isOemVersion to unbox it.
	 */
	public LicenseNode(LNElement element) {
		super(element);
		Transaction txn = Transaction.current();
		setActivated(false, txn);
		setExpirationDay(-1, txn);
		setLicenseType(LicenseType.FULL_VERSION, txn);
		setOemVersion(false, txn);
		loadFromXML(element);
	}

	@Override
	public NodeID getNodeID() {
		return NodeIDs.LICENSE;
	}

	@Override
	public String getSerialID() {
		Transaction txn = Transaction.current();
		return getSerialID(txn);
	}

	private String getSerialID(Transaction txn) {
		return (String) getField3(serialIdIndex, txn);
	}

	@Override
	@NotNull
	protected Symbol getDefaultSymbol() {
		return Symbol.LICENSE_16;
	}

	@Override
	public @NotNull
	Symbol getOriginSymbol() {
		return Symbol.LICENSE_16;
	}

	/**
	 * Counts are wrapped in FormattedNumber and the object ID is sent as a string; setPanelData
	 * expects the same keys and types back.
	 */
	@Override
	public @NotNull
	Map<String, Object> getPanelData() {
		Transaction txn = Transaction.current();
		Map<String, Object> data = super.getPanelData();
		data.put("serialID", getSerialID(txn));
		data.put("activationCode", Text.safeValueOf(getActivationCode(txn)));
		data.put("licenseOwner", getLicenseOwner(txn));
		data.put("licenseType", getLicenseType(txn));
		data.put("isOEMVersion", isOemVersion(txn));
		data.put("applicationType", getLicenseFunctions(txn).getProductLine());
		data.put("companyBens", new FormattedNumber(getLicenseFunctions(txn).getCompanyBens(), 0, true));
		data.put("fullUsers", new FormattedNumber(getLicenseFunctions(txn).getFullUsers(), 0, true));
		data.put("readOnlyUsers", new FormattedNumber(getLicenseFunctions(txn).getReadOnlyUsers(), 0, true));
		data.put("expirationDay", getExpirationDay());
		data.put("activated", isActivated(txn));
		data.put("availableOemVersions", getAvailableOemVersions());
		data.put("oemVersion", getOemVersion());
		data.put("typeNameKey", NodeMetaInfo.getNodeMetaInfo(NodeIDs.LICENSE).getTypeName());
		data.put("oidKey", "" + getObjectID());
		return data;
	}

	/**
	 * Without the internal-modules permission, a caller may neither edit a license whose current
	 * product line has a server module nor switch one to such a line. Both checks run before any
	 * field is written, so a rejected edit changes nothing.
	 */
	@Override
	public void setPanelData(Map<String, Object> data) {
		Transaction txn = Transaction.current();
		if (!com.calnolio.permission.SecurityManager.current()
				.hasPermission(SarahPermissions.LicenseCalnoLioInternalModulesPermission)) {
			if (hasServerModule(getLicenseFunctions(txn).getProductLine().getRegisteredModules())) {
				throw new IllegalUserActionException(UIText.DE(
						"Sie besitzen nicht die nötige Berechtigung, diese Lizenz zu bearbeiten!"));
			}
			LicenseFunctions.ProductLine productLine = (LicenseFunctions.ProductLine) data
					.get("applicationType");
			if (hasServerModule(productLine.getRegisteredModules())) {
				throw new IllegalUserActionException(UIText.DE(
						"Sie besitzen nicht die nötige Berechtigung, diese Lizenz zu bearbeiten!"));
			}
		}
		super.setPanelData(data);
		setLicenseOwner((String) data.get("licenseOwner"));
		// The license type is stored before the expiry is read, so the new type decides whether a
		// date is required.
		setLicenseType((LicenseType) data.get("licenseType"), txn);
		LicenseFunctions.ProductLine productLine = (LicenseFunctions.ProductLine) data.get("applicationType");
		int companyBens = ((FormattedNumber) data.get("companyBens")).intValue();
		int fullUsers = ((FormattedNumber) data.get("fullUsers")).intValue();
		int readOnlyUsers = ((FormattedNumber) data.get("readOnlyUsers")).intValue();
		setLicenseFunctions(new PersistentLicenseFunctions(productLine, companyBens, fullUsers, readOnlyUsers), txn);
		Date expirationDay;
		if (getLicenseType(txn).isLegacyLicenseTypeExpirable()) {
			expirationDay = (Date) data.get("expirationDay");
		} else {
			expirationDay = Date.NIL;
		}
		setExpirationDay(expirationDay);
		setActivated((boolean) (Boolean) data.get("activated"), txn);
		// The OEM flag must be stored before oemVersionName runs, because that method reads the
		// stored flag; when the flag is false the vendor name is cleared to null.
		setOemVersion((boolean) (Boolean) data.get("isOEMVersion"), txn);
		setOemVersion(oemVersionName(data), txn);
	}

	/**
	 * Builds the license file from the stored fields; an activated node produces an activated
	 * file, and a write failure is turned into a user-facing error carrying the exception class
	 * and message.
	 */
	public byte[] createLicenseFile() {
		Transaction txn = Transaction.current();
		License8_0 license = new License8_0();
		license.setSerialID(getSerialID(txn));
		license.setExpirationDay(getExpirationDay());
		license.setLicenseOwner(getLicenseOwner(txn));
		license.setLicenseType(getLicenseType(txn).getIdentifier());
		license.setLicenseFunctions(getLicenseFunctions(txn).createLicenseFunctions());
		// With no stored vendor name the file is issued for CALNOLIO. This differs from
		// getOemVersion, which falls back to the first non-CALNOLIO vendor for panel display.
		LicenseVendorInformation vendor = getField3(oemVersionIndex, txn) == null ? LicenseVendorInformation.CALNOLIO
				: getOemVersion(txn);
		license.setVendorInformation(vendor);
		license.setActivationCode(getActivationCode(txn));
		if (isActivated(txn)) {
			license.activate();
		}
		try {
			return license.createLicenseFileBytes();
		} catch (IOException e) {
			throw new IllegalUserActionException(UITextBlock.textDE(
					"Fehler beim Erzeugen des Lizenz-Files (%1: %2)!").param("%1",
					Text.safeValueOf(e.getClass().getName())).param("%2", LNException.getMessageDataFrom(e))
					.build());
		}
	}

	public String getActivationCode() {
		Transaction txn = Transaction.current();
		return getActivationCode(txn);
	}

	private String getActivationCode(Transaction txn) {
		return (String) getField3(activationCodeIndex, txn);
	}

	/**
	 * Converts the legacy fields into a revision numbered 0, using one timestamp for both its time
	 * arguments; legacy "unlimited" counts are converted through LicenseUtil before use, and the
	 * same read-only and full user counts are passed in two positions each.
	 */
	@Override
	public LicenseRevision createLicenseRevision() {
		Transaction txn = Transaction.current();
		PersistentLicenseFunctions functions = getLicenseFunctions();
		UTC_MS now = UTC_MS.now();
		Set<LicenseModule> modules = LicenseUtil.getLegacyLicenseModules(getLicenseType(txn),
				functions.getProductLine().getRegisteredModules(), LicenseUtil.CalnoLioVersion.CALNOLIO_PRE_8);
		int readOnlyUsers = LicenseUtil.convertLegacyUnlimitedAmounts(functions.getReadOnlyUsers());
		int internalFullUsers = LicenseUtil.convertLegacyUnlimitedAmounts(functions.getFullUsers());
		int bens = LicenseUtil.convertLegacyUnlimitedAmounts(functions.getCompanyBens());
		int dbCount = LicenseUtil.getLegacyDatabaseCount(getLicenseType(txn), null);
		return new LicenseRevision(0, now, TextBlock.safeValueOf(getLicenseOwner()), getLicenseType(txn),
				null, null, false, LicenseUtil.getLegacySwUpdatePolicy(getLicenseType(txn)), Text.NIL, modules,
				dbCount, readOnlyUsers, 0, internalFullUsers, readOnlyUsers, 0, internalFullUsers, bens, 0, 0,
				Collections.emptyList(), now, Name.valueOf("Legacy"));
	}

	/**
	 * Each non-empty line of the description becomes one paragraph; for "a\n\nb" the empty middle
	 * line is skipped, giving two paragraphs.
	 */
	@Override
	public MediaDocument getMediaDocument() {
		MediaDocument doc = new MediaDocument();
		String desc = getDescription();
		if (!StringUtil.isEmpty(desc)) {
			String[] paragraphs = desc.split("\\n");
			for (String para : paragraphs) {
				if (!StringUtil.isEmpty(para)) {
					doc.newParagraph().addContent(new TextContent(para));
				}
			}
		}
		return doc;

	}

	/**
	 * A NIL expiry date means no limit and yields UTC_MS.NIL; otherwise the license is valid until
	 * midnight at the start of the expiry day.
	 */
	@Override
	public UTC_MS getValidUntil() {
		Date day = getExpirationDay();
		if (day.isNIL()) {
			return UTC_MS.NIL;
		}
		return UTC_MS.valueOf(day, TimeOfDayMS.ZERO);
	}

	@Override
	protected com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig getAddableChildrenConfig() {
		return AddableChildrenConfig.empty();
	}

	@Override
	protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
		return DPSectionJavaClassNameInfo.create(dpSectionClassNames3);
	}

	/**
	 * The new instance runs the no-argument constructor, so a copy gets its own freshly generated
	 * serial and activation code; configureNode does not overwrite them.
	 */
	@Override
	protected HierarchyElement newInstance(CopyContext context) {
		return new LicenseNode();
	}

	/**
	 * Copies owner, activation, type, raw expiry integer and both OEM fields; the license
	 * functions are rebuilt as a new object, so source and copy never share one instance.
	 */
	@Override
	protected void configureNode(@NotNull CopyContext context, @NotNull Node target) {
		Transaction txn = Transaction.current();
		super.configureNode(context, target);
		LicenseNode licenseNode = (LicenseNode) target;
		licenseNode.setLicenseOwner(getLicenseOwner(txn));
		licenseNode.setActivated(isActivated(txn), txn);
		licenseNode.setLicenseType(getLicenseType(txn), txn);
		licenseNode.setExpirationDay(getPersistentExpirationDay(txn), txn);
		licenseNode.setOemVersion((String) getField3(oemVersionIndex, txn), txn);
		licenseNode.setOemVersion(isOemVersion(txn), txn);
		licenseNode.setLicenseFunctions(new PersistentLicenseFunctions(
				getLicenseFunctions(txn).getProductLine(), getLicenseFunctions(txn).getCompanyBens(),
				getLicenseFunctions(txn).getFullUsers(), getLicenseFunctions(txn).getReadOnlyUsers()), txn);
	}

	/**
	 * Matches on owner first, then serial ID, before falling back to the inherited search.
	 */
	@Override
	protected boolean doSearch(SearchContext searchContext) {
		Transaction txn = Transaction.current();
		if (searchContext.found(getLicenseOwner(txn))) {
			return true;
		}
		if (searchContext.found(getSerialID(txn))) {
			return true;
		}
		return super.doSearch(searchContext);
	}

	protected PersistentLicenseFunctions getLicenseFunctions() {
		Transaction txn = Transaction.current();
		return getLicenseFunctions(txn);
	}

	private PersistentLicenseFunctions getLicenseFunctions(Transaction txn) {
		return (PersistentLicenseFunctions) getField3(licenseFunctionsIndex, txn);
	}

	boolean isOemVersion() {
		Transaction txn = Transaction.current();
		return isOemVersion(txn);
	}

	private boolean isOemVersion(Transaction txn) {
		return (Boolean) getField3(isOemVersionIndex, txn);
	}

	@Override
	public String getLicenseOwner() {
		Transaction txn = Transaction.current();
		return getLicenseOwner(txn);
	}

	private String getLicenseOwner(Transaction txn) {
		return (String) getField3(licenseOwnerIndex, txn);
	}

	/**
	 * A stored -1 means no expiry, so the license is never locked; otherwise it locks only after
	 * the expiry day, so on the day itself it is still unlocked.
	 */
	@Override
	public boolean isLicenseLocked() {
		Transaction txn = Transaction.current();
		if (getPersistentExpirationDay(txn) == -1) {
			return false;
		} else if (getExpirationDay().isBefore(Date.today())) {
			return true;
		}
		return false;

	}

	LicenseType getLicenseType() {
		Transaction txn = Transaction.current();
		return getLicenseType(txn);
	}

	private LicenseType getLicenseType(Transaction txn) {
		return (LicenseType) getField3(licenseTypeIndex, txn);
	}

	/**
	 * Under an ActivatableLicenseNode the serial IDs must be equal, or the move is refused before
	 * the parent changes.
	 */
	@Override
	protected void setParent(HierarchyElement parent) {
		if (parent instanceof ActivatableLicenseNode) {
			if (!((ActivatableLicenseNode) parent).getSerialID().equals(getSerialID())) {
				throw new IllegalUserActionException(UIText.textDE(
						"Die Lizenz kann nicht unter die Lizenz %1 eingefügt werden, da die Seriennummern nicht übereinstimmen!")
						.param("%1", parent.getNameData()).build());
			}
		}
		super.setParent(parent);
	}

	/**
	 * Five modules count as server modules; the product line's registered modules are checked for
	 * any of them.
	 */
	private boolean hasServerModule(Set<LicenseModule> functions) {
		return functions.contains(LicenseModule.CRM) || functions.contains(LicenseModule.ADAM)
				|| functions.contains(LicenseModule.ACTIVATION_SERVER)
				|| functions.contains(LicenseModule.TEST_SYSTEM)
				|| functions.contains(LicenseModule.UPDATE_SERVER);
	}

	private void setActivated(boolean activated, Transaction txn) {
		setField3(activated, activatedIndex, txn);
	}

	private boolean isActivated(Transaction txn) {
		return (Boolean) getField3(activatedIndex, txn);
	}

	/**
	 * Null is stored as an empty string and other values are trimmed, so "  Ann " is stored as
	 * "Ann".
	 */
	private void setLicenseOwner(String value) {
		Transaction txn = Transaction.current();
		if (value == null) {
			setField3("", licenseOwnerIndex, txn);
		} else {
			setField3(value.trim(), licenseOwnerIndex, txn);
		}
	}

	/**
	 * Uses the stored license type, so callers must set the type first. An expirable type with a
	 * NIL date throws; a NIL date otherwise is stored as -1, and a real date as its integer
	 * encoding.
	 */
	private void setExpirationDay(Date day) {
		Transaction txn = Transaction.current();
		if (getLicenseType(txn).isLegacyLicenseTypeExpirable() && day.isNIL()) {
			throw new IllegalUserActionException(UIText.DE("Bitte geben Sie ein Gültigkeitsdatum an!"));
		}
		int expDay;
		if (day.isNIL()) {
			expDay = -1;
		} else {
			expDay = day.getDateAsInteger();
		}
		setExpirationDay(expDay, txn);
	}

	private void setExpirationDay(int expDay, Transaction txn) {
		setField3(expDay, expirationDayIndex, txn);
	}

	/**
	 * Decodes the stored integer day into a Date via LisaTimeLegacyUtil.
	 */
	private Date getExpirationDay() {
		Transaction txn = Transaction.current();
		return LisaTimeLegacyUtil.decodeDayToDate(getPersistentExpirationDay(txn));
	}

	private int getPersistentExpirationDay(Transaction txn) {
		int expirationDay = (Integer) getField3(expirationDayIndex, txn);
		return expirationDay;
	}

	/**
	 * The serial is the first 16 digits in four groups of four. The activation code uses a second
	 * digit string but skips its first four characters, which hold the start of the object ID.
	 * With object ID 1234 the serial starts "1234-" and the code is "AC-" followed by three groups
	 * of random digits.
	 */
	private void generateCodes() {
		Transaction txn = Transaction.current();
		String digits = generateDigits();
		String serial = digits.substring(0, 4) + '-' + digits.substring(4, 8) + '-'
				+ digits.substring(8, 12) + '-' + digits.substring(12, 16);
		setField3(serial, serialIdIndex, txn);
		String digits2 = generateDigits();
		String code = "AC-" + digits2.substring(4, 8) + '-' + digits2.substring(8, 12) + '-'
				+ digits2.substring(12, 16);
		setField3(code, activationCodeIndex, txn);
	}

	// object id followed by random digits, at least 16 characters long
	private String generateDigits() {
		// For object ID 42 the builder starts as "42", and one appended random long normally
		// brings it past 16 characters; an ID of 16 or more digits gets no random digits at all.
		StringBuilder builder = new StringBuilder(Long.toString(getObjectID()));
		while (builder.length() < 16) {
			long nextRandomValue = Math.abs(random.nextLong());
			builder.append(nextRandomValue);
		}
		return builder.toString();
	}

	private List<LicenseVendorInformation> getAvailableOemVersions() {
		// All vendors except CALNOLIO. The first entry is the default shown when no vendor name is
		// stored.
		List<LicenseVendorInformation> infos = new ArrayList<LicenseVendorInformation>(
				Arrays.asList(LicenseVendorInformation.values()));
		infos.remove(LicenseVendorInformation.CALNOLIO);
		return infos;
	}

	private LicenseVendorInformation getOemVersion() {
		Transaction txn = Transaction.current();
		return getOemVersion(txn);
	}

	/**
	 * The stored value is a vendor's enum name; valueOf throws IllegalArgumentException if the
	 * name matches no vendor.
	 */
	private LicenseVendorInformation getOemVersion(Transaction txn) {
		if (getField3(oemVersionIndex, txn) == null) {
			return getAvailableOemVersions().get(0);
		}
		return LicenseVendorInformation.valueOf((String) getField3(oemVersionIndex, txn));
	}

	/**
	 * Returns null whenever the stored OEM flag is false, ignoring the vendor chosen in the panel;
	 * otherwise the chosen vendor's name.
	 */
	private String oemVersionName(Map<String, Object> data) {
		Transaction txn = Transaction.current();
		LicenseVendorInformation vinfo = (LicenseVendorInformation) data.get("oemVersion");
		boolean oemVersion = isOemVersion(txn);
		if (!oemVersion) {
			return null;
		}
		return vinfo.name();
	}

	private void setOemVersion(String value, Transaction txn) {
		setField3(value, oemVersionIndex, txn);
	}

	private void setOemVersion(boolean value, Transaction txn) {
		setField3(value, isOemVersionIndex, txn);
	}

	private void setLicenseType(LicenseType value, Transaction txn) {
		setField3(value, licenseTypeIndex, txn);
	}

	private void setLicenseFunctions(PersistentLicenseFunctions value, Transaction txn) {
		setField3(value, licenseFunctionsIndex, txn);
	}

	/**
	 * Keeps the license node index in step with the tree, adding after the inherited indexing.
	 */
	@Override
	protected void addToIndex() {
		super.addToIndex();
		IndexManager.current().getLicenseNodeIndex().getOrAdd(this);
	}

	@Override
	protected void removeFromIndex() {
		super.removeFromIndex();
		IndexManager.current().getLicenseNodeIndex().remove(this);
	}

	/**
	 * Version 3 is written when the product line registers the EQ module or the node is an OEM
	 * version, otherwise version 2. Since OEM always forces version 3, the oemVersion attribute is
	 * written exactly when the node is an OEM version.
	 */
	@Override
	protected void fillXMLElement2(LNElement element) {
		Transaction txn = Transaction.current();
		super.fillXMLElement2(element);
		int version = 2;
		if (getLicenseFunctions(txn).getProductLine().getRegisteredModules()
				.contains(LicenseModule.EQ)
				|| (Boolean) getField3(isOemVersionIndex, txn)) {
			version = 3;
		}
		element.setAttribute("version", XMLUtil.toString(version));
		element.setAttribute("licenseOwner", XMLUtil.toString(getLicenseOwner(txn)));
		element.setAttribute("serialID", XMLUtil.toString(getSerialID(txn)));
		element.setAttribute("activationCode", XMLUtil.toString(getActivationCode(txn)));
		element.setAttribute("licenseType", XMLUtil.toString(getLicenseType(txn).getIdentifier()));
		// The raw integer is written, so -1 for no expiry round-trips unchanged through
		// loadFromXML.
		element.setAttribute("expirationDay", XMLUtil.toString(getPersistentExpirationDay(txn)));
		element.setAttribute("activated", XMLUtil.toString(isActivated(txn)));
		element.setAttribute("isOEMVersion", XMLUtil.toString(isOemVersion(txn)));
		if (version == 3 && isOemVersion(txn)) {
			element.setAttribute("oemVersion", (String) getField3(oemVersionIndex, txn));
		}
		element.addChild(getLicenseFunctions(txn).getXMLElement("LicenseFunctions"));
	}

	/**
	 * Owner, serial and activation code are written before the version check, so an unknown
	 * version throws IllegalArgumentException after those three fields are already set.
	 */
	private void loadFromXML(LNElement element) {
		Transaction txn = Transaction.current();
		setLicenseOwner(XMLUtil.getString(element, "licenseOwner"));
		setField3(XMLUtil.getString(element, "serialID"), serialIdIndex, txn);
		setField3(XMLUtil.getString(element, "activationCode"), activationCodeIndex, txn);
		int version;
		version = XMLUtil.getInteger(element, "version");
		if (!(version == 2 || version == 3)) {
			throw new IllegalArgumentException("Unknown version: " + version);
		}
		setField3(XMLUtil.getInteger(element, "expirationDay"), expirationDayIndex, txn);
		setField3(XMLUtil.getBoolean(element, "activated", false), activatedIndex, txn);
		// The stored byte identifier is mapped back to a LicenseType through enhanceLicenseType.
		setField3(LicenseType.enhanceLicenseType(XMLUtil.getByte(element, "licenseType")), licenseTypeIndex, txn);
		LNElement functionsElement = element.getChild("LicenseFunctions");
		// A malformed LicenseFunctions child aborts loading with an IllegalStateException wrapping
		// the LoadLicenseException.
		try {
			setField3(new PersistentLicenseFunctions(functionsElement), licenseFunctionsIndex, txn);
		} catch (LoadLicenseException e) {
			throw new IllegalStateException(e);
		}
		// Both OEM attributes are optional; when absent, the vendor name stays unset and the flag
		// keeps the constructor's default of false.
		if (XMLUtil.containsAttribute(element, "oemVersion")) {
			setField3(XMLUtil.getString(element, "oemVersion"), oemVersionIndex, txn);
		}
		if (XMLUtil.containsAttribute(element, "isOEMVersion")) {
			setField3(XMLUtil.getBoolean(element, "isOEMVersion", false), isOemVersionIndex, txn);

		}
	}
}
