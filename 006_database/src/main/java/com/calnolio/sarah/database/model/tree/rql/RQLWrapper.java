/*
 * Gives access to the element of type T that an implementation wraps.
 */
package com.calnolio.sarah.database.model.tree.rql;

public interface RQLWrapper<T> {

	T getUnwrappedElement();
	
}
