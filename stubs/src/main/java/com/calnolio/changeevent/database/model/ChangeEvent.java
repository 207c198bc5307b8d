// Stand-in for the maker's library com.calnolio.changeevent: one entry of the change event protocol: who changed which object how, with its parameters.
package com.calnolio.changeevent.database.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public class ChangeEvent {

	private final long ownerOID;
	private final long contextOID;
	private final int actionID;
	private final List<ChangeEventParameter> parameters;
	private final long time = System.currentTimeMillis();
	private final String userName;

	public ChangeEvent(long ownerOID, long contextOID, int actionID, ChangeEventParameter[] parameters, String userName) {
		this.ownerOID = ownerOID;
		this.contextOID = contextOID;
		this.actionID = actionID;
		this.parameters = Collections.unmodifiableList(Arrays.asList(parameters));
		this.userName = userName;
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

	public List<ChangeEventParameter> getParameters() {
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

	public NameData getUserNameData() {
		return (NameData) Name.valueOf(userName == null ? "" : userName);
	}
}
