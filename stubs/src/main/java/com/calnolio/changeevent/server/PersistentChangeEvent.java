// Stand-in for the maker's library com.calnolio.changeevent: a change event as it is stored: id, owner, time, user, category, context, action and parameters.
package com.calnolio.changeevent.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.time.point.UTC_MS;

public class PersistentChangeEvent {

	private final long changeEventID;
	private final long ownerOID;
	private final UTC_MS timestamp;
	private final long userOID;
	private final short categoryID;
	private final long contextOID;
	private final int actionID;
	private final List<PersistentChangeEventParameter> parameters;
	private final boolean systemEvent;

	/** systemEvent: whether the system (not a user action) caused the event. */
	public PersistentChangeEvent(long changeEventID, long ownerOID, UTC_MS timestamp, long userOID, short categoryID,
			long contextOID, int actionID, List<PersistentChangeEventParameter> parameters, boolean systemEvent) {
		this.changeEventID = changeEventID;
		this.ownerOID = ownerOID;
		this.timestamp = timestamp;
		this.userOID = userOID;
		this.categoryID = categoryID;
		this.contextOID = contextOID;
		this.actionID = actionID;
		this.parameters = Collections.unmodifiableList(new ArrayList<>(parameters));
		this.systemEvent = systemEvent;
	}

	public PersistentChangeEvent(long changeEventID, long ownerOID, UTC_MS timestamp, long userOID, short categoryID,
			long contextOID, int actionID, PersistentChangeEventParameter[] parameters, boolean systemEvent) {
		this(changeEventID, ownerOID, timestamp, userOID, categoryID, contextOID, actionID, Arrays.asList(parameters), systemEvent);
	}

	public List<PersistentChangeEventParameter> getParameters() {
		return parameters;
	}

	public int getActionID() {
		return actionID;
	}

	public long getContextOID() {
		return contextOID;
	}

	public short getCategoryID() {
		return categoryID;
	}

	public long getUserOID() {
		return userOID;
	}

	public UTC_MS getTimestamp() {
		return timestamp;
	}

	public long getOwnerOID() {
		return ownerOID;
	}

	public long getChangeEventID() {
		return changeEventID;
	}

	public boolean isSystemEvent() {
		return systemEvent;
	}

	@Override
	public String toString() {
		return "ChangeEvent " + changeEventID + " action " + actionID + " owner " + ownerOID + " " + parameters;
	}
}
