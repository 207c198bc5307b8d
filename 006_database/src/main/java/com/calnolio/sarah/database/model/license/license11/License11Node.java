/*
 * Holds one version-11 license as a tree node and keeps its data in three matching forms: the
 * fields themselves, an XML element written by fillXMLElement2 and read back by the LNElement
 * constructor, and the field access by index of the _ln_ methods. The state changes (manual lock,
 * unlock, customer ID) first write the field, then add a log entry where the event is logged, and
 * finally schedule a model edit event. Revisions and log entries are kept in append order, so the
 * last revision is the current one. addToIndex and removeFromIndex enter the node into, and take
 * it out of, three indexes keyed by serial ID, activation code and case ID.
 */
package com.calnolio.sarah.database.model.license.license11;

import com.calnolio.lisa.license.LicenseState;
import com.calnolio.sarah.database.model.IndexManager;
import com.calnolio.sarah.database.model.license.LicenseNode;
import com.calnolio.sarah.database.model.license.license11.licenselog.LicenseLogEntryType;
import com.calnolio.sarah.database.model.license.license11.licenselog.ManualLockEventEntry;
import com.calnolio.sarah.database.model.license.license11.licenselog.PersistentLicenseLogEntry;
import com.calnolio.sarah.database.model.license.license11.licenselog.UnlockEventEntry;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.database.model.util.PersistentFields;
import com.calnolio.sarah.shared.workspace.NodeIDs;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.UTC_MS;
import ln.base_encode.DecodingException;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A license from version 11 on: serial ID, owner, customer ID, its revisions, the activation of one installation
 * and the log of license events. Activation codes and license files are not made here; an activation code is only
 * kept when it comes with imported data.
 */
public class License11Node extends Node implements LicenseNode, DefaultObjectGraphMember {

	/** The revision number reported while the license has no revision. */
	public static final int NO_REVISION_PRESENT = -1;

	private Text serialId;
	private Text activationCode;
	/**
	 * Random for each new license and for each copy, because copies are built by the no-argument
	 * constructor; it is also one of the three index keys.
	 */
	private UUID caseID;
	private TextBlock licenseOwner;
	private Text customerId;
	private Name customerIdChangedBy;
	/**
	 * The stored state only; readers that must honour the automatic lock time use
	 * getEffectiveLicenseState instead.
	 */
	private LicenseState licenseState;
	private UTC_MS activationDeadline;
	private UTC_MS automaticLockTime;
	/**
	 * Null while no installation is activated; isActivatedFor and unlockLicense both test for
	 * null, and fillXMLElement2 then writes no ActivationInfo child.
	 */
	private ActivationInfo activationInfo;
	/**
	 * Appended in revision order; getCurrentRevision and getCurrentRevisionNumber take the last
	 * element, not the one with the highest number.
	 */
	private PersistentList<PersistentLicenseRevision> revisions;
	private PersistentList<PersistentLicenseLogEntry> logEntries;

	/**
	 * Number of fields this class adds after Node's own; it must equal the cases 0 to 11 in
	 * _ln_getFieldValue and _ln_setFieldValue and the twelve names in _ln_getFieldName, or indexes
	 * near the end would throw or be named wrongly.
	 */
	private static final int FIELD_COUNT = 12;

	/**
	 * Starts a fresh license with a new serial ID, a random case ID, state INACTIVE and every
	 * optional value NIL; activationInfo is left null, so the license counts as not activated.
	 */
	public License11Node() {
		super();
		serialId = LicenseUtil.createNewSerialId();
		activationCode = Text.NIL;
		caseID = UUID.randomUUID();
		licenseOwner = TextBlock.NIL;
		customerId = Text.NIL;
		customerIdChangedBy = Name.NIL;
		licenseState = LicenseState.INACTIVE;
		activationDeadline = UTC_MS.NIL;
		automaticLockTime = UTC_MS.NIL;
		revisions = new PersistentArrayList<>();
		logEntries = new PersistentArrayList<>();
		setSymbol(Symbol.LICENSE2_16);
	}

	/**
	 * Reads the attributes and children written by fillXMLElement2, so attribute names and child
	 * tags here must stay in step with that method.
	 */
	public License11Node(LNElement element) {
		super(element);
		try {
			serialId = (Text) Text.TYPE.decode(XMLUtil.getString(element, "serialId"));
			activationCode = (Text) Text.TYPE.decode(XMLUtil.getString(element, "activationCode"));
			caseID = UUID.fromString(XMLUtil.getString(element, "caseID"));
			licenseOwner = TextBlock.safeValueOf(XMLUtil.getString(element, "licenseOwner"));
			customerId = (Text) Text.TYPE.decode(XMLUtil.getString(element, "customerId"));
			customerIdChangedBy = Name.safeValueOf(XMLUtil.getString(element, "customerIdChangedBy"));
			licenseState = LicenseState.valueOf(XMLUtil.getString(element, "licenseState"));
			activationDeadline = (UTC_MS) UTC_MS.TYPE.decode(XMLUtil.getString(element, "activationDeadline"));
			automaticLockTime = (UTC_MS) UTC_MS.TYPE.decode(XMLUtil.getString(element, "automaticLockTime"));
		} catch (DecodingException e) {
			throw new IllegalStateException(e);
		}
		// The ActivationInfo child is optional; when it is absent, the null that means not
		// activated is restored.
		LNElement activation = element.getChild("ActivationInfo");
		activationInfo = activation == null ? null : new ActivationInfo(activation);
		revisions = new PersistentArrayList<>();
		// Children are read in document order, which keeps the last Revision element as the
		// current revision.
		for (LNElement child : element.getChildren("Revision")) {
			revisions.add(new PersistentLicenseRevision(child));
		}
		logEntries = new PersistentArrayList<>();
		for (LNElement child : element.getChildren("LogEntry")) {
			// The type read from each element decides which entry class is built, through the
			// creator function of its LicenseLogEntryType.
			logEntries.add(LicenseLogEntryType.getFromXML(child).getLogEntryCreator().apply(child));
		}
	}

	/**
	 * Sets none of this class's fields itself, so they stay null until assigned, for example
	 * through _ln_setFieldValue.
	 */
	public License11Node(LogConstructorElement element) {
		super(element);
	}

	public License11Node(InstanceConstructorElement element) {
		super(element);
	}

	@Override
	public NodeID getNodeID() {
		return NodeIDs.LICENSE11;
	}

	// ---------------------------------------------------------------------------------------------------------------------
	// License data
	// ---------------------------------------------------------------------------------------------------------------------

	@Override
	public String getSerialID() {
		return serialId.stringValue();
	}

	@NotNull
	public Text getActivationCode() {
		return activationCode;
	}

	@NotNull
	public UUID getCaseID() {
		return caseID;
	}

	@NotNull
	public TextBlock getLicenseOwner() {
		return licenseOwner;
	}

	@NotNull
	public Text getCustomerId() {
		return customerId;
	}

	/** Sets the customer ID and remembers who set it. */
	public void setCustomerId(String customerId, Name changedBy) {
		this.customerId = Text.safeValueOf(customerId);
		this.customerIdChangedBy = changedBy;
		scheduleModelEditEvent();
	}

	@NotNull
	public UTC_MS getActivationDeadline() {
		return activationDeadline;
	}

	@NotNull
	public UTC_MS getAutomaticLockTime() {
		return automaticLockTime;
	}

	@Nullable
	public ActivationInfo getActivationInfo() {
		return activationInfo;
	}

	/** True when the license is activated for the installation with the given IDs. */
	public boolean isActivatedFor(@NotNull Text computerId, @NotNull Text installationId) {
		return activationInfo != null && activationInfo.matches(computerId, installationId);
	}

	/** The stored state; an unlocked license whose automatic lock time has passed counts as locked. */
	@NotNull
	public LicenseState getEffectiveLicenseState() {
		// Checks without changing the stored state. For example, ACTIVATED with a lock time one
		// minute ago yields LOCKED, while a NIL or future lock time yields ACTIVATED; because NIL
		// is tested first, isBefore is never called on NIL.
		if (licenseState != LicenseState.LOCKED && !automaticLockTime.isNIL() && automaticLockTime.isBefore(UTC_MS.now())) {
			return LicenseState.LOCKED;
		}
		return licenseState;
	}

	public void lockLicenseManually() {
		// Sets LOCKED even when the license is already locked, so each call adds another log
		// entry.
		licenseState = LicenseState.LOCKED;
		addLogEntry(new ManualLockEventEntry(UTC_MS.now(), currentUserOID()));
		scheduleModelEditEvent();
	}

	/** Back to activated if an installation is activated, otherwise to inactive. */
	public void unlockLicense() {
		// The automatic lock time is not cleared, so if it has passed, getEffectiveLicenseState
		// still reports LOCKED after this call.
		licenseState = activationInfo != null ? LicenseState.ACTIVATED : LicenseState.INACTIVE;
		addLogEntry(new UnlockEventEntry(UTC_MS.now(), currentUserOID()));
		scheduleModelEditEvent();
	}

	private static long currentUserOID() {
		User user = UserModel.currentUser();
		// -1 stands for no current user in the log entries.
		return user == null ? -1 : user.getObjectID();
	}

	/**
	 * Schedules no edit event itself; lockLicenseManually and unlockLicense schedule one after
	 * adding their entry.
	 */
	public void addLogEntry(@NotNull PersistentLicenseLogEntry entry) {
		logEntries.add(entry);
	}

	@NotNull
	public List<PersistentLicenseLogEntry> getLogEntries() {
		// Returns a copy, so entries added later do not appear in a list already handed out, and
		// callers cannot change the log through it.
		return Collections.unmodifiableList(new ArrayList<>(logEntries));
	}

	public int getCurrentRevisionNumber() {
		// Example: revisions numbered 1, 2, 3 give 3; an empty list gives NO_REVISION_PRESENT, -1.
		return revisions.isEmpty() ? NO_REVISION_PRESENT : revisions.get(revisions.size() - 1).getRevisionNumber();
	}

	/** The latest revision, null if the license has none. */
	@Nullable
	public PersistentLicenseRevision getCurrentRevision() {
		return revisions.isEmpty() ? null : revisions.get(revisions.size() - 1);
	}

	// ---------------------------------------------------------------------------------------------------------------------
	// Node
	// ---------------------------------------------------------------------------------------------------------------------

	@Override
	protected AddableChildrenConfig getAddableChildrenConfig() {
		return AddableChildrenConfig.empty();
	}

	@Override
	protected HierarchyElement newInstance(CopyContext context) {
		return new License11Node();
	}

	/** A copy gets its own serial ID and case ID; owner and customer ID are taken over, revisions and log are not. */
	@Override
	protected void configureNode(@NotNull CopyContext context, @NotNull Node node) {
		// The cast holds because newInstance always creates a License11Node. Everything not set
		// here keeps the no-argument constructor's defaults: state INACTIVE, no activation info,
		// and NIL activation code and times.
		License11Node copy = (License11Node) node;
		copy.licenseOwner = licenseOwner;
		copy.customerId = customerId;
		copy.customerIdChangedBy = customerIdChangedBy;
	}

	@Override
	protected void addToIndex() {
		super.addToIndex();
		// Runs after Node's own indexing; removeFromIndex takes the node out of the same three
		// indexes in the same order.
		IndexManager.current().getSerialIdToLicenseIndex().getOrAdd(this);
		IndexManager.current().getActivationCodeToLicenseIndex().getOrAdd(this);
		IndexManager.current().getCaseIDToLicenseIndex().getOrAdd(this);
	}

	@Override
	protected void removeFromIndex() {
		super.removeFromIndex();
		IndexManager.current().getSerialIdToLicenseIndex().remove(this);
		IndexManager.current().getActivationCodeToLicenseIndex().remove(this);
		IndexManager.current().getCaseIDToLicenseIndex().remove(this);
	}

	@Override
	protected void fillXMLElement2(LNElement element) {
		// Text and UTC_MS values are written encoded so the constructor can decode them with
		// TYPE.decode; owner and changed-by are written as plain strings.
		element.setAttribute("serialId", XMLUtil.toString(serialId.encode()));
		element.setAttribute("activationCode", XMLUtil.toString(activationCode.encode()));
		element.setAttribute("caseID", caseID.toString());
		element.setAttribute("licenseOwner", XMLUtil.toString(licenseOwner.stringValue()));
		element.setAttribute("customerId", XMLUtil.toString(customerId.encode()));
		element.setAttribute("customerIdChangedBy", XMLUtil.toString(customerIdChangedBy.stringValue()));
		element.setAttribute("licenseState", licenseState.name());
		element.setAttribute("activationDeadline", XMLUtil.toString(activationDeadline.encode()));
		element.setAttribute("automaticLockTime", XMLUtil.toString(automaticLockTime.encode()));
		if (activationInfo != null) {
			element.addChild(activationInfo.getXMLElement("ActivationInfo"));
		}
		// Revisions and log entries are written in list order, so reading them back restores the
		// same current revision.
		for (PersistentLicenseRevision revision : revisions) {
			element.addChild(revision.getXMLElement("Revision"));
		}
		for (PersistentLicenseLogEntry entry : logEntries) {
			element.addChild(entry.getXMLElement("LogEntry"));
		}
	}

	// ---------------------------------------------------------------------------------------------------------------------
	// ObjectFactory
	// ---------------------------------------------------------------------------------------------------------------------

	@Override
	public Object _ln_getFieldValue(int index) {
		// Indexes below Node's field count belong to Node; the rest are shifted by that count, so
		// with 20 Node fields, index 23 becomes case 3, licenseOwner.
		int offset = super._ln_getFieldCount();
		if (index < offset) {
			return super._ln_getFieldValue(index);
		}
		switch (index - offset) {
		case 0:
			return serialId;
		case 1:
			return activationCode;
		case 2:
			return caseID;
		case 3:
			return licenseOwner;
		case 4:
			return customerId;
		case 5:
			return customerIdChangedBy;
		case 6:
			return licenseState;
		case 7:
			return activationDeadline;
		case 8:
			return automaticLockTime;
		case 9:
			return activationInfo;
		case 10:
			return revisions;
		case 11:
			return logEntries;
		}
		// Reached for any index at or beyond Node's count plus FIELD_COUNT.
		throw new IllegalStateException("wrong index: " + index);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void _ln_setFieldValue(int index, Object value) {
		// Uses the same offset scheme as _ln_getFieldValue; a value of the wrong type fails its
		// cast with ClassCastException.
		int offset = super._ln_getFieldCount();
		if (index < offset) {
			super._ln_setFieldValue(index, value);
			return;
		}
		switch (index - offset) {
		case 0:
			serialId = (Text) value;
			return;
		case 1:
			activationCode = (Text) value;
			return;
		case 2:
			caseID = (UUID) value;
			return;
		case 3:
			licenseOwner = (TextBlock) value;
			return;
		case 4:
			customerId = (Text) value;
			return;
		case 5:
			customerIdChangedBy = (Name) value;
			return;
		case 6:
			licenseState = (LicenseState) value;
			return;
		case 7:
			activationDeadline = (UTC_MS) value;
			return;
		case 8:
			automaticLockTime = (UTC_MS) value;
			return;
		case 9:
			activationInfo = (ActivationInfo) value;
			return;
		case 10:
			revisions = (PersistentList<PersistentLicenseRevision>) value;
			return;
		case 11:
			logEntries = (PersistentList<PersistentLicenseLogEntry>) value;
			return;
		}
		throw new IllegalStateException("wrong index: " + index);
	}

	@Override
	public int _ln_getFieldCount() {
		return super._ln_getFieldCount() + FIELD_COUNT;
	}

	@Override
	public String _ln_getFieldName(int index) {
		int offset = super._ln_getFieldCount();
		if (index < offset) {
			return super._ln_getFieldName(index);
		}
		// The names are listed in the same order as the switch cases above.
		return PersistentFields.name(index, offset,
				"serialId", "activationCode", "caseID", "licenseOwner", "customerId", "customerIdChangedBy",
				"licenseState", "activationDeadline", "automaticLockTime", "activationInfo", "revisions",
				"logEntries");
	}

	@Override
	public boolean _ln_isSwappedField(int index) {
		int offset = super._ln_getFieldCount();
		if (index < offset) {
			return super._ln_isSwappedField(index);
		}
		// This class's own fields are checked against the upper bound offset plus FIELD_COUNT.
		return PersistentFields.notSwapped(index, offset + FIELD_COUNT);
	}
}
