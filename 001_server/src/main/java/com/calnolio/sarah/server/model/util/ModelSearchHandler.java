package com.calnolio.sarah.server.model.util;

import com.calnolio.lisa.util.SearchContext;

/**
 * Only the starting OID is returned; the search itself is run by the caller.
 */
public interface ModelSearchHandler {

	/**
	 * Gets the OID of the node at which a model search starts.
	 * @param parameter The search parameter causing the search
	 * @return The OID of the starting node
	 */
	long getSearchStartOID(final SearchContext.SearchParameter parameter);

}
