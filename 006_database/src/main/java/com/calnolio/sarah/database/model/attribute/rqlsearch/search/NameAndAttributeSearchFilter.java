/*
 * Declares one boolean check over a search request, an object, its type string and a possibly null
 * map of persistent attribute objects. Implementations decide, one object at a time, how each
 * object relates to the request.
 */
package com.calnolio.sarah.database.model.attribute.rqlsearch.search;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.util.SimplePersistentObject;
import com.calnolio.sarah.database.model.attribute.rqlsearch.NameAndAttributesSearchRequest;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NameAndAttributeSearchFilter
{
	boolean notFit(@NotNull NameAndAttributesSearchRequest request,
				   @NotNull Identifiable object,
				   @NotNull String type,
				   @Nullable Map<String, SimplePersistentObject> attributes);
}
