// Stand-in for the maker's library com.calnolio.identifiable: no object with the asked object id exists (any more).
package com.calnolio.identifiable.server.modelaccess;

public class IdentifiableNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final long objectID;

	public IdentifiableNotFoundException(long objectID) {
		super("no object with id " + objectID);
		this.objectID = objectID;
	}

	public long getObjectID() {
		return objectID;
	}

	/** The same failure as an unchecked exception. */
	public RuntimeException getRuntimeException() {
		return new IllegalStateException(getMessage(), this);
	}
}
