/*
 * Holds the user, optional target model, timestamp, category, owner, action and parameters needed
 * to create one change event. The two constructors that take a timestamp always leave the model
 * key null. The two constructors that take a collection stamp the current time and may name a
 * model. Equality and hashing compare every field except the timestamp.
 */
package com.calnolio.sarah.server.changeevent;

import com.calnolio.changeevent.server.ChangeEventParameter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ln.base_data.time.point.UTC_MS;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class represents all information needed to create a change event.
 */
public class SystemChangeEventInfo {

	private final long userID;
	private final ModelKey modelKey;
	private final UTC_MS timestamp;
	private final short categoryID;
	private final long ownerOID;
	private final int actionID;
	private final Collection<ChangeEventParameter> parameters;

	/**
	 * Creates a new SystemChangeEventInfo instance without parameters.
	 */
	public SystemChangeEventInfo(long userID, @NotNull UTC_MS timestamp, short categoryID, long ownerOID, int actionID) {
		this.userID = userID;
		// Both timestamp-taking constructors set the model key to null, so events built through
		// them target the global database, as getModelKey describes.
		this.modelKey = null;
		this.timestamp = timestamp;
		this.categoryID = categoryID;
		this.ownerOID = ownerOID;
		this.actionID = actionID;
		// The shared empty list is unmodifiable, so callers of getParameters cannot add to it.
		this.parameters = Collections.emptyList();
	}

	/**
	 * Creates a new SystemChangeEventInfo instance with the given parameters.
	 */
	public SystemChangeEventInfo(long userID, @NotNull UTC_MS timestamp, short categoryID, long ownerOID, int actionID, ChangeEventParameter... parameters) {
		this.userID = userID;
		this.modelKey = null;
		this.timestamp = timestamp;
		this.categoryID = categoryID;
		this.ownerOID = ownerOID;
		this.actionID = actionID;
		// Arrays.asList gives a fixed-size list backed by the varargs array; calling with no extra
		// arguments yields an empty list.
		this.parameters = Arrays.asList(parameters);
	}

	public SystemChangeEventInfo(long userID, @Nullable ModelKey modelKey, short categoryID, long ownerOID, int actionID, Collection<ChangeEventParameter> parameters) {
		this.userID = userID;
		this.modelKey = modelKey;
		// The time is taken when this object is built, not when the event is later written.
		this.timestamp = UTC_MS.now();
		this.categoryID = categoryID;
		this.ownerOID = ownerOID;
		this.actionID = actionID;
		// List.copyOf makes an unmodifiable snapshot and throws NullPointerException if the
		// collection or any element in it is null.
		this.parameters = List.copyOf(parameters);
	}

	public SystemChangeEventInfo(long userID, short categoryID, long ownerOID, int actionID, Collection<ChangeEventParameter> parameters) {
		// Delegates with a null model key, so the event goes to the global database.
		this(userID, null, categoryID, ownerOID, actionID, parameters);
	}

	public long getUserID() {
		return userID;
	}

	/**
	 * This field indicates whether a change event needs to be written in the global database (by using modelKey == null)
	 * or in the model-specific database (by using a non-null value for modelKey).
	 */
	public ModelKey getModelKey() {
		return modelKey;
	}

	public UTC_MS getTimestamp() {
		return timestamp;
	}

	public short getCategoryID() {
		return categoryID;
	}

	public long getOwnerOID() {
		return ownerOID;
	}

	public int getActionID() {
		return actionID;
	}

	@NotNull
	public Collection<ChangeEventParameter> getParameters() {
		return parameters;
	}

	@Override
	public String toString() {
		return "SystemChangeEventInfo{" +
				"userID=" + userID +
				", modelKey=" + modelKey +
				", timestamp=" + timestamp +
				", categoryID=" + categoryID +
				", ownerOID=" + ownerOID +
				", actionID=" + actionID +
				", parameters=" + parameters +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		SystemChangeEventInfo that = (SystemChangeEventInfo) o;
		// The timestamp is left out here and in hashCode, keeping the two consistent. For example,
		// an info from the first constructor and one from the second with no varargs compare equal
		// when their ids match, because both parameter lists are empty.
		return getUserID() == that.getUserID() &&
				getCategoryID() == that.getCategoryID() &&
				getOwnerOID() == that.getOwnerOID() &&
				getActionID() == that.getActionID() &&
				Objects.equals(getModelKey(), that.getModelKey()) &&
				Objects.equals(getParameters(), that.getParameters());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getUserID(), getModelKey(), getCategoryID(), getOwnerOID(), getActionID(), getParameters());
	}
}
