// Stand-in for the maker's library com.calnolio.changeevent: a change event as it is stored: id, owner, time, user, category, context, action and parameters.
package com.calnolio.changeevent.server;

import java.util.Arrays;
import java.util.List;

import ln.base_data.time.point.UTC_MS;

public class PersistentChangeEvent extends com.calnolio.changeevent.database.model.ChangeEvent {

	private final long changeEventID;
	private final UTC_MS timestamp;
	private final short categoryID;
	private final boolean systemEvent;

	/** systemEvent: whether the system (not a user action) caused the event. */
	public PersistentChangeEvent(long changeEventID, long ownerOID, UTC_MS timestamp, long userOID, short categoryID,
			long contextOID, int actionID, List<PersistentChangeEventParameter> parameters, boolean systemEvent) {
		this(changeEventID, ownerOID, timestamp, userOID, null, null, categoryID, contextOID, actionID, parameters, systemEvent);
	}

	/** As above, with the names of the user and of the object at the change as recorded (null: none). */
	public PersistentChangeEvent(long changeEventID, long ownerOID, UTC_MS timestamp, long userOID, String userName, String ownerName,
			short categoryID, long contextOID, int actionID, List<PersistentChangeEventParameter> parameters, boolean systemEvent) {
		super(ownerOID, contextOID, actionID, parameters,
				timestamp == null || timestamp.isNIL() ? System.currentTimeMillis() : timestamp.toEpochMillis(), userOID, userName, ownerName);
		this.changeEventID = changeEventID;
		this.timestamp = timestamp;
		this.categoryID = categoryID;
		this.systemEvent = systemEvent;
	}

	public PersistentChangeEvent(long changeEventID, long ownerOID, UTC_MS timestamp, long userOID, short categoryID,
			long contextOID, int actionID, PersistentChangeEventParameter[] parameters, boolean systemEvent) {
		this(changeEventID, ownerOID, timestamp, userOID, categoryID, contextOID, actionID, Arrays.asList(parameters), systemEvent);
	}

	public short getCategoryID() {
		return categoryID;
	}

	public UTC_MS getTimestamp() {
		return timestamp;
	}

	public long getChangeEventID() {
		return changeEventID;
	}

	public boolean isSystemEvent() {
		return systemEvent;
	}

	@Override
	public String toString() {
		return "ChangeEvent " + changeEventID + " action " + getActionID() + " owner " + getOwnerOID() + " " + getParameters();
	}
}
