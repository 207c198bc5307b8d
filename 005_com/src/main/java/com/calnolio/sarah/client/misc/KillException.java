/*
 * Checked exception that either carries a flag marking a not-found identifiable, or wraps another
 * exception with its message data; the flag starts false.
 */
package com.calnolio.sarah.client.misc;

import ln.base_data.exception.LNCheckedException;
import ln.base_data.exception.LNException;

public class KillException extends LNCheckedException {
	public KillException(boolean identifiableNotFoundRelated) {
		identifiableNotFound = identifiableNotFoundRelated;
	}

	public KillException(Exception e) {
		super(LNException.getMessageDataFrom(e), e);
	}

	public boolean isIdentifiableNotFound() {
		return identifiableNotFound;
	}

	private boolean identifiableNotFound = false;
}
