package com.calnolio.sarah.server.model.util.validation;

import java.util.List;

import ln.base_data.Data;

/**
 * Produces warnings about data of this node that might cause problems when
 * used in the application, or about data that is missing, and adds them to
 * the given list.
 */
public interface Validatable {
	/**
	 * Appends to messageStack; an empty list after the call means no warnings.
	 */
	void validateNode(final List<Data> messageStack);
}
