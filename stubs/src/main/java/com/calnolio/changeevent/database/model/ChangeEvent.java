// Stand-in for the maker's library com.calnolio.changeevent: one entry of the change event protocol: who changed which object how and when, with its parameters as they are stored.
package com.calnolio.changeevent.database.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.calnolio.changeevent.server.PersistentChangeEventParameter;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public class ChangeEvent {

	private final long ownerOID;
	private final long contextOID;
	private final int actionID;
	private final List<PersistentChangeEventParameter> parameters;
	private final long time;
	private final long userOID;
	private final String userName;
	private final String ownerName;

	/**
	 * A change: its parameters as they are stored, its time in milliseconds since 1970, its user's object ID (-1: none) and
	 * name (null: none), and the name its object had then (null: none).
	 */
	public ChangeEvent(long ownerOID, long contextOID, int actionID, List<PersistentChangeEventParameter> parameters, long time,
			long userOID, String userName, String ownerName) {
		this.ownerOID = ownerOID;
		this.contextOID = contextOID;
		this.actionID = actionID;
		this.parameters = Collections.unmodifiableList(new ArrayList<>(parameters));
		this.time = time;
		this.userOID = userOID;
		this.userName = userName;
		this.ownerName = ownerName;
	}

	public long getOwnerOID() {
		return ownerOID;
	}

	public long getContextOID() {
		return contextOID;
	}

	public int getActionID() {
		return actionID;
	}

	/** The parameters as they are stored. */
	public List<PersistentChangeEventParameter> getParameters() {
		return parameters;
	}

	/** When the change happened, in local time. */
	public ln.base_data.time.point.DateTime getTimeStamp() {
		return ln.base_data.time.point.UTC.valueOf(time).toDateTime();
	}

	/** Milliseconds since 1970 when the change happened. */
	public long getTime() {
		return time;
	}

	public long getUserOID() {
		return userOID;
	}

	/** The name of the user as recorded, null when none was. */
	public String getUserName() {
		return userName;
	}

	/** The name of the user: as recorded, else as the database knows the user's object ID. */
	public NameData getUserNameData() {
		return userName != null ? (NameData) Name.valueOf(userName) : ChangeEventManager.current().getNameForUserOID(userOID);
	}

	/** The name the object had at the change, null when none was recorded. */
	public String getOwnerName() {
		return ownerName;
	}

	/** The name of the object: as the database knows it, else (the object is gone) as recorded at the change. */
	public NameData getOwnerNameData() {
		NameData name = ChangeEventManager.current().getNameForOID(ownerOID);
		return name.isNIL() && ownerName != null ? (NameData) Name.valueOf(ownerName) : name;
	}
}
