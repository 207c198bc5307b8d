/*
 * Stores the nine common license values as persistent fields 13 to 21, after the 13 fields of
 * DescriptionNode. All reads and writes go through the change manager of the current transaction,
 * not the Java fields directly. The no-arg constructor sets defaults, while the XML constructor
 * reads attributes with the same defaults and then lets the subclass read its license functions.
 * Panel data, XML export and copying all go through the same index-based getField and setField
 * pair. The _ln_ methods map the absolute indices onto the Java fields for the object database.
 */
package com.calnolio.sarah.database.model.license.legacy;

import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseType;
import com.calnolio.lisa.license.legacy.LicenseInformation;
import com.calnolio.lisa.license.legacy.LicenseVendorInformation;
import com.calnolio.lisa.license.legacy.activation.ActivationCode;
import com.calnolio.lisa.license.legacy.activation.ActivationRequestException;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.database.model.tree.DescriptionNode;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.PersistentFields;
import com.calnolio.sarah.server.license.activation.ActivationCodeRequestContext;

import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.time.point.UTC_MS;
import ln.base_util.StringUtil;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Base of the pre-11 license nodes that are activated per serial ID (NewLicenseNode, LicenseNode9_0 and its
 * subclasses). It keeps the common license data (serial ID, owner, type, vendor, activation state); the license
 * functions are kept by the subclasses in the fields after index 22.
 * Issuing license files or activation codes is not done here: requestActivationCode always refuses.
 */
public abstract class ActivatableLicenseNode extends DescriptionNode implements Pre11LicenseNode, DefaultObjectGraphMember {

	/**
	 * The backing fields are written only by _ln_setFieldValue and read only by _ln_getFieldValue.
	 * The rest of the class goes through getField and setField.
	 */
	private String serialID;

	private String activationCode;

	private String licenseOwner;

	private LicenseType licenseType;

	private String oemVersion;

	private boolean isOemVersion;

	private LicenseInformation.ActivationState activationState;

	private boolean published;

	private boolean active;

	// Offsets of the own fields, relative to the 13 fields of DescriptionNode.
	private static int serialIdIndex = 0;
	/**
	 * The indices must stay consecutive from 0 to 8. configureActivatableLicenseNode copies every
	 * index between serialIdIndex and activeIndex in one loop.
	 */
	private static int activationCodeIndex = 1;
	private static int licenseOwnerIndex = 2;
	private static int licenseTypeIndex = 3;
	private static int oemVersionIndex = 4;
	private static int isOemVersionIndex = 5;
	private static int activationStateIndex = 6;
	private static int publishedIndex = 7;
	private static int activeIndex = 8;

	protected ActivatableLicenseNode() {
		super();
		// Only six fields get defaults here. serialID, activationCode and oemVersion are left
		// unset.
		Transaction txn = Transaction.current();
		setField(LicenseType.FULL_VERSION, licenseTypeIndex, txn);
		setField(false, isOemVersionIndex, txn);
		setField(LicenseInformation.ActivationState.NOT_ACTIVATED, activationStateIndex, txn);
		setField(false, publishedIndex, txn);
		setField(true, activeIndex, txn);
		setField("", licenseOwnerIndex, txn);
	}

	protected ActivatableLicenseNode(LNElement element) {
		super(element);
		Transaction txn = Transaction.current();
		setField(XMLUtil.getString(element, "serialID"), serialIdIndex, txn);
		setField(XMLUtil.getString(element, "activationCode"), activationCodeIndex, txn);
		String owner = XMLUtil.getString(element, "licenseOwner");
		// A missing owner is stored as "", like setLicenseOwner does for null.
		setField(owner == null ? "" : owner, licenseOwnerIndex, txn);
		// A missing type falls back to FULL_VERSION. A present but unknown name makes Enum.valueOf
		// throw IllegalArgumentException.
		setField(XMLUtil.containsAttribute(element, "licenseType")
				? LicenseType.valueOf(XMLUtil.getString(element, "licenseType")) : LicenseType.FULL_VERSION, licenseTypeIndex, txn);
		setField(XMLUtil.containsAttribute(element, "oemVersion") ? XMLUtil.getString(element, "oemVersion") : null,
				oemVersionIndex, txn);
		// The attribute is spelled "isOEMVersion", as fillXMLElement2 writes it. Missing published
		// reads false and missing active reads true.
		setField(XMLUtil.getBoolean(element, "isOEMVersion", false), isOemVersionIndex, txn);
		setField(XMLUtil.containsAttribute(element, "activationState")
				? LicenseInformation.ActivationState.valueOf(XMLUtil.getString(element, "activationState"))
				: LicenseInformation.ActivationState.NOT_ACTIVATED, activationStateIndex, txn);
		setField(XMLUtil.getBoolean(element, "published", false), publishedIndex, txn);
		setField(XMLUtil.getBoolean(element, "active", true), activeIndex, txn);
		// This runs last, so the subclass reads its functions after all common fields are set.
		initLicenseFunctionsByXMLElement(element);
	}

	/**
	 * The persistence constructors set no fields or defaults here.
	 */
	public ActivatableLicenseNode(LogConstructorElement element) {
		super(element);
	}

	public ActivatableLicenseNode(InstanceConstructorElement element) {
		super(element);
	}

	// ---------------------------------------------------------------------------------------------------------------------
	// Hooks of the subclasses
	// ---------------------------------------------------------------------------------------------------------------------

	/** The license file bytes; made by the subclasses' legacy license classes. */
	public abstract byte[] createLicenseFile();

	protected abstract Set<LicenseModule> getActualRegisteredModules();

	protected abstract Set<LicenseModule> getRegisteredModulesFromPanelData(Map<String, Object> properties);

	/** Adds the license functions to the XML element of this node. */
	protected abstract void doFillXMLElement(LNElement element);

	/** Reads the license functions from the XML element of this node. */
	protected abstract void initLicenseFunctionsByXMLElement(LNElement element);

	/**
	 * Activation codes are not issued by this server: every request is refused.
	 */
	public ActivationCode requestActivationCode(ActivationCodeRequestContext context) throws ActivationRequestException {
		throw new ActivationRequestException(UIText.DE("Aktivierungscodes werden von diesem Server nicht ausgestellt!"));
	}

	// ---------------------------------------------------------------------------------------------------------------------
	// License data
	// ---------------------------------------------------------------------------------------------------------------------

	@Override
	public String getSerialID() {
		// Reads absolute field 13 (0 + 13) in the current transaction.
		return (String) getField(serialIdIndex, Transaction.current());
	}

	public void setSerialID(String serialID) {
		setField(serialID, serialIdIndex, Transaction.current());
		// setSerialID, setLicenseOwner, setLicenseType and setActive schedule a model edit event.
		// setOemVersion and setPublished do not.
		scheduleModelEditEvent();
	}

	public String getActivationCode() {
		return (String) getField(activationCodeIndex, Transaction.current());
	}

	@Override
	public String getLicenseOwner() {
		return (String) getField(licenseOwnerIndex, Transaction.current());
	}

	/** A null owner is kept as an empty string, any other one trimmed. */
	public void setLicenseOwner(String licenseOwner) {
		// For example, "  Smith " is stored as "Smith".
		setField(licenseOwner == null ? "" : licenseOwner.trim(), licenseOwnerIndex, Transaction.current());
		scheduleModelEditEvent();
	}

	public void setLicensee(String licensee) {
		// Delegates, so the same null and trimming rule applies.
		setLicenseOwner(licensee);
	}

	public LicenseType getLicenseType() {
		return (LicenseType) getField(licenseTypeIndex, Transaction.current());
	}

	public void setLicenseType(LicenseType licenseType) {
		setField(licenseType, licenseTypeIndex, Transaction.current());
		scheduleModelEditEvent();
	}

	/**
	 * The license type that decides validity, modules and database count of the license: the stored type, a full
	 * version if none is stored.
	 */
	protected LicenseType getExpirationDay() {
		LicenseType type = getLicenseType();
		// For example, a node whose type field was never set returns FULL_VERSION here, while
		// getLicenseType returns null.
		return type == null ? LicenseType.FULL_VERSION : type;
	}

	public boolean isOemVersion() {
		return (Boolean) getField(isOemVersionIndex, Transaction.current());
	}

	public void setOemVersion(boolean oemVersion) {
		// Only the flag changes. The stored vendor name stays and comes back into effect if the
		// flag is set again.
		setField(oemVersion, isOemVersionIndex, Transaction.current());
	}

	/**
	 * The vendor of the license: the stored OEM vendor of an OEM version, otherwise CALNOLIO.
	 */
	protected LicenseVendorInformation generateDigits() {
		// A non-OEM node returns the default vendor whatever name is stored. An OEM node with no
		// name returns OEM. Otherwise the stored name goes through valueOf, which throws
		// IllegalArgumentException for an unknown name.
		String vendor = (String) getField(oemVersionIndex, Transaction.current());
		if (!isOemVersion()) {
			return LicenseVendorInformation.CALNOLIO;
		}
		return vendor == null ? LicenseVendorInformation.OEM : LicenseVendorInformation.valueOf(vendor);
	}

	/**
	 * The activation state of the license as stored; nothing is generated.
	 */
	public LicenseInformation.ActivationState generateCodes() {
		return (LicenseInformation.ActivationState) getField(activationStateIndex, Transaction.current());
	}

	public boolean isPublished() {
		return (Boolean) getField(publishedIndex, Transaction.current());
	}

	public void setPublished(boolean published) {
		setField(published, publishedIndex, Transaction.current());
	}

	public boolean isActive() {
		return (Boolean) getField(activeIndex, Transaction.current());
	}

	public void setActive(boolean active) {
		setField(active, activeIndex, Transaction.current());
		scheduleModelEditEvent();
	}

	/** An inactive license counts as locked. */
	@Override
	public boolean isLicenseLocked() {
		return !isActive();
	}

	/** These licenses carry no end of validity. */
	@Override
	public UTC_MS getValidUntil() {
		return UTC_MS.NIL;
	}

	public void setDescriptionMediaDocument(MediaDocument document) {
		// Null and empty documents both store "". Any other document is stored as its toString
		// text.
		setDescription(document == null || document.isEmpty() ? "" : document.toString());
	}

	@Override
	public MediaDocument getMediaDocument() {
		// Splits on "\n" only and drops empty pieces. For example, "a\n\nb" gives two paragraphs,
		// "a" and "b".
		MediaDocument doc = new MediaDocument();
		String desc = getDescription();
		if (!StringUtil.isEmpty(desc)) {
			for (String para : desc.split("\\n")) {
				if (!StringUtil.isEmpty(para)) {
					doc.newParagraph().addContent(new TextContent(para));
				}
			}
		}
		return doc;
	}

	// ---------------------------------------------------------------------------------------------------------------------
	// Panel, copy, XML
	// ---------------------------------------------------------------------------------------------------------------------

	@Override
	public Map<String, Object> getPanelData() {
		Map<String, Object> data = super.getPanelData();
		data.put("serialID", getSerialID());
		data.put("activationCode", getActivationCode());
		data.put("licenseOwner", getLicenseOwner());
		data.put("licenseType", getLicenseType());
		data.put("isOEMVersion", isOemVersion());
		// The key carries the resolved vendor from generateDigits, not the stored string, so a
		// non-OEM node always shows the default vendor.
		data.put("oemVersion", generateDigits());
		data.put("activationState", generateCodes());
		data.put("published", isPublished());
		data.put("active", isActive());
		// "locked" and "oidKey" are derived values. setPanelData reads neither of them, nor
		// serialID, activationCode or activationState.
		data.put("locked", isLicenseLocked());
		data.put("oidKey", "" + getObjectID());
		return data;
	}

	@Override
	public void setPanelData(Map<String, Object> data) {
		super.setPanelData(data);
		if (data.containsKey("licenseOwner")) {
			setLicenseOwner((String) data.get("licenseOwner"));
		}
		if (data.containsKey("licenseType")) {
			setLicenseType((LicenseType) data.get("licenseType"));
		}
		// The OEM flag is applied before "oemVersion", so the check at the vendor step sees the
		// new flag.
		if (data.containsKey("isOEMVersion")) {
			setOemVersion((Boolean) data.get("isOEMVersion"));
		}
		if (data.containsKey("oemVersion")) {
			LicenseVendorInformation vendor = (LicenseVendorInformation) data.get("oemVersion");
			// The vendor's name is stored only when the node is OEM and a vendor is given.
			// Otherwise the stored name is cleared to null, and generateDigits then yields OEM or
			// the default vendor.
			setField(isOemVersion() && vendor != null ? vendor.name() : null, oemVersionIndex, Transaction.current());
		}
		if (data.containsKey("published")) {
			setPublished((Boolean) data.get("published"));
		}
		if (data.containsKey("active")) {
			setActive((Boolean) data.get("active"));
		}
	}

	@Override
	protected AddableChildrenConfig getAddableChildrenConfig() {
		return getLegacyAddableChildrenConfig();
	}

	/** The node types that may be added below this license; none by default. */
	protected AddableChildrenConfig getLegacyAddableChildrenConfig() {
		// Subclasses override this to allow child node types.
		return AddableChildrenConfig.empty();
	}

	/** Copies the common license data into the given node. */
	protected void configureActivatableLicenseNode(ActivatableLicenseNode target) {
		Transaction txn = Transaction.current();
		// The raw values are copied index by index, so no trimming is done and no edit events are
		// scheduled.
		for (int index = serialIdIndex; index <= activeIndex; index++) {
			target.setField(getField(index, txn), index, txn);
		}
		target.setDescription(getDescription());
	}

	protected void copyBaseTo(ActivatableLicenseNode target) {
		configureActivatableLicenseNode(target);
	}

	@Override
	protected boolean doSearch(SearchContext context) {
		Transaction txn = Transaction.current();
		// The owner is searched before the serial ID, and both before the inherited search. The
		// first hit returns true.
		if (context.found((String) getField(licenseOwnerIndex, txn))) {
			return true;
		}
		if (context.found((String) getField(serialIdIndex, txn))) {
			return true;
		}
		return super.doSearch(context);
	}

	@Override
	protected void fillXMLElement2(LNElement element) {
		super.fillXMLElement2(element);
		Transaction txn = Transaction.current();
		element.setAttribute("serialID", XMLUtil.toString((String) getField(serialIdIndex, txn)));
		element.setAttribute("activationCode", XMLUtil.toString((String) getField(activationCodeIndex, txn)));
		element.setAttribute("licenseOwner", XMLUtil.toString(getLicenseOwner()));
		// The type and vendor attributes are written only when set. This matches the
		// containsAttribute checks in the XML constructor.
		if (getLicenseType() != null) {
			element.setAttribute("licenseType", getLicenseType().name());
		}
		if (getField(oemVersionIndex, txn) != null) {
			element.setAttribute("oemVersion", (String) getField(oemVersionIndex, txn));
		}
		element.setAttribute("isOEMVersion", XMLUtil.toString(isOemVersion()));
		element.setAttribute("activationState", generateCodes().name());
		element.setAttribute("published", XMLUtil.toString(isPublished()));
		element.setAttribute("active", XMLUtil.toString(isActive()));
		// Called after the common attributes, so subclass attributes come last.
		doFillXMLElement(element);
	}

	// ---------------------------------------------------------------------------------------------------------------------
	// ObjectFactory
	// ---------------------------------------------------------------------------------------------------------------------

	private Object getField(int index, Transaction txn) {
		// Turns an own offset into an absolute field index. For example, licenseTypeIndex 3
		// becomes 16 and activeIndex 8 becomes 21.
		return _ln_getChangeManager(txn).getFieldValue(this, index + 13, txn);
	}

	private void setField(Object value, int index, Transaction txn) {
		_ln_getChangeManager(txn).setFieldValue(this, index + 13, value, txn);
	}

	@Override
	public Object _ln_getFieldValue(int fieldIndex) {
		// Indices 0 to 12 belong to DescriptionNode, 13 to 21 to this class.
		if (fieldIndex < 13) {
			return super._ln_getFieldValue(fieldIndex);
		}
		// Index 13 maps to serialID and 21 to active. The case order must match _ln_setFieldValue,
		// the name list in _ln_getFieldName and the index constants.
		switch (fieldIndex - 13) {
		case 0:
			return serialID;
		case 1:
			return activationCode;
		case 2:
			return licenseOwner;
		case 3:
			return licenseType;
		case 4:
			return oemVersion;
		case 5:
			return isOemVersion;
		case 6:
			return activationState;
		case 7:
			return published;
		case 8:
			return active;
		}
		// Reached for any index of 22 or more.
		throw new IllegalStateException("wrong index: " + fieldIndex);
	}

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
			licenseType = (LicenseType) value;
			return;
		case 4:
			oemVersion = (String) value;
			return;
		case 5:
			isOemVersion = (Boolean) value;
			return;
		case 6:
			activationState = (LicenseInformation.ActivationState) value;
			return;
		case 7:
			published = (Boolean) value;
			return;
		case 8:
			active = (Boolean) value;
			return;
		}
		throw new IllegalStateException("wrong index: " + fieldIndex);
	}

	@Override
	public int _ln_getFieldCount() {
		// 13 inherited fields plus the 9 of this class.
		return 22;
	}

	@Override
	public String _ln_getFieldName(int fieldIndex) {
		if (fieldIndex < 13) {
			return super._ln_getFieldName(fieldIndex);
		}
		// For example, index 18 gives "isOEMVersion", the same spelling as the XML attribute.
		return PersistentFields.name(fieldIndex, 13,
				"serialID", "activationCode", "licenseOwner", "licenseType", "oemVersion", "isOEMVersion",
				"activationState", "published", "active");
	}

	@Override
	public boolean _ln_isSwappedField(int fieldIndex) {
		if (fieldIndex < 13) {
			return super._ln_isSwappedField(fieldIndex);
		}
		// The own fields are judged by PersistentFields.notSwapped, with 22 as the total count.
		return PersistentFields.notSwapped(fieldIndex, 22);
	}
}
